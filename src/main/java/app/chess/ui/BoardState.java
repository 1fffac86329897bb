package app.chess.ui;

import app.chess.SoundEffects;
import app.ui.match.BoardToken;
import app.ui.match.BoardView;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Map;

/**
 * Holds what a BoardController needs. The map and view come from the constructor; everything else
 * comes from the setters.
 */
public class BoardState {
    private Map<String, BoardToken> board;
    private BoardToken[][] cellGrid;
    private I18NBundle timer;
    private float[][] cellSizes;
    private Image leftImage;
    private Image rightImage;
    private SoundEffects controller;
    private Image topImage;
    private BoardView boardCells;

    public BoardState(Map<String, BoardToken> cellsByName, BoardView board, int rows, int cols) {
        this.board = cellsByName;
        this.boardCells = board;
    }

    public BoardView getBoard() {
        return boardCells;
    }

    public BoardToken[][] getBoardCells() {
        return cellGrid;
    }

    public I18NBundle getTimer() {
        return timer;
    }

    public float[][] getCellSizes() {
        return cellSizes;
    }

    public Image getLeftImage() {
        return leftImage;
    }

    public Image getRightImage() {
        return rightImage;
    }

    public SoundEffects getController() {
        return controller;
    }

    public Image getTopImage() {
        return topImage;
    }

    public Map<String, BoardToken> getCellsByName() {
        return board;
    }

    /**
     * BoardController copies every value once in its constructor, so all setters must run before
     * it is built.
     */
    public void setBoardCells(BoardToken[][] cellGrid) {
        this.cellGrid = cellGrid;
    }

    public void setTimer(I18NBundle timer) {
        this.timer = timer;
    }

    public void setCellSizes(float[][] cellSizes) {
        this.cellSizes = cellSizes;
    }

    public void setLeftImage(Image leftImage) {
        this.leftImage = leftImage;
    }

    public void setRightImage(Image rightImage) {
        this.rightImage = rightImage;
    }

    public void setController(SoundEffects controller) {
        this.controller = controller;
    }

    public void setTopImage(Image topImage) {
        this.topImage = topImage;
    }
}
