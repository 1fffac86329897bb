/*
 * Builds and owns the board scene. One shared instance loads the board texture, derives cell size
 * and placement from it, and creates pooled marker images and check indicators. It then hands the
 * token grid and those images to a BoardState, which is wrapped by a BoardController that handles
 * touches and moves. createPieces fills the grid from startLayout, addActors puts everything on a
 * Stage, and rebuildGrid puts restored tokens back into their cells. setTurn flips the view by
 * point-mirroring the pieces, and most other methods forward to the screen context's panels or to
 * the controller.
 */
package app.ui.match;

import app.chess.GameData;
import app.chess.Move;
import app.auth.BaseGameScreen;
import app.chess.ui.BoardController;
import app.chess.ui.BoardState;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton view of the 10-row by 9-column board. _tokens is indexed [row][col]. kings is indexed
 * by a token's side and is filled for tokens whose pieceType is 0.
 */
public class BoardView {
    /**
     * Set to null by dispose, so the next getInstance call builds a fresh view from its new
     * arguments.
     */
    private static BoardView inst;
    /**
     * The same array object is passed to BoardState in the constructor, and setTurn and
     * rebuildGrid rewrite its cells in place.
     */
    private final BoardToken[][] _tokens = new BoardToken[10][9];
    private final BaseGameScreen ctx;
    private final BoardController controller;
    private final Map<String, BoardToken> cellsByName;
    /**
     * These static values are overwritten each time the constructor runs, so they describe the
     * most recently built view.
     */
    public static float boardHeight;
    public static float boardY = 120;
    public static float boardWidth;
    public static float boardX;
    public static float indicatorHeight;
    public static float indicatorY = 120;
    /**
     * The constructor replaces these defaults. cellSize is the board width divided by 9 and
     * truncated, and boardMargin is half of what is left after 8 cell spans. A 480-wide board
     * gives cellSize 53 and margin (480 - 424) / 2 = 28.
     */
    public static float cellSize = 53, boardMargin = 28;
    private final Image checkMate;
    private final Image check;
    private Image boardImage;
    private Image selectImage;
    private Image smallFocusImage;
    private final Image focusImage;
    private Image blinkCapture;
    private final Image banner;
    private I18NBundle bundle;
    private List<BoardToken> tokenList = new ArrayList<>();//chess pieces
    /**
     * A piece code from startLayout indexes this string. Code 7 marks an empty cell and has no
     * letter.
     */
    private String pieceLetters = "kabrcnp";
    /**
     * The layout is point-symmetric: cell (r, c) and cell (9 - r, 8 - c) always hold the same
     * code. setTurn uses this when it decides which cells to pair.
     */
    private int[][] startLayout = new int[][]{
            //0 king, 1 mandarin, 2 elephant, 3 chariot, 4 cannon, 5 horse, 6 pawn, 7 empty
            {3, 5, 2, 1, 0, 1, 2, 5, 3},
            {7, 7, 7, 7, 7, 7, 7, 7, 7},
            {7, 4, 7, 7, 7, 7, 7, 4, 7},
            {6, 7, 6, 7, 6, 7, 6, 7, 6},
            {7, 7, 7, 7, 7, 7, 7, 7, 7},
            {7, 7, 7, 7, 7, 7, 7, 7, 7},
            {6, 7, 6, 7, 6, 7, 6, 7, 6},
            {7, 4, 7, 7, 7, 7, 7, 4, 7},
            {7, 7, 7, 7, 7, 7, 7, 7, 7},
            {3, 5, 2, 1, 0, 1, 2, 5, 3}
    };

    /**
     * Stays empty. createPieces puts it in front of each image name, while a local variable of the
     * same name is what goes to setPrefix.
     */
    private String prefix = "";

    /**
     * Holds redTurn or blueTurn once createPieces has run, and 0 before that.
     */
    public int turn = 0;
    public List<ImageSlot> pointImages;
    public List<ImageSlot> blinkImages;
    public static int redTurn = 1, blueTurn = 2;

