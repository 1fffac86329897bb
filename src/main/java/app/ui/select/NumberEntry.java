/*
 * Game scene that the lobby opens for number play. It supplies a backdrop from the current
 * resource folder, lays out the message panel and player panel pieces in a fixed order, and uses
 * isReady to decide whether the board leaves room for that backdrop. createBackdrop and getBoardY
 * apply the same vertical offset, so the board lines up with the image.
 */
package app.ui.select;

import app.auth.BaseGameScreen;
import app.auth.LobbyScreen;
import app.online.OnlineScreen;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;
import app.ui.match.BoardView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class NumberEntry extends BaseGameScreen {

    public NumberEntry(OnlineScreen app, LobbyScreen host) {
        super(app, host);
    }

    @Override
    public Image createBackdrop() {
        Image backdrop = UiFactory.createImage(TextureCache.getInstance().getRegion(getResourceDir() + "number"), true);
        if (isReady()) {
            // The backdrop is resized and placed only when isReady holds; otherwise it keeps the
            // size createImage gave it. For example, a boardWidth of 400 gives a 400 by 488 image.
            backdrop.setSize(BoardView.boardWidth, BoardView.boardWidth * 1.22F);
            // The image is centred on screen, then lowered by a third of a cell. getBoardY
            // repeats this y offset, so change both together.
            backdrop.setPosition((screenWidth - backdrop.getWidth()) / 2,
                    (screenHeight - backdrop.getHeight()) / 2 - BoardView.cellSize / 3.0F);
            backdrop.setTouchable(Touchable.disabled);
        }
        return backdrop;
    }

    @Override
    protected void initUi() {
        messagePanel.layoutStatusLabels();
        messagePanel.layoutEndButtons();
        messagePanel.layoutTopBar();
        messagePanel.layoutSidePanel(messagePanel.getMediumIconSize());
        messagePanel.layoutChatHistory();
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
        // Panel height is the cell size times the screen's height-to-width ratio times 0.8, capped
        // at boardY minus one small-font line. For example, height 800, width 480 and cellSize 48
        // give 64; with boardY 150 the gap is 86, at least one cell, so the screen is ready.
        float panelHeight = Gdx.graphics.getHeight() * 1.0F / screenWidth * BoardView.cellSize * 0.8F;
        if (panelHeight > BoardView.boardY - host.getSmallFont().getData().lineHeight) {
            panelHeight = BoardView.boardY - host.getSmallFont().getData().lineHeight;
        }
        return BoardView.boardY - panelHeight >= BoardView.cellSize;
    }

    @Override
    public void setBackground(Image bgImage) {
    }

    @Override
    public int getBoardY(Image bgImage) {
        // The cast to int truncates the fractional offset toward zero.
        return (int) ((screenHeight - bgImage.getHeight()) / 2 - BoardView.cellSize / 3.0F);
    }

}
