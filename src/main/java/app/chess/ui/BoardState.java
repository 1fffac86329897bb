/*
 * Collects the objects a BoardController needs: cell map and grid, board view, text bundle,
 * images, sounds and capture positions. The constructor sets only the map and view; the rest stay
 * null until their setters run. BoardController copies every value once in its constructor, so the
 * setters must be called before it is built, and later setter calls do not reach an existing
 * controller.
 */
package app.chess.ui;

import app.chess.SoundEffects;
import app.ui.match.BoardToken;
import app.ui.match.BoardView;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Map;

public class BoardState {
    private Map<String, BoardToken> cellsByName;
    private BoardToken[][] cellGrid;
    private I18NBundle bundle;
    private float[][] capturePositions;
    private Image focusImage;
    private Image captureImage;
    private SoundEffects sounds;
    private Image smallFocusImage;
    private BoardView board;

    public BoardState(Map<String, BoardToken> cellsByName, BoardView board, int screenWidth, int screenHeight) {
        this.cellsByName = cellsByName;
        this.board = board;
    }

    public BoardView getBoard() {
        return board;
    }

    /**
     * BoardController moves tokens inside this same array, so its changes show through this getter
     * too.
     */
    public BoardToken[][] getBoardCells() {
        return cellGrid;
    }

    public I18NBundle getBundle() {
        return bundle;
    }

    /**
     * BoardController indexes this by side, 1 or 2, when sending a captured token aside.
     */
    public float[][] getCapturePositions() {
        return capturePositions;
    }

    public Image getFocusImage() {
        return focusImage;
    }

    public Image getCaptureImage() {
        return captureImage;
    }

    public SoundEffects getSounds() {
        return sounds;
    }

    public Image getSmallFocusImage() {
        return smallFocusImage;
    }

    public Map<String, BoardToken> getCellsByName() {
        return cellsByName;
    }

    public void setBoardCells(BoardToken[][] cellGrid) {
        this.cellGrid = cellGrid;
    }

    public void setBundle(I18NBundle bundle) {
        this.bundle = bundle;
    }

    public void setCapturePositions(float[][] capturePositions) {
        this.capturePositions = capturePositions;
    }

    public void setFocusImage(Image focusImage) {
        this.focusImage = focusImage;
    }

    public void setCaptureImage(Image captureImage) {
        this.captureImage = captureImage;
    }

    public void setSounds(SoundEffects sounds) {
        this.sounds = sounds;
    }

    public void setSmallFocusImage(Image smallFocusImage) {
        this.smallFocusImage = smallFocusImage;
    }
}
