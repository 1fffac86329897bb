package app.loading.stage;

import app.auth.AuthScreen;
import app.auth.BaseGameScreen;
import app.auth.LobbyScreen;
import app.online.OnlineScreen;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;

import b.a.a.v.a.i;
import b.a.a.v.a.k.j;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.io.File;

public class RoomLayout extends LobbyScreen {

    public RoomLayout(OnlineScreen app, AuthScreen host) {
        super(app, host);
    }

    private void addStatusWidgets() {
        // Starts at x = screenWidth, just past the right edge, half a small-font line above the
        // search panel.
        searchPanel.setTopOffset(halfSpan);
        statusLabel = UiFactory.createStyledLabel(AuthScreen.HIGHLIGHT_COLOR, bundle.d("maintain_notify", 2, 30), getSmallFont());
        statusLabel.setPosition(screenWidth, searchPanel.getRoot().getY() + searchPanel.getRoot().getHeight() + getSmallFont().getData().lineHeight * 0.5f);
        statusLabel.setTouchable(i.disabled);
        inputHandler.e(statusLabel);
        matchController.setMaxWidth((int) headerImage.getWidth());
        int x = app.friendPanel.getMargin() / 2;
        hintLabel = UiFactory.createStyledLabel(Color.BLACK, app.friendPanel.getFont(), getSmallFont());
        hintLabel.setPosition(x, x);
        inputHandler.e(hintLabel);
    }

