/*
 * Wraps an Image that marks one board cell and is hidden and untouchable from construction.
 * setCell places and shows it, and hide hides it. Positions use the same BoardView formula as
 * BoardToken.
 */
package app.ui.match;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ImageSlot {
    private int row;
    private int col;
    private Image image;

    public ImageSlot(Image image) {
        this.image = image;
        image.setVisible(false);
        // With touch disabled, input reaches the actors beneath the image.
        this.image.setTouchable(Touchable.disabled);
    }

    /**
     * row and col are 0 until setCell, so before that the result is the board origin plus the
     * margin.
     */
    public int getScreenX() {
        return Math.round(col * BoardView.cellSize + BoardView.boardMargin + BoardView.boardX);
    }

    public int getScreenY() {
        return Math.round(row * BoardView.cellSize + BoardView.boardMargin + BoardView.boardY);
    }

    /**
     * Only the visibility changes; the stored cell is kept.
     */
    public void hide() {
        image.setVisible(false);
    }

    public void addTo(Stage group) {
        group.addActor(image);
    }

    /**
     * Takes row before col, like BoardToken.setCell. It centres the image on the
     * computed point and makes it visible.
     */
    public void setCell(int row, int col) {
        this.row = row;
        this.col = col;
        image.setPosition(getScreenX() - image.getWidth() / 2f,
                getScreenY() - image.getHeight() / 2f);
        image.setVisible(true);
    }
}
