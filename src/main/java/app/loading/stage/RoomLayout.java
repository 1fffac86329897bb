/*
 * Lobby screen that stacks a header image with a toast label, a scroll pane of tab contents,
 * status widgets and two hidden touch masks, then maps twelve tab buttons to content tables.
 * initPanels fixes the order. addHeader runs first because addScrollList sizes itself from
 * roomImage. The scroll list then builds every panel's tables before addTabButtons collects them,
 * and status widgets and overlays come last. circleSize is set in buildLayout from the asset
 * resolution and sizes the header gap and the countdown, and game scenes are NumberSlot instances.
 */
package app.loading.stage;

import app.auth.AuthScreen;
import app.auth.BaseGameScreen;
import app.auth.LobbyScreen;
import app.online.OnlineScreen;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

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
        // matchmaking panel.
        matchmakingPanel.layoutButton(halfSpan);
        // The notice text is the bundle's format with the arguments 2 and 30.
        notifyLabel = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, bundle.format("maintain_notify", 2, 30), getSmallFont());
        notifyLabel.setPosition(screenWidth, matchmakingPanel.getPlayButton().getY() + matchmakingPanel.getPlayButton().getHeight() + getSmallFont().getData().lineHeight * 0.5f);
        notifyLabel.setTouchable(Touchable.disabled);
        stage.addActor(notifyLabel);
        inviteDialog.layoutCountdown(circleSize);
        // The version label is inset from the bottom-left corner by half the banner height.
        int labelMargin = app.engine.getBannerHeight() / 2;
        versionLabel = UiFactory.createColoredLabel(Color.BLACK, app.engine.getVersionName(), getSmallFont());
        versionLabel.setPosition(labelMargin, labelMargin);
        stage.addActor(versionLabel);
    }

    private void addOverlays() {
        // Two hidden, touchable, transparent images. The first covers from the season panel's y
        // to the top, and the second covers the whole screen. When shown, they take touches meant
        // for widgets beneath them.
        Pixmap pixmap = new Pixmap(screenWidth, (int) (screenHeight - seasonPanel.getRoot().getY()), Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.CLEAR);
        pixmap.fill();
        // Each mask's texture is sized to the area it covers, so the image needs no resizing. The
        // pixmap is freed once the texture holds its pixels.
        TextureRegion region = new TextureRegion(new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        topMask = new Image(region);
        topMask.setPosition(0, seasonPanel.getRoot().getY());
        topMask.setTouchable(Touchable.enabled);
        topMask.setVisible(false);
        topMask.setColor(Color.DARK_GRAY);
        stage.addActor(topMask);
        pixmap = new Pixmap(screenWidth, screenHeight, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.CLEAR);
        pixmap.fill();
        region = new TextureRegion(new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        screenMask = new Image(region);
        screenMask.setPosition(0, 0);
        screenMask.setTouchable(Touchable.enabled);
        screenMask.setVisible(false);
        screenMask.setColor(Color.DARK_GRAY);
        stage.addActor(screenMask);
    }

    private void addHeader() {
        roomImage = UiFactory.createImage(TextureCache.getInstance().getTexture("room"), true);
        roomImage.addListener(unfocusListener);
        float imageWidth = screenWidth * 0.95f;
        // The header is 95% of the width and 1.5 times that tall, so width 480 gives 456 by 684.
        float imageHeight = imageWidth * 1.5f;
        // The header top: the account panel top minus 0.8 spacing. The
        // header's top edge is aligned to it.
        headerTop = accountPanel.getNameButtonY() - 0.8f * circleSize;
        UiFactory.layoutImage(roomImage, imageWidth, imageHeight,
                screenWidth / 2 - imageWidth / 2, headerTop - imageHeight, true);
        stage.addActor(roomImage);

        toastLabel = UiFactory.createLabel("", getSmallFont(), Align.center);
        // The toast is as wide as the header, three small-font lines tall and wraps its text. Its
        // bottom sits a fifth of thirdSpan below headerTop.
        toastLabel.setSize(roomImage.getWidth(), getSmallFont().getLineHeight() * 3);
        toastLabel.setPosition(screenWidth / 2 - toastLabel.getWidth() / 2, headerTop - 0.2f * thirdSpan);
        toastLabel.setWrap(true);

        toastLabel.setTouchable(Touchable.disabled);
        stage.addActor(toastLabel);
    }

    private void addTabButtons() {
        Button adButton = profilePanel.getAdButton();
        Button medalButton = profilePanel.getMedalButton();
        Button livesButton = profilePanel.getLivesButton();
        Button searchButton = friendSearchPanel.getTabButton();
        Button accountButton = accountPanel.getNameButton();
        Button friendListButton = friendListPanel.getFriendButton();
        Button rankButton = rankPanel.getLogoButton();
        Button gameInfoButton = inviteDialog.getCountdownButton();
        Button springButton = seasonPanel.getSpringButton();
        Button summerButton = seasonPanel.getSummerButton();
        Button autumnButton = seasonPanel.getAutumnButton();
        Button winterButton = seasonPanel.getWinterButton();
        tabGroup = new ButtonGroup<>(springButton, summerButton,
                autumnButton, winterButton, searchButton, friendListButton, adButton, medalButton, livesButton,
                accountButton, rankButton, gameInfoButton);
        // A maximum of one keeps at most one of the twelve tab buttons checked at a time.
        tabGroup.setMaxCheckCount(1);
        Table profileTab = profilePanel.getTable();
        Table searchTab = friendSearchPanel.getMainTable();
        Table accountTab = accountPanel.getInfoTable();
        Table friendListTab = friendListPanel.getMainTable();
        Table rankTab = rankPanel.getTopContainer();
        Table gameInfoTab = inviteDialog.getTable();
        Table springTab = seasonPanel.getSpringTable();
        // Parallel to the button order in tabGroup: entry i is the table for button i. The ad,
        // medal and lives buttons all share the profile table. Reordering either list breaks the
        // pairing.
        tabActors = new Actor[]{springTab,
                seasonPanel.getSummerTable(),
                seasonPanel.getAutumnTable(),
                seasonPanel.getWinterTable(),
                searchTab, friendListTab,
                profileTab, profileTab, profileTab,
                accountTab, rankTab, gameInfoTab};
        // Starts on the spring tab and shows its table to match.
        tabGroup.getButtons().get(0).setChecked(true);
        contentPane.setActor(springTab);
    }


    @Override
    protected void buildLayout() {
        // Rounded up from 19/120 of the asset resolution: 480 gives 76, 720 gives 114 and 1080
        // gives 171.
        circleSize = (int) Math.ceil(getAssetResolution() * 19 / 120f);
    }

    @Override
    public synchronized BaseGameScreen createGameScene() {
        // Each call builds a new scene with this lobby as its host.
        return new NumberSlot(app, this);
    }

    @Override
    protected void initWidgets() {
        // The resource folder is the asset prefix unless images are scaled, in which case it is
        // the asset resolution plus a separator. isScaled() reads the same flag.
        assetPrefix = getResourceDir();
        if (authScreen.isScaled())
            assetPrefix = getAssetResolution() + File.separator;
    }

    @Override
    protected void initPanels() {
        addHeader();
        addScrollList();
        addStatusWidgets();
        addOverlays();
    }

    @Override
    public boolean isScaled() {
        // Defers to the login screen so the lobby and the login screen share one scaling decision.
        return authScreen.isScaled();
    }

    protected void addScrollList() {
        // Fills from a margin below the header's top down to halfSpan above the matchmaking panel.
        rootTable.setSize(screenWidth * 0.93f, roomImage.getY() + roomImage.getHeight() - matchmakingPanel.getPlayButton().getY() - matchmakingPanel.getPlayButton().getHeight() - scaledMargin - halfSpan);
        // The top sits scaledMargin under the header's top, which leaves the bottom halfSpan above
        // the play button. With a header top of 1500, play button y 200 and height 100, margin 20
        // and halfSpan 30, the height is 1150 and y is 330, which is 300 plus 30.
        rootTable.setPosition(screenWidth / 2 - rootTable.getWidth() / 2, roomImage.getY() + roomImage.getHeight() - rootTable.getHeight() - scaledMargin);
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
        // The scroll knob is a strip scaledMargin/3 wide and one pixel tall in a translucent
        // colour, stretched vertically as a nine-patch.
        Pixmap pixmap = new Pixmap(scaledMargin / 3, 1, Pixmap.Format.RGBA8888);
        Color color = new Color(0x8E8B82AA);
        pixmap.setColor(color);
        pixmap.fill();
        TextureRegion region = new TextureRegion(new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        style.vScrollKnob = new NinePatchDrawable(new NinePatch(new TextureRegion(region), color));
        // The pane starts on the spring table, the same table whose button addTabButtons checks
        // first.
        contentPane = new ScrollPane(seasonPanel.getSpringTable(), style);
        contentPane.setFillParent(true);
        // The pane spans four columns and takes all spare space in the root table.
        rootTable.add(contentPane).expand().fill().colspan(4);
        rootTable.row().space(10).padBottom(5);
        stage.addActor(rootTable);
        // Each panel builds its tables and buttons here, before addTabButtons reads them.
        seasonPanel.buildLayout();
        profilePanel.buildTable();
        friendSearchPanel.buildLayout();
        friendListPanel.buildLayout();
        accountPanel.buildLayout();
        inviteDialog.buildTable();
        rankPanel.buildLayout();
        addTabButtons();
    }
}
