package app.loading.stage;

import app.auth.AuthScreen;
import app.auth.BaseGameScreen;
import app.auth.LobbyScreen;
import app.online.OnlineScreen;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
        searchPanel.layoutButton(halfSpan);
        notifyLabel = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, bundle.format("maintain_notify", 2, 30), getSmallFont());
        notifyLabel.setPosition(screenWidth, searchPanel.getPlayButton().getY() + searchPanel.getPlayButton().getHeight() + getSmallFont().getData().lineHeight * 0.5f);
        notifyLabel.setTouchable(Touchable.disabled);
        stage.addActor(notifyLabel);
        matchController.layoutCountdown(roomType);
        int x = app.engine.getWinner() / 2;
        hintLabel = UiFactory.createColoredLabel(Color.BLACK, app.engine.getSavePath(), getSmallFont());
        hintLabel.setPosition(x, x);
        stage.addActor(hintLabel);
    }

    private void addOverlays() {
        // Two hidden, touchable, transparent images. The first covers from the message panel's y
        // to the top, and the second covers the whole screen. When shown, they take touches meant
        // for widgets beneath them.
        Pixmap pixmap = new Pixmap(screenWidth, (int) (screenHeight - messagePanel.getRoot().getY()), Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0, 0, 0, 0));
        pixmap.fill();
        TextureRegion region = new TextureRegion(new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        waitingImage = new Image(region);
        waitingImage.setPosition(0, messagePanel.getRoot().getY());
        waitingImage.setTouchable(Touchable.enabled);
        waitingImage.setVisible(false);
        waitingImage.setColor(Color.DARK_GRAY);
        stage.addActor(waitingImage);
        pixmap = new Pixmap(screenWidth, screenHeight, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0, 0, 0, 0));
        pixmap.fill();
        region = new TextureRegion(new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        readyImage = new Image(region);
        readyImage.setPosition(0, 0);
        readyImage.setTouchable(Touchable.enabled);
        readyImage.setVisible(false);
        readyImage.setColor(Color.DARK_GRAY);
        stage.addActor(readyImage);
    }

    private void addHeader() {
        avatarImage = UiFactory.createImage(TextureCache.getInstance().getTexture("room"), true);
        avatarImage.addListener(inputListener);
        float imageWidth = screenWidth * 0.95f;
        float imageHeight = imageWidth * 1.5f;
        // Despite the name, this holds a y value: the account panel top minus 0.8 spacing. The
        // header's top edge is aligned to it.
        panelWidth = accountPanel.getNameButtonY() - 0.8f * roomType;
        UiFactory.layoutImage(avatarImage, imageWidth, imageHeight,
                screenWidth / 2 - imageWidth / 2, panelWidth - imageHeight, true);
        stage.addActor(avatarImage);

        toastLabel = UiFactory.createLabel("", getSmallFont(), 1);
        // Three small-font lines tall and as wide as the header.
        toastLabel.setSize(avatarImage.getWidth(), getSmallFont().getLineHeight() * 3);
        toastLabel.setPosition(screenWidth / 2 - toastLabel.getWidth() / 2, panelWidth - 0.2f * thirdSpan);
        toastLabel.setWrap(true);

        toastLabel.setTouchable(Touchable.disabled);
        stage.addActor(toastLabel);
    }

    private void addTabButtons() {
        Button profileEdit = profilePanel.getAdButton();
        Button saveButton = profilePanel.getToggleButton();
        Button cancelButton = profilePanel.getCountButton();
        Button addFriendBtn = friendPanel.getToggleButton();
        Button loginButton = accountPanel.getNameButton();
        Button inviteBtn = friendListPanel.getFriendButton();
        Button rankButton = rankPanel.getLogoButton();
        Button matchButton = matchController.getCountdownButton();
        Button sendButton = messagePanel.getSpringButton();
        Button inputButton = messagePanel.getSummerButton();
        Button emojiButton = messagePanel.getAutumnButton();
        Button cancelInputButton = messagePanel.getWinterButton();
        tabGroup = new ButtonGroup<>(sendButton, inputButton,
                emojiButton, cancelInputButton, addFriendBtn, inviteBtn, profileEdit, saveButton, cancelButton,
                loginButton, rankButton, matchButton);
        // Only one button can be checked at a time, so only one tab is active.
        tabGroup.setMaxCheckCount(1);
        Table profileTab = profilePanel.getTable();
        Table friendTab = friendPanel.getMainTable();
        Table loginTab = accountPanel.getInfoTable();
        Table inviteTab = friendListPanel.getHeaderTable();
        Table rankTab = rankPanel.getTopContainer();
        Table matchTab = matchController.getTable();
        Table msgTable = messagePanel.getSpringTable();
        // Parallel to the button order in tabGroup: entry i is the table for button i. The edit,
        // save and cancel buttons all share the profile table. Reordering either list breaks the
        // pairing.
        tabActors = new Actor[]{msgTable,
                messagePanel.getSummerTable(),
                messagePanel.getAutumnTable(),
                messagePanel.getWinterTable(),
                friendTab, inviteTab,
                profileTab, profileTab, profileTab,
                loginTab, rankTab, matchTab};
        // Starts on the message tab and shows its table to match.
        tabGroup.getButtons().get(0).setChecked(true);
        contentPane.setActor(msgTable);
    }


    @Override
    protected void buildLayout() {
        roomType = (int) Math.ceil(getMaxPlayers() * 19 / 120f);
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
        if (resources.canLogin())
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
        return resources.canLogin();
    }

    protected void addScrollList() {
        // Fills from a margin below the header's top down to halfSpan above the search panel.
        rootTable.setSize(screenWidth * 0.93f, avatarImage.getY() + avatarImage.getHeight() - searchPanel.getPlayButton().getY() - searchPanel.getPlayButton().getHeight() - scaledMargin - halfSpan);
        rootTable.setPosition(screenWidth / 2 - rootTable.getWidth() / 2, avatarImage.getY() + avatarImage.getHeight() - rootTable.getHeight() - scaledMargin);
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
        style.vScrollKnob = new NinePatchDrawable(knobPatch);
        contentPane = new ScrollPane(messagePanel.getSpringTable(), style);
        contentPane.setFillParent(true);
        rootTable.add(contentPane).expand().fill().colspan(4);
        rootTable.row().space(10).padBottom(5);
        stage.addActor(rootTable);
        messagePanel.buildLayout();
        profilePanel.buildTable();
        friendPanel.buildLayout();
        friendListPanel.buildLayout();
        accountPanel.buildLayout();
        matchController.buildTable();
        rankPanel.buildLayout();
        // Runs last, because it sets the scroll pane's actor and needs every panel's buttons and
        // tables built.
        addTabButtons();
    }
}