    private BoardView(int sw, int sh, BaseGameScreen game) {
        this.ctx = game;
        bundle = game.getStrings();
        this.cellsByName = new HashMap<>();
        boardImage = UiFactory.createImage(TextureCache.getInstance().getTexture(game.getBoardResolution() + File.separator + "board"), game.isScaled());
        game.setBackground(boardImage);
        boardImage.setName("-1");
        boardHeight = boardImage.getHeight();
        boardWidth = boardImage.getWidth();
        // The cell size is truncated to a whole number before boardMargin is derived from it.
        cellSize = (int) (boardImage.getWidth() / 9f) ;
        boardMargin = (boardImage.getWidth() - cellSize * 8) / 2;
        boardY = game.getBoardY(boardImage);
        // Centres the board horizontally on the screen width, truncated to a whole pixel.
        boardX = (int)((sw - boardImage.getWidth()) / 2);
        boardImage.setPosition(boardX, boardY);
        //selected select background
        float selectSize = cellSize * 338f / 320;
        // Overlay images are sized as fractions of a 320-unit cell. At cellSize 53 the select ring
        // is 53 * 338 / 320, about 56.
        selectImage = UiFactory.createImage(TextureCache.getInstance().getTexture("select"), true);
        selectImage.setSize(selectSize, selectSize);
        selectImage.setVisible(false);
        UiFactory.setupSelectImage(selectImage);

        //focus small
        selectSize = cellSize * 139f / 320;
        smallFocusImage = UiFactory.createImage(TextureCache.getInstance().getTexture("small_focus"), true);
        smallFocusImage.setSize(selectSize, selectSize);
        smallFocusImage.setTouchable(Touchable.disabled);
        smallFocusImage.setVisible(false);

        //focus
        selectSize = cellSize * 300f / 320;
        focusImage = UiFactory.createImage(TextureCache.getInstance().getTexture("focus"), true);
        focusImage.setSize(selectSize, selectSize);
        focusImage.setVisible(false);
        focusImage.setTouchable(Touchable.disabled);



        //blink for captured
        selectSize = cellSize * 280f / 320;
        blinkCapture = UiFactory.createImage(TextureCache.getInstance().getTexture("capture_blink"), true);
        blinkCapture.setSize(selectSize, selectSize);
        blinkCapture.setVisible(false);
        blinkCapture.setTouchable(Touchable.disabled);

        //20 slots for point image
        pointImages = new ArrayList<>(20);
        // Fixed pools of 20 point markers and 20 capture blinks are built once. rebuildGrid resets
        // them through UiFactory.clearMarkers rather than rebuilding them.
        float imageSize = cellSize * 97f / 320;
        // The marker pools are fixed at 20 each. They are created here once and only reset later
        // by rebuildGrid.
        for (int i = 0; i < 20; i++) {
            Image img = UiFactory.createImage(TextureCache.getInstance().getTexture("point"), true);
            img.setSize(imageSize, imageSize);
            pointImages.add(new ImageSlot(img));
        }
        //slots for blink images
        blinkImages = new ArrayList<>(20);
        imageSize = cellSize * 280f / 320;
        for (int i = 0; i < 20; i++) {
            Image img = UiFactory.createImage(TextureCache.getInstance().getTexture("capture_blink"), true);
            img.setSize(imageSize, imageSize);
            UiFactory.setupBlinkImage(img);
            blinkImages.add(new ImageSlot(img));
        }
        //add checkmate
        checkMate = UiFactory.createImage(TextureCache.getInstance().getTexture(bundle.get("check_mate")),
                game.isScaled() || !game.isReadyToPlay());
        // Both check indicators are centred on the whole screen rather than on the board, and
        // their texture names come from the string bundle.
        checkMate.setPosition((sw - checkMate.getWidth()) / 2,
                (sh - checkMate.getHeight()) / 2);
        checkMate.setVisible(false);
        checkMate.setTouchable(Touchable.disabled);
        checkMate.setOrigin(Align.center);
        checkMate.setZIndex(990);
        check = UiFactory.createImage(TextureCache.getInstance().getTexture(bundle.get("check")),
                game.isScaled() || !game.isReadyToPlay());
        check.setPosition((sw - check.getWidth()) / 2,
                (sh - check.getHeight()) / 2);
        check.setVisible(false);
        check.setTouchable(Touchable.disabled);
        check.setOrigin(Align.center);
        check.setZIndex(990);

        // The indicator band's y position and height are taken from the backdrop that ctx creates.
        banner = ctx.createBackdrop();
        indicatorY = banner.getY();
        indicatorHeight = banner.getHeight();
        // The state is built last because it receives the grid, the overlay images and the capture
        // positions created above.
        BoardState state = new BoardState(cellsByName, this, sw, sh);
        state.setBoardCells(_tokens);
        state.setSmallFocusImage(smallFocusImage);
        state.setFocusImage(focusImage);
        state.setCaptureImage(blinkCapture);
        state.setBundle(bundle);
        state.setSounds(ctx.getSounds());
        state.setCapturePositions(getCapturePositions());
        controller = new BoardController(state);
    }

