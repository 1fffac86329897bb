/*
 * Lobby screen that builds the room backdrop, a scroll pane for tab content, a notice label and
 * two hidden input masks. initPanels runs the add steps in dependency order. Its twelve tab
 * buttons sit in a single-check ButtonGroup, and each button's position matches the table at the
 * same index in tabActors. buildLayout supplies circleSize for the invite countdown, initWidgets
 * sets the asset folder prefix, and createGameScene hands out a new NumberEntry scene hosted by
 * this lobby.
 */
package app.ui.select;

import app.auth.AuthScreen;
import app.auth.BaseGameScreen;
import app.auth.LobbyScreen;
import app.online.OnlineScreen;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import java.io.File;

public class ScrollMenu extends LobbyScreen {

    public ScrollMenu(OnlineScreen app, AuthScreen host) {
        super(app, host);
    }

    /**
     * Lays the invite countdown out from headerTop, so it must run after addRoomPanel.
     */
    private void addMaintainNotice() {
        //公告
        matchmakingPanel.layoutButton(thirdSpan);
        // The label's x equals the screen width, so its left edge starts at the right screen edge.
        // Its y is half a font line above the top of the play button, which is read after
        // layoutButton(thirdSpan) has run.
        notifyLabel = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, bundle.format("maintain_notify", 2, 30), getFont());
        notifyLabel.setPosition(this.screenWidth, matchmakingPanel.getPlayButton().getY() + matchmakingPanel.getPlayButton().getHeight() + getFont().getData().lineHeight * 0.5F);
        notifyLabel.setTouchable(Touchable.disabled);
        this.stage.addActor(notifyLabel);
        // circleSize comes from buildLayout, so buildLayout has to run before this step.
        inviteDialog.layoutCountdown(circleSize);
        // The version label sits half the banner height in from the bottom-left corner, but it
        // uses the regular font rather than the small one.
        int labelMargin = this.app.engine.getBannerHeight() / 2;
        this.versionLabel = UiFactory.createColoredLabel(Color.BLACK, this.app.engine.getVersionName(), this.getFont());
        this.versionLabel.setPosition(labelMargin, labelMargin);
        this.stage.addActor(versionLabel);
    }

    /**
     * Both masks start hidden and touchable, so once shown they catch touches over the area they
     * cover.
     */
    private void addOverlays() {
        //顶部屏蔽台
        Pixmap topPixmap = new Pixmap(this.screenWidth, (int) (this.screenHeight - seasonPanel.getRoot().getY()), Pixmap.Format.RGBA8888);
        topPixmap.setColor(Color.CLEAR);
        topPixmap.fill();
        TextureRegion upperTextureRegion = new TextureRegion(new TextureRegion(new Texture(topPixmap)));
        topPixmap.dispose();
        this.topMask = new Image(upperTextureRegion);
        this.topMask.setPosition(0, seasonPanel.getRoot().getY());
        this.topMask.setTouchable(Touchable.enabled);
        this.topMask.setVisible(false);
        this.topMask.setColor(Color.DARK_GRAY);
        this.stage.addActor(topMask);
        //底部屏蔽台
        Pixmap bottomPixmap = new Pixmap(this.screenWidth, this.screenHeight, Pixmap.Format.RGBA8888);
        bottomPixmap.setColor(Color.CLEAR);
        bottomPixmap.fill();
        TextureRegion downTextureRegion = new TextureRegion(new TextureRegion(new Texture(bottomPixmap)));
        bottomPixmap.dispose();
        this.screenMask = new Image(downTextureRegion);
        this.screenMask.setPosition(0, 0);
        this.screenMask.setTouchable(Touchable.enabled);
        this.screenMask.setVisible(false);
        this.screenMask.setColor(Color.DARK_GRAY);
        this.stage.addActor(this.screenMask);
    }

    private void addRoomPanel() {
        this.roomImage = UiFactory.createImage(TextureCache.getInstance().getRegion("room"), true);
        this.roomImage.addListener(this.unfocusListener);
        // The room image is 95% of the screen width and 1.5 times that in height, and its top edge
        // sits at headerTop. For example, a width of 480 gives 456 by 684, placed at x 12 and y
        // headerTop minus 684.
        float roomWidth = this.screenWidth * 0.95f;
        float roomHeight = roomWidth * 1.5f;
        // The header top: the account panel top minus 0.7 of a button height.
        // Later layout reads it too.
        headerTop = accountPanel.getNameButtonY() - profilePanel.getAdButtonHeight() * 0.7f;
        UiFactory.layoutImage(this.roomImage,
                roomWidth, roomHeight,
                this.screenWidth / 2 - roomWidth / 2,
                this.headerTop - roomHeight, true);
        this.stage.addActor(this.roomImage);
        // The toast starts empty. It is as wide as the room image and three font lines tall, with
        // its bottom just below headerTop, and it wraps long text.
        this.toastLabel = UiFactory.createLabel("", getFont(), Align.center);
        this.toastLabel.setSize(this.roomImage.getWidth(), this.getFont().getLineHeight() * 3);
        this.toastLabel.setPosition(this.screenWidth / 2 - this.toastLabel.getWidth() / 2, this.headerTop - thirdSpan * 0.1f);
        this.toastLabel.setWrap(true);
        this.toastLabel.setTouchable(Touchable.disabled);
        this.stage.addActor(this.toastLabel);
    }

    private void bindButtonGroup() {
        //分类按钮组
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

        // The button order must match tabActors index by index. The ad, medal and lives buttons
        // all show the profile table.
        this.tabGroup = new ButtonGroup<>(springButton, summerButton, autumnButton, winterButton,
                searchButton, friendListButton, adButton, medalButton, livesButton,
                accountButton, rankButton, gameInfoButton
        );
        //不允许同时选中多个标签
        this.tabGroup.setMaxCheckCount(1);

        Table profileTable = profilePanel.getTable();
        Table searchTable = friendSearchPanel.getMainTable();
        Table accountTable = accountPanel.getInfoTable();
        Table friendListTable = friendListPanel.getMainTable();
        Table rankTable = rankPanel.getTopContainer();
        Table gameInfoTable = inviteDialog.getTable();
        Table springTable = seasonPanel.getSpringTable();
        Table summerTable = seasonPanel.getSummerTable();
        Table autumnTable = seasonPanel.getAutumnTable();
        Table winterTable = seasonPanel.getWinterTable();

        // The profile table appears three times, at indices 6 to 8, matching the ad, medal and
        // lives buttons.
        this.tabActors = new Actor[]{
                springTable, summerTable, autumnTable, winterTable,
                searchTable, friendListTable, profileTable,
                profileTable, profileTable, accountTable,
                rankTable, gameInfoTable
        };

        // Checking the first (spring) button matches the spring table that addScrollList gave the
        // scroll pane at the start.
        this.tabGroup.getButtons().get(0).setChecked(true);
        this.contentPane.setActor(springTable);

    }

    /**
     * circleSize scales with the asset resolution, so larger asset folders give a larger countdown
     * circle.
     */
    @Override
    protected void buildLayout() {
        // Rounded up: for example, 480 * 19 / 120 = 76.
        this.circleSize = (int) Math.ceil(this.getAssetResolution() * 19 / 120f);
    }

    @Override
    public synchronized BaseGameScreen createGameScene() {
        // Each call makes a fresh NumberEntry with this lobby as its host.
        return new NumberEntry(this.app, this);
    }

    @Override
    protected void initWidgets() {
        // The prefix is the asset resolution plus the platform separator, for example 480 followed
        // by "/" on Unix-like systems.
        this.assetPrefix = this.getAssetResolution() + File.separator;
    }

    @Override
    protected void initPanels() {
        // Order matters. The scroll list and notice read roomImage, and bindButtonGroup needs
        // contentPane from addScrollList. Overlays go last so they stack on top.
        addRoomPanel();
        addScrollList();
        addMaintainNotice();
        addOverlays();
    }

    @Override
    public boolean isScaled() {
        // The scaled flag is taken from the host auth screen, so the lobby follows whatever that
        // screen's layout chose.
        return authScreen.isScaled();
    }

    /**
     * The root table's height spans from the room image top down to the play button top, less
     * scaledMargin and halfSpan. Its top sits scaledMargin below the room top. For example, room
     * top 760, button top 200, scaledMargin 20 and halfSpan 15 give height 525 at y 215.
     */
    protected void addScrollList() {
        this.rootTable.setSize(this.screenWidth * 0.93f,
                this.roomImage.getY() + this.roomImage.getHeight()
                        - matchmakingPanel.getPlayButton().getY() - matchmakingPanel.getPlayButton().getHeight() - scaledMargin - halfSpan);
        this.rootTable.setPosition(this.screenWidth / 2 - this.rootTable.getWidth() / 2,
                this.roomImage.getY() + this.roomImage.getHeight() - this.rootTable.getHeight() - scaledMargin);
        ScrollPane.ScrollPaneStyle contentPaneStyle = new ScrollPane.ScrollPaneStyle();
        // The scroll knob is a strip scaledMargin/3 pixels wide and one pixel tall, filled with a
        // fixed color. The NinePatch wrapping it gets the same color.
        Pixmap knobPixmap = new Pixmap(scaledMargin / 3, 1, Pixmap.Format.RGBA8888);
        Color knobColor = new Color(-1903459670);
        knobPixmap.setColor(knobColor);
        knobPixmap.fill();
        TextureRegion textureRegion = new TextureRegion(new TextureRegion(new Texture(knobPixmap)));
        knobPixmap.dispose();
        contentPaneStyle.vScrollKnob = new NinePatchDrawable(
                new NinePatch(new TextureRegion(textureRegion), knobColor));
        // The pane starts on the spring table, and its cell spans four columns of the root table.
        this.contentPane = new ScrollPane(seasonPanel.getSpringTable(), contentPaneStyle);
        this.contentPane.setFillParent(true);
        this.rootTable.add(this.contentPane).expand().fill().colspan(4);
        this.rootTable.row().space(10).padBottom(5);
        this.stage.addActor(this.rootTable);

        // These panel build calls run after contentPane exists. bindButtonGroup runs after them
        // and reads their buttons and tables.
        this.seasonPanel.buildLayout();
        this.profilePanel.buildTable();
        this.friendSearchPanel.buildLayout();
        this.friendListPanel.buildLayout();
        this.accountPanel.buildLayout();
        this.inviteDialog.buildTable();
        this.rankPanel.buildLayout();

        bindButtonGroup();
    }

}
