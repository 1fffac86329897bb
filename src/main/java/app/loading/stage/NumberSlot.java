/*
 * Game screen whose backdrop comes from the host's resource folder and whose panels are laid out
 * through the message-panel and player-panel helpers. When the host is scaled, the backdrop and
 * background images are resized from the board width or the screen width. The board's y follows
 * the backdrop's centred position. isReady checks whether a panel fits above the board.
 */
package app.loading.stage;

import app.ui.match.BoardView;
import app.auth.BaseGameScreen;
import app.auth.LobbyScreen;
import app.online.OnlineScreen;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class NumberSlot extends BaseGameScreen {
    public NumberSlot(OnlineScreen app, LobbyScreen host) {
        super(app, host);
    }

    @Override
    public Image createBackdrop() {
        Image bgImage = UiFactory.createImage(TextureCache.getInstance().getTexture(host.getResourceDir() + "number"), host.isScaled());
        if (host.isScaled()) {
            // A scaled backdrop is as wide as the board and 1.22 times as tall.
            bgImage.setSize(BoardView.boardWidth, 1.22f * BoardView.boardWidth);
        }
        // Centred, then lowered by a third of a cell; getBoardY repeats this offset and must
        // stay in step.
        bgImage.setPosition((screenWidth - bgImage.getWidth()) / 2, (screenHeight - bgImage.getHeight()) / 2 - BoardView.cellSize / 3.0f);
        bgImage.setTouchable(Touchable.disabled);
        return bgImage;
    }

    @Override
    protected void initUi() {
        messagePanel.layoutStatusLabels();
        messagePanel.layoutChatHistory();
        messagePanel.layoutEndButtons();
        messagePanel.layoutTopBar();
        messagePanel.layoutSidePanel(messagePanel.getLargeIconSize());
    }

    @Override
    protected void initAssets() {
        playerPanel.buildLeftPanel();
        playerPanel.setup();
        playerPanel.layoutAlert();
        playerPanel.buildInfoPanel();
        playerPanel.buildRightPanel();
        playerPanel.layoutLogo();
        playerPanel.layoutClocks();
    }

    @Override
    public boolean isReady() {
        // Panel height is the height-to-width ratio times 0.8 cells, capped at boardY minus one
        // small-font line; the screen is ready when at least one cell of space remains. For
        // 1080x1920 with cell 120 and boardY 400, the panel is about 171, leaving 229, so the
        // result is true.
        float panelHeight = 1.0f * Gdx.graphics.getHeight() / screenWidth * BoardView.cellSize * 0.8f;
        if (panelHeight > BoardView.boardY - host.getSmallFont().getData().lineHeight)
            panelHeight = BoardView.boardY - host.getSmallFont().getData().lineHeight;
        return BoardView.boardY - panelHeight >= BoardView.cellSize;
    }

    @Override
    public void setBackground(Image backgroundImage) {
        // Full width, and 532/480 of the width tall in integer math, so width 1080 gives 1197.
        if (host.isScaled())
            backgroundImage.setSize(screenWidth, screenWidth * (480 + 52) / 480);
    }

    @Override
    public int getBoardY(Image bgImage) {
        // Truncation to int can put this up to a pixel off the backdrop's float y.
        return (int) ((screenHeight - bgImage.getHeight()) / 2.0f - BoardView.cellSize / 3.0f);
    }
}