    /**
     * Returns the singleton instance, creating it on first use.
     */
    public synchronized static BoardView getInstance(int sw, int sh, BaseGameScreen ctx) {
        // The arguments only matter on the first call, or on the first call after dispose; later
        // calls return the existing view unchanged.
        if (inst == null) {
            inst = new BoardView(sw, sh, ctx);
        }
        return inst;
    }

    public void showCheckMate() {
        UiFactory.showIndicator(checkMate, true, ctx.getIndicatorZoom(), ctx.getScale());
    }

    public void stopTimer() {
        ctx.playerPanel.stopTimer();
    }

    /**
     * Flips the board by swapping every piece with its point-mirrored counterpart.
     */
    public synchronized void setTurn(int turn) {
        // A repeated request for the current orientation does nothing, so calling setTurn twice
        // with the same value does not flip the board back.
        if (this.turn == turn)
            return;
        this.turn = turn;
        // Rows 0 to 4 are each paired with their mirror in rows 5 to 9, so each pair is swapped
        // once. Cells whose startLayout code is non-empty give 16 pairs, 32 tokens in all.
        for (int row = 0; row < 5; row++)
            for (int col = 0; col < 9; col++) {
                if (startLayout[row][col] == 7) continue;
                BoardToken token = _tokens[row][col], mirror = _tokens[9 - row][8 - col];
                _tokens[row][col] = mirror;
                _tokens[9 - row][8 - col] = token;
                // Each token's stored cell is updated to its new position and then saved, so later
                // restores use the flipped position.
                token.setCell(9 - row, 8 - col);
                mirror.setCell(row, col);
                token.saveCell();
                mirror.saveCell();
                // Maps side 1 to 2 and 2 to 1.
                token.side = 3 - token.side;
                mirror.side = 3 - mirror.side;
                // When both tokens of a pair have pieceType 0, their kings entries are re-indexed
                // under the new side.
                if (token.pieceType == 0 && mirror.pieceType == 0) {
                    kings[token.side] = token;
                    kings[mirror.side] = mirror;
                }
            }
    }

    public void startRightTurn() {
        ctx.playerPanel.startRightTurn();
    }

    public void showMessage(String message) {
        ctx.messagePanel.showStatus(message);
    }

    public void dispose() {
        // Tokens are disposed and the board image is removed before the instance is dropped. The
        // controller is told last.
        for (BoardToken token : tokenList)
            token.dispose();
        boardImage.clear();
        boardImage.remove();
        inst = null;
        controller.onDispose();
    }

    public void enableDrawButtons() {
        ctx.messagePanel.enableDrawButtons();
    }

    public void animateMove(Move from, Move to, boolean isOpponentMove, boolean animate) {
        controller.tryMove(from, to, isOpponentMove, animate);
    }

    public int getPhase() {
        return ctx.getPhase();
    }

    public float[][] getCapturePositions() {
        return ctx.getCapturePositions();
    }

    public String getLeftPlayerName() {
        return ctx.playerPanel.getLeftPlayer().getName();
    }

    public int getSideToMove() {
        return controller.getTurn();
    }

    /**
     * Running actions are cleared before the indicators are hidden, so no pending animation keeps
     * changing them.
     */
    public void hideCheckIndicators() {
        checkMate.clearActions();
        check.clearActions();
        checkMate.setVisible(false);
        check.setVisible(false);
    }

    public void clearStatus() {
        ctx.messagePanel.clearStatus();
    }

    public void hidePanels() {
        ctx.messagePanel.slideOutPanel();
        ctx.playerPanel.hidePanels();
    }

