/*
 * Represents one piece on the board: its cell (row, col), its side and piece type, and the Image
 * actor drawn for it. load must run after setPrefix, setImageName and the size flags, and before
 * the methods that use image. setOverlay must run before restore, alignOverlay or hideOverlay.
 * Screen points come from BoardView's static cellSize, boardMargin, boardX and boardY. saveCell
 * and restore record and roll back the cell, while setCell, animateTo and moveAndReveal change the
 * cell or the image.
 */
package app.ui.match;

import app.chess.ui.BoardController;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class BoardToken {
    /**
     * Shared by every token. Each constructor takes the next value as the token's name, so names
     * are unique until dispose resets the counter to 0.
     */
    private static int idCounter;
    private Image image;
    private Image overlay;
    private String imageName;
    private boolean enlarged;
    private boolean reduced;
    private boolean forceLarge;
    private float moveDuration = 0.2f;
    private String prefix;
    public String name;
    public int row;
    private int savedRow;
    public int col;
    private int savedCol;
    public int side;
    public int pieceType;
    /**
     * A single action object reused by every moveAndReveal call.
     */
    private final MoveToAction moveTarget;

    /**
     * The saved cell starts equal to the starting cell, so restore before any saveCell returns the
     * token to its starting cell.
     */
    public BoardToken(int row, int col, int side, int pieceType, float moveDuration) {
        this.moveDuration = moveDuration;
        prefix = "";
        name = idCounter++ + "";
        this.row = row;
        savedRow = row;
        this.col = col;
        savedCol = col;
        this.side = side;
        this.pieceType = pieceType;
        moveTarget = new MoveToAction();
    }

    public void addListener(BoardController controller) {
        image.addListener(controller);
    }

    public void load() {
        // Any exception thrown while creating or placing the image is caught and ignored, so image
        // keeps its previous value, which is null before the first load.
        try {
            // The texture key is prefix + imageName. The image is sized to one cell when enlarged
            // and not reduced, or when forceLarge is set. For example, enlarged and reduced both
            // true give natural size unless forceLarge is set.
            image = UiFactory.createImage(TextureCache.getInstance()
                    .getTexture(prefix + imageName), (enlarged && !reduced) || forceLarge);
            if ((enlarged && !reduced) || forceLarge) {
                image.setSize(BoardView.cellSize, BoardView.cellSize);
            }

            image.setName(name);
            // Centres the image on the cell point. For example, a 60-wide image on a cell whose
            // screen x is 230 is placed at x 200.
            image.setPosition(getScreenX() - image.getWidth() / 2f,
                    getScreenY() - image.getHeight() / 2f);
        } catch (Exception ignore) {
        }
    }

    /**
     * Detaches the image and resets the shared counter to 0, so tokens built afterwards reuse
     * names from "0" upward.
     */
    public void dispose() {
        image.clear();
        image.remove();
        idCounter = 0;
    }

    public String getName() {
        return name;
    }

    public Image getImage() {
        return image;
    }

    public float getWidth() {
        return image.getWidth();
    }

    public float getMoveDuration() {
        return moveDuration;
    }

    public float getX() {
        return image.getX();
    }

    public int getScreenX() {
        // For example, col 2 with cellSize 60, boardMargin 10 and boardX 100 gives 2 * 60 + 10 +
        // 100 = 230, rounded to an int.
        return Math.round(col * BoardView.cellSize + BoardView.boardMargin + BoardView.boardX);
    }

    public float getY() {
        return image.getY();
    }

    public int getScreenY() {
        return Math.round(row * BoardView.cellSize + BoardView.boardMargin + BoardView.boardY);
    }

    public void addTo(Stage group) {
        group.addActor(image);
    }

    public void setCell(int row, int col) {
        this.row = row;
        this.col = col;
        image.setPosition(getScreenX() - image.getWidth() / 2f,
                getScreenY() - image.getHeight() / 2f);
    }

    /**
     * pos is used as the image's bottom-left corner, not its centre. With capture, the token
     * shrinks to half scale while sliding over getMoveDuration seconds, both running in parallel.
     * Otherwise it jumps there at half scale at once. In both cases touch is disabled until
     * restore.
     */
    public void animateTo(float[] pos, boolean capture) {
        if (capture) {
            float duration = getMoveDuration();
            ScaleToAction scaleTo = new ScaleToAction();
            scaleTo.setScale(0.5f);
            scaleTo.setDuration(duration);
            MoveToAction move = new MoveToAction();
            move.setPosition(pos[0], pos[1]);
            move.setDuration(duration);
            image.addAction(Actions.parallel(scaleTo, move));
        } else {
            image.setPosition(pos[0], pos[1]);
            image.setScale(0.5f);
        }

        image.setTouchable(Touchable.disabled);
    }

    /**
     * Updates the cell first so that getScreenX and getScreenY give the target, then places the
     * piece at the same centre, hidden.
     */
    public void moveAndReveal(int row, int col, final Image piece) {
        this.row = row;
        this.col = col;
        // restart clears the finished state left by an earlier run; without it the reused action
        // would complete at once.
        moveTarget.restart();
        moveTarget.setDuration(moveDuration);
        moveTarget.setPosition(getScreenX() - image.getWidth() / 2f, getScreenY() - image.getHeight() / 2f);
        piece.setPosition(getScreenX() - piece.getWidth() / 2f,
                getScreenY() - piece.getHeight() / 2f);
        piece.setVisible(false);
        // Shows the piece once the move has run.
        Action show = new Action() {
            @Override
            public boolean act(float delta) {
                piece.setVisible(true);
                // Returning true ends the action after its single call.
                return true;
            }
        };
        image.addAction(Actions.sequence(moveTarget, show));
    }

    /**
     * Rolls back to the last saved cell, cancels running actions and undoes the half scale and
     * disabled touch that animateTo leaves. It also hides the overlay.
     */
    public void restore() {
        row = savedRow;
        col = savedCol;
        image.clearActions();
        image.setPosition(getScreenX() - image.getWidth() / 2f,
                getScreenY() - image.getHeight() / 2f);
        image.setVisible(true);
        image.setScale(1f);
        image.setTouchable(Touchable.enabled);
        overlay.setVisible(false);
    }

    /**
     * Centres the overlay over the image using their difference in size. An 80-wide overlay over a
     * 60-wide image at x 100 goes to 100 - 20 / 2 = 90; the cast to int truncates.
     */
    public void alignOverlay() {
        int overlayX = (int) (image.getX() - (
                overlay.getWidth() - image.getWidth()) / 2f);
        int overlayY = (int) (image.getY() - (
                overlay.getHeight() - image.getHeight()) / 2f);
        overlay.setVisible(true);
        overlay.setPosition(overlayX, overlayY);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setOverlay(Image overlay) {
        this.overlay = overlay;
    }

    @Override
    public String toString() {
        return "toString";
    }

    public void setEnlarged(boolean enlarged) {
        this.enlarged = enlarged;
    }

    public void setForceLarge(boolean forceLarge) {
        this.forceLarge = forceLarge;
    }

    public void setReduced(boolean reduced) {
        this.reduced = reduced;
    }

    public void hideOverlay() {
        overlay.setVisible(false);
    }

    /**
     * Records the current cell as the one that restore returns to.
     */
    public void saveCell() {
        savedRow = row;
        savedCol = col;
    }
}