    private void addOverlays() {
        // Two hidden, touchable, transparent images. The first covers from the message panel's y
        // to the top, and the second covers the whole screen. When shown, they take touches meant
        // for widgets beneath them.
        Pixmap pixmap = new Pixmap(screenWidth, (int) (screenHeight - messagePanel.getRoot().getY()), Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0, 0, 0, 0));
        pixmap.fill();
        TextureRegion region = new TextureRegion(new TextureRegion(new Texture(pixmap)));
        overlayImage = new Image(region);
        overlayImage.setPosition(0, messagePanel.getRoot().getY());
        overlayImage.setTouchable(i.enabled);
        overlayImage.setVisible(false);
        overlayImage.setColor(Color.DARK_GRAY);
        inputHandler.e(overlayImage);
        pixmap = new Pixmap(screenWidth, screenHeight, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0, 0, 0, 0));
        pixmap.fill();
        region = new TextureRegion(new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        bottomOverlay = new Image(region);
        bottomOverlay.setPosition(0, 0);
        bottomOverlay.setTouchable(i.enabled);
        bottomOverlay.setVisible(false);
        bottomOverlay.setColor(Color.DARK_GRAY);
        inputHandler.e(bottomOverlay);
    }

    private void addHeader() {
        headerImage = UiFactory.createImage(TextureCache.getInstance().get("room"), true);
        headerImage.addListener(inputListener);
        float imageWidth = screenWidth * 0.95f;
        float imageHeight = imageWidth * 1.5f;
        // Despite the name, this holds a y value: the account panel top minus 0.8 spacing. The
        // header's top edge is aligned to it.
        panelWidth = accountPanel.getTopY() - 0.8f * profilePanel.getSpacing();
        UiFactory.layoutImage(headerImage, imageWidth, imageHeight,
                screenWidth / 2 - imageWidth / 2, panelWidth - imageHeight, true);
        inputHandler.e(headerImage);

        toastLabel = UiFactory.createWrappedLabel("", getSmallFont(), 1);
        // Three small-font lines tall and as wide as the header.
        toastLabel.setSize(headerImage.getWidth(), getSmallFont().getLineHeight() * 3);
        toastLabel.setPosition(screenWidth / 2 - toastLabel.getWidth() / 2, panelWidth - 0.2f * thirdSpan);
        toastLabel.setWrap(true);

        toastLabel.setTouchable(i.disabled);
        inputHandler.e(toastLabel);
    }

    private void addTabButtons() {
        Button profileEdit = profilePanel.getEditButton();
        Button saveButton = profilePanel.getSaveButton();
        Button cancelButton = profilePanel.getCancelButton();
        Button addFriendBtn = friendPanel.getAddFriendButton();
        Button loginButton = accountPanel.getLoginButton();
        Button inviteBtn = friendListPanel.getInviteButton();
        Button rankButton = rankPanel.getRankButton();
        Button matchButton = matchController.getMatchButton();
        Button sendButton = messagePanel.getSendButton();
        Button inputButton = messagePanel.getInputButton();
        Button emojiButton = messagePanel.getEmojiButton();
        Button cancelInputButton = messagePanel.getCloseButton();
        tabGroup = new ButtonGroup<>(sendButton, inputButton,
                emojiButton, cancelInputButton, addFriendBtn, inviteBtn, profileEdit, saveButton, cancelButton,
                loginButton, rankButton, matchButton);
        // Only one button can be checked at a time, so only one tab is active.
        tabGroup.setMaxCheckCount(1);
        Table profileTab = profilePanel.getProfileTable();
        Table friendTab = friendPanel.getFriendTable();
        Table loginTab = accountPanel.getAccountTable();
        Table inviteTab = friendListPanel.getFriendListTable();
        Table rankTab = rankPanel.getRankTable();
        Table matchTab = matchController.getMatchTable();
        Table msgTable = messagePanel.getMessageTable();
        // Parallel to the button order in tabGroup: entry i is the table for button i. The edit,
        // save and cancel buttons all share the profile table. Reordering either list breaks the
        // pairing.
        tabTables = new b.a.a.v.a.b_2[]{msgTable,
                messagePanel.getHistoryTable(),
                messagePanel.getInputTable(),
                messagePanel.getFooterTable(),
                friendTab, inviteTab,
                profileTab, profileTab, profileTab,
                loginTab, rankTab, matchTab};
        // Starts on the message tab and shows its table to match.
        tabGroup.getButtons().get(0).setChecked(true);
        scrollPane.setActor(msgTable);
    }


    @Override
    protected void buildLayout() {
        roomType = (int) Math.ceil(getMaxPlayers() * 19 / 120);
    }

    @Override
    public synchronized BaseGameScreen createGameScene() {
        return new NumberSlot(app, this);
    }

    @Override
    protected void initWidgets() {
        // The title is used as the asset prefix unless resources are loaded, in which case it is
        // the player count plus a separator. isPlaying() reads the same flag.
        assetPrefix = getTitle();
        if (resources.isLoaded())
            assetPrefix = getMaxPlayers() + File.separator;
    }

    @Override
    protected void initPanels() {
        // The header must be laid out first, because the scroll list and status widgets are
        // positioned and sized from it.
        addHeader();
        addScrollList();
        addStatusWidgets();
        addOverlays();
    }

    @Override
    public boolean isPlaying() {
        return resources.isLoaded();
    }

    protected void addScrollList() {
        // Fills from a margin below the header's top down to halfSpan above the search panel.
        scrollTable.setSize(screenWidth * 0.93f, headerImage.getY() + headerImage.getHeight() - searchPanel.getRoot().getY() - searchPanel.getRoot().getHeight() - scaledMargin - halfSpan);
        scrollTable.setPosition(screenWidth / 2 - scrollTable.getWidth() / 2, headerImage.getY() + headerImage.getHeight() - scrollTable.getHeight() - scaledMargin);
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
        int scrollWidth = scaledMargin / 3;
        // A one-pixel-high strip, scaledMargin/3 wide, stretched by the nine-patch into the scroll
        // knob.
        Pixmap pixmap = new Pixmap(scrollWidth, 1, Pixmap.Format.RGBA8888);
        Color color = new Color(0x8E8B82AA);
        pixmap.setColor(color);
        pixmap.fill();
        TextureRegion region = new TextureRegion(new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        TextureRegion textureRegion = new TextureRegion(region);
        NinePatch knobPatch = new NinePatch(textureRegion, color);
        style.vScrollKnob = new j(knobPatch);
        scrollPane = new ScrollPane(messagePanel.getMessageTable(), style);
        scrollPane.setFillParent(true);
        scrollTable.add(scrollPane).expand().fill().colspan(4);
        scrollTable.row().space(10).padBottom(5);
        inputHandler.e(scrollTable);
        messagePanel.refreshMessages();
        profilePanel.refreshProfile();
        friendPanel.refreshFriends();
        friendListPanel.refreshFriendList();
        accountPanel.refreshAccount();
        matchController.refreshMatch();
        rankPanel.refreshRanks();
        // Runs last, because it sets the scroll pane's actor and needs every panel's buttons and
        // tables built.
        addTabButtons();
    }
}