    public void createPieces() {
        // The array is indexed by side (1 or 2); index 0 is never used.
        String[] sides = new String[]{"", "r", "b"};
        String prefix = ctx.getResourceDir();
        // When waiting for the host, the texture folder is the board resolution folder instead of
        // the resource folder.
        if (ctx.isWaitingForHost()) prefix = ctx.getBoardResolution() + File.separator;
        //create chessmen and put them in cellsByName
        int side = 1;
        for (int row = 0; row < 10; row++) {
            // Rows 0 to 5 get side 1 and rows 6 to 9 get side 2. For example, row 0 col 0 holds
            // code 3 for side 1, and its image name is "" + "r" + 'r'.
            if (row > 5) side = 2;
            for (int col = 0; col < 9; col++) {
                int code = startLayout[row][col];
                if (code != 7) {
                    BoardToken token = new BoardToken(row, col, side, code, ctx.getMoveDuration());
                    token.setImageName(this.prefix + sides[side] + pieceLetters.charAt(code));
                    token.setPrefix(prefix);
                    token.setEnlarged(ctx.isScaled());
                    token.setReduced(ctx.isWaitingForHost());
                    token.setForceLarge(ctx.isReadyToPlay());
                    token.setOverlay(selectImage);
                    token.load();
                    tokenList.add(token);
                    cellsByName.put(token.getName(), token);
                    _tokens[row][col] = token;
                    // Only the two pieces with code 0 are recorded, one under each side.
                    if (token.pieceType == 0)
                        kings[token.side] = token;
                }
            }
        }
        // A new board always starts in the redTurn orientation, so a following setTurn(redTurn) does
        // nothing.
        this.turn = BoardView.redTurn;
    }

    public boolean isObserving() {
        return ctx.isObserving();
    }

    public void onPacket(GameData packet) {

    }
    public synchronized void rebuildGrid() {
        // The grid is emptied first, so any cell without a token afterwards stays null.
        for (int row = 0; row < 10; row++)
            for (int col = 0; col < 9; col++)
                _tokens[row][col] = null;
        for (BoardToken token : tokenList) {
            // restore runs before row and col are read, so each token lands in the cell that
            // restore leaves it in.
            token.restore();
            _tokens[token.row][token.col] = token;
        }
        // Marker pools are reset rather than recreated, then the controller's own state is reset.
        UiFactory.clearMarkers(pointImages, blinkImages);

        controller.reset();
    }

    public void stopCircles() {
        ctx.playerPanel.stopCircles();
    }

    /**
     * Indexed by side, 1 or 2, so slot 0 stays unused. Because it is static, it is shared with any
     * later instance.
     */
    public static BoardToken[] kings = new BoardToken[3];

    public void sendCommand(int action, int type) {
        ctx.sendCommand(action, type);
    }

    public boolean addMove(Move from, Move to, boolean capture) {
        return ctx.addMove(from, to, capture);
    }

    public void setBlueTurn() {
        if (turn == blueTurn) return;
        setTurn(blueTurn);
    }

    public void setRedTurn() {
        if (turn == redTurn) return;
        setTurn(redTurn);
    }

    public void setPhase(int phase) {
        ctx.setPhase(phase);
    }

    public void selectTurn(int turn) {
        // Any value other than blueTurn selects the red orientation.
        if (turn == blueTurn)
            setBlueTurn();
        else
            setRedTurn();
        // The controller receives the raw value, even when it is neither redTurn nor blueTurn.
        controller.setTurn(turn);
    }

    public void addActors(Stage scene) {
        // The board image and every token share controller as their listener, so touches on either reach
        // the same controller.
        boardImage.addListener(controller);
        // Actors draw in the order they are added, so the check indicators, added last, appear
        // above the pieces and markers. The banner is only added when ctx reports that it is
        // ready.
        if (ctx.isReady())
            scene.addActor(banner);
        scene.addActor(boardImage);
        scene.addActor(selectImage);
        scene.addActor(smallFocusImage);
        scene.addActor(focusImage);
        for (BoardToken token : tokenList) {
            token.addListener(controller);
            token.addTo(scene);
        }
        scene.addActor(blinkCapture);
        for (ImageSlot slot : pointImages)
            slot.addTo(scene);
        for (ImageSlot slot : blinkImages)
            slot.addTo(scene);
        scene.addActor(check);
        scene.addActor(checkMate);
    }

    public void showCheck() {
        UiFactory.showIndicator(check, false, ctx.getIndicatorZoom(), ctx.getScale());
    }
}
