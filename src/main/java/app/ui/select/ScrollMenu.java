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

    public ScrollMenu(OnlineScreen controller, AuthScreen authView) {
        super(controller, authView);
    }

    /**
     * Lays the invite countdown out from panelWidth, so it must run after addRoomPanel.
     */
    private void addMaintainNotice() {
        //公告
        searchPanel.layoutButton(thirdSpan);
        String noticeText = bundle.format("maintain_notify", 2, 30);
        notifyLabel = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, noticeText, getFont());
        // Starts at x = screenWidth, just past the right edge. It sits half a line above the
        // bottom bar.
        notifyLabel.setPosition(this.screenWidth, searchPanel.getPlayButton().getY() + searchPanel.getPlayButton().getHeight() + getFont().getData().lineHeight * 0.5F);
        notifyLabel.setTouchable(Touchable.disabled);
        this.stage.addActor(notifyLabel);
        matchController.layoutCountdown(roomType);
        int labelMargin = this.app.engine.getWinner() / 2;
        this.hintLabel = UiFactory.createColoredLabel(Color.BLACK, this.app.engine.getSavePath(), this.getFont());
        this.hintLabel.setPosition(labelMargin, labelMargin);
        this.stage.addActor(hintLabel);
    }

    /**
     * Both masks are transparent, touchable and hidden until shown. Added last, they sit above
     * every other actor and block input to it without drawing. The top mask covers from the tab
     * bar up; the bottom mask covers the whole screen.
     */
    private void addOverlays() {
        //顶部屏蔽台
        Pixmap topPixmap = new Pixmap(this.screenWidth, (int) (this.screenHeight - messagePanel.getRoot().getY()), Pixmap.Format.RGBA8888);
        topPixmap.setColor(new Color(0, 0, 0, 0));
        topPixmap.fill();
        TextureRegion upperTextureRegion = new TextureRegion(new TextureRegion(new Texture(topPixmap)));
        topPixmap.dispose();
        this.waitingImage = new Image(upperTextureRegion);
        this.waitingImage.setPosition(0, messagePanel.getRoot().getY());
        this.waitingImage.setTouchable(Touchable.enabled);
        this.waitingImage.setVisible(false);
        this.waitingImage.setColor(Color.DARK_GRAY);
        this.stage.addActor(waitingImage);
        //底部屏蔽台
        Pixmap bottomPixmap = new Pixmap(this.screenWidth, this.screenHeight, Pixmap.Format.RGBA8888);
        bottomPixmap.setColor(new Color(0, 0, 0, 0));
        bottomPixmap.fill();
        TextureRegion downTextureRegion = new TextureRegion(new TextureRegion(new Texture(bottomPixmap)));
        bottomPixmap.dispose();
        this.readyImage = new Image(downTextureRegion);
        this.readyImage.setPosition(0, 0);
        this.readyImage.setTouchable(Touchable.enabled);
        this.readyImage.setVisible(false);
        this.readyImage.setColor(Color.DARK_GRAY);
        this.stage.addActor(this.readyImage);
    }

    private void addRoomPanel() {
        this.avatarImage = UiFactory.createImage(TextureCache.getInstance().getRegion("room"), true);
        this.avatarImage.addListener(this.inputListener);
        // Room image is 95% of screen width, 1.5 times as tall; 720 gives 684 x 1026.
        float avatarWidth = this.screenWidth * 0.95f;
        float avatarHeight = avatarWidth * 1.5f;
        // panelWidth holds a y value here: the account panel top minus 0.7 of a button height.
        // Later layout reads it too.
        panelWidth = accountPanel.getNameButtonY() - profilePanel.getAdButtonHeight() * 0.7f;
        UiFactory.layoutImage(this.avatarImage,
                avatarWidth, avatarHeight,
                this.screenWidth / 2 - avatarWidth / 2,
                this.panelWidth - avatarHeight, true);
        this.stage.addActor(this.avatarImage);
        this.toastLabel = UiFactory.createLabel("", getFont(), Align.center);
        // The toast matches the room image width and is three lines tall so wrapped text fits.
        this.toastLabel.setSize(this.avatarImage.getWidth(), this.getFont().getLineHeight() * 3);
        this.toastLabel.setPosition(this.screenWidth / 2 - this.toastLabel.getWidth() / 2, this.panelWidth - thirdSpan * 0.1f);
        this.toastLabel.setWrap(true);
        this.toastLabel.setTouchable(Touchable.disabled);
        this.stage.addActor(this.toastLabel);
    }

    private void bindButtonGroup() {
        //分类按钮组
        Button userBtn = profilePanel.getAdButton();
        Button scoreBtn = profilePanel.getToggleButton();
        Button rateBtn = profilePanel.getCountButton();
        Button matchButton = friendPanel.getToggleButton();
        Button settingButton = accountPanel.getNameButton();
        Button friendButton = friendListPanel.getFriendButton();
        Button rankButton = rankPanel.getLogoButton();
        Button connServerButton = matchController.getCountdownButton();
        Button enterTextButton = messagePanel.getSpringButton();
        Button authButton = messagePanel.getSummerButton();
        Button sysMsgsButton = messagePanel.getAutumnButton();
        Button realMsgsButton = messagePanel.getWinterButton();

        // The button order must match tabActors index by index. The user, score and rate buttons
        // all show the profile table.
        this.tabGroup = new ButtonGroup<>(enterTextButton, authButton, sysMsgsButton, realMsgsButton,
                matchButton, friendButton, userBtn, scoreBtn, rateBtn,
                settingButton, rankButton, connServerButton
        );
        //不允许同时选中多个标签
        this.tabGroup.setMaxCheckCount(1);

        Table profilePaneTable = profilePanel.getTable();
        Table statusPanePanelTable = friendPanel.getMainTable();
        Table settingsPanelTable = accountPanel.getInfoTable();
        Table friendPanelTable = friendListPanel.getHeaderTable();
        Table rankPanelTable = rankPanel.getTopContainer();
        Table boardPanelTable = matchController.getTable();
        Table textPaneTable = messagePanel.getSpringTable();
        Table serverPanelTable = messagePanel.getSummerTable();
        Table gamePanelTable = messagePanel.getAutumnTable();
        Table realPanelTable = messagePanel.getWinterTable();

        this.tabActors = new Actor[]{
                textPaneTable, serverPanelTable, gamePanelTable, realPanelTable,
                statusPanePanelTable, friendPanelTable, profilePaneTable,
                profilePaneTable, profilePaneTable, settingsPanelTable,
                rankPanelTable, boardPanelTable
        };

        // Starts with the first tab checked and its table shown, so selection and content agree.
        this.tabGroup.getButtons().get(0).setChecked(true);
        this.contentPane.setActor(textPaneTable);

    }

    @Override
    protected void buildLayout() {
        // Rounded up: for example, 480 * 19 / 120 = 76.
        this.roomType = (int) Math.ceil(this.getMaxPlayers() * 19 / 120f);
    }

    @Override
    public synchronized BaseGameScreen createGameScene() {
        BaseGameScreen controlView;
        controlView = new NumberEntry(this.app, this);
        return controlView;
    }

    @Override
    protected void initWidgets() {
        this.assetPrefix = this.getMaxPlayers() + File.separator;
    }

    @Override
    protected void initPanels() {
        // Order matters. The scroll list and notice read avatarImage, and bindButtonGroup needs
        // contentPane from addScrollList. Overlays go last so they stack on top.
        addRoomPanel();
        addScrollList();
        addMaintainNotice();
        addOverlays();
    }

    @Override
    public boolean isPlaying() {
        return resources.canLogin();
    }

    protected void addScrollList() {
        // The list spans from the room image top down to above the bottom bar, less scaledMargin
        // and halfSpan.
        this.rootTable.setSize(this.screenWidth * 0.93f,
                this.avatarImage.getY() + this.avatarImage.getHeight()
                        - searchPanel.getPlayButton().getY() - searchPanel.getPlayButton().getHeight() - scaledMargin - halfSpan);
        this.rootTable.setPosition(this.screenWidth / 2 - this.rootTable.getWidth() / 2,
                this.avatarImage.getY() + this.avatarImage.getHeight() - this.rootTable.getHeight() - scaledMargin);
        ScrollPane.ScrollPaneStyle contentPaneStyle = new ScrollPane.ScrollPaneStyle();
        // A knob texture scaledMargin/3 wide and one pixel tall, stretched as a nine-patch, in a
        // packed-int colour.
        Pixmap interestPane = new Pixmap(scaledMargin / 3, 1, Pixmap.Format.RGBA8888);
        Color buttonColor = new Color(-1903459670);
        interestPane.setColor(buttonColor);
        interestPane.fill();
        TextureRegion textureRegion = new TextureRegion(new TextureRegion(new Texture(interestPane)));
        interestPane.dispose();
        contentPaneStyle.vScrollKnob = new NinePatchDrawable(
                new NinePatch(new TextureRegion(textureRegion), buttonColor));
        this.contentPane = new ScrollPane(messagePanel.getSpringTable(), contentPaneStyle);
        this.contentPane.setFillParent(true);
        this.rootTable.add(this.contentPane).expand().fill().colspan(4);
        this.rootTable.row().space(10).padBottom(5);
        this.stage.addActor(this.rootTable);

        // Panels are initialised before bindButtonGroup reads their buttons and tables.
        this.messagePanel.buildLayout();
        this.profilePanel.buildTable();
        this.friendPanel.buildLayout();
        this.friendListPanel.buildLayout();
        this.accountPanel.buildLayout();
        this.matchController.buildTable();
        this.rankPanel.buildLayout();

        bindButtonGroup();
    }

}
