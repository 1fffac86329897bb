package app.chess.ui;

import app.chess.Move;
import app.chess.MoveLog;
import app.chess.SoundEffects;
import app.ui.ChessEngine;
import app.ui.UiFactory;
import app.ui.match.BoardToken;
import app.ui.match.BoardView;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns touches into selections and moves. Sides are numbered 1 and 2; turn starts at 1, and
 * humanSide is always 1.
 */
public class BoardController extends InputListener {
    private final Map<String, BoardToken> cellsByName;
    /**
     * Indexed by side number, so slot 0 stays empty. Each slot holds the last token captured under
     * that index.
     */
    private final BoardToken[] lastCaptured;
    private final int humanSide;
    private final List<MoveLog> moveLog;
    private final BoardView board;
    private final I18NBundle bundle;
    private final Image smallFocusImage;
    private final Image focusImage;
    private final Image captureImage;
    private final BoardToken[][] cells;
    private SoundEffects sounds;
    private BoardToken clickedCell;
    private BoardToken selectedCell;
    private float[][] capturePositions;
    private int turn;

    public BoardController(BoardState state) {
        this.cellsByName = state.getCellsByName();
        this.board = state.getBoard();
        this.cells = state.getBoardCells();
        this.smallFocusImage = state.getSmallFocusImage();
        this.focusImage = state.getFocusImage();
        this.captureImage = state.getCaptureImage();
        this.bundle = state.getBundle();
        this.sounds = state.getSounds();
        this.capturePositions = state.getCapturePositions();
        this.moveLog = new ArrayList<>();
        this.turn = 1;
        this.humanSide = 1;
        this.lastCaptured = new BoardToken[3];
    }

    /**
     * Returns true when the touch was handled. Nothing happens unless the board reports phase
     * 2 and the screen is not observing. An empty cell moves the selected piece there.
     */
    private boolean selectCell(Move pos) {
        BoardToken clicked;
        board.hidePanels();
        if (board.getPhase() == 2 && !board.isObserving()) {

            clickedCell = cells[pos.row][pos.col];
            if ((clicked = clickedCell) == null) {
                if (selectedCell != null) {
                    if (!validateAndMove(new Move(selectedCell.row, selectedCell.col, selectedCell.pieceType),
                            new Move(pos.row, pos.col, selectedCell.pieceType),
                            false))
                        return false;
                }
            } else {
                // side is compared with turn below. Tapping the
                // selected token again deselects it; a token of another side is a capture
                // attempt.
                if (selectedCell != null && (selectedCell == clicked || selectedCell.side != clicked.side)) {
                    if (selectedCell == clicked) {
                        selectedCell.hideOverlay();
                        UiFactory.clearMarkers(this.board.pointImages, this.board.blinkImages);
                        selectedCell = null;
                    } else if (!validateAndMove(new Move(selectedCell.row, selectedCell.col, selectedCell.pieceType),
                            new Move(clicked.row, clicked.col, clicked.pieceType),
                            false)) {
                        return false;
                    }
                } else if (clicked.side == turn) {
                    selectedCell = clicked;
                    selectedCell.alignOverlay();
                    // Old markers are cleared first so those of the previous selection do not stay
                    // on screen.
                    UiFactory.clearMarkers(board.pointImages, board.blinkImages);
                    int[][] moves = ChessEngine.getInstance().getMovesFrom(selectedCell.row, selectedCell.col);
                    UiFactory.showMarkers(moves, board.pointImages, ChessEngine.getInstance().getMoveGrid(),
                            board.blinkImages);
                } else
                    return false;
            }
            return true;
        } else
            return false;
    }

    /**
     * Returns null unless pointer is -1, and the caller then uses the token's own row and col. The
     * result is the index of the nearest grid line: with margin 10 and cellSize 50, x 140 gives
     * rem 30, adjX 160, col 3.
     */
    private Move screenToCell(float screenX, float screenY, int pointer) {
        if (pointer != -1)
            return null;
        int row, col;
        // offset of the touch inside its cell, snapped to the nearer cell edge
        float remX = (int) (screenX - BoardView.boardMargin) % (int) BoardView.cellSize;
        float remY = (int) (screenY - BoardView.boardMargin) % (int) BoardView.cellSize;
        float adjX = screenX - remX + (remX < BoardView.cellSize / 2 ? 0 : (int) BoardView.cellSize);
        float adjY = screenY - remY + (remY < BoardView.cellSize / 2 ? 0 : (int) BoardView.cellSize);
        col = (int) ((adjX - BoardView.boardMargin) / BoardView.cellSize);
        row = (int) ((adjY - BoardView.boardMargin) / BoardView.cellSize);
        return new Move(row, col);
    }

    /**
     * tryMove flips turn before calling this, so turn here is the side to move next. The captured
     * token is filed under that index in lastCaptured and capturePositions.
     */
    private boolean applyMove(Move from, Move to, boolean isOpponentMove, boolean animate) {
        BoardToken captured = cells[to.row][to.col];
        cells[to.row][to.col] = cells[from.row][from.col];
        cells[from.row][from.col] = null;
        cells[to.row][to.col].hideOverlay();

        // Centres smallFocusImage over the moved token, whose image still stands on the origin square.
        final int dx = (int) ((cells[to.row][to.col].getX() - (smallFocusImage.getWidth() - cells[to.row][to.col].getWidth()) / 2f));
        final int dy = (int) ((cells[to.row][to.col].getY() - (smallFocusImage.getHeight() - cells[to.row][to.col].getWidth()) / 2f));
        smallFocusImage.setPosition(dx, dy);
        smallFocusImage.setVisible(true);
        if (animate) {
            cells[to.row][to.col].moveAndReveal(to.row, to.col, focusImage);
        } else
            cells[to.row][to.col].setCell(to.row, to.col);
        String capturedName = null;
        if (captured != null) {
            capturedName = captured.getName();
            sounds.playCapture(animate);
            captured.animateTo(capturePositions[turn], animate);
            // Only the latest captured token per index stays visible.
            if (lastCaptured[turn] != null)
                lastCaptured[turn].getImage().setVisible(false);
            lastCaptured[turn] = captured;
        } else {
            sounds.playPieceMove(animate);
        }

        moveLog.add(new MoveLog(from, to, capturedName));
        UiFactory.clearMarkers(board.pointImages, board.blinkImages);
        selectedCell = null;
        return true;
    }

    private void clearCaptured() {
        lastCaptured[1] = null;
        lastCaptured[2] = null;
    }

    public void onDispose() {
    }

    /**
     * isOpponentMove marks a move by the other side. It is taken only while turn is opponentTurn, and
     * both squares are mirrored with opposite() first. Any exception shows the error message and
     * returns the current value of valid.
     */
    public boolean tryMove(Move from, Move to, boolean isOpponentMove, boolean animate) {
        boolean valid = false;
        try {
            int opponentTurn = 3 - humanSide;

            if (isOpponentMove && turn != opponentTurn)
                return false;

            if (isOpponentMove) {
                from = from.opposite();
                to = to.opposite();
                board.enableDrawButtons();
            }

            valid = ChessEngine.getInstance().isValidMove(from.row, from.col, to.row, to.col);
            if (!valid)
                return false;

            ChessEngine.getInstance().makeMove(from.row, from.col, to.row, to.col);
            captureImage.setVisible(false);
            board.hideCheckIndicators();
            // Runs before turn flips, so turn is the side that just moved: 1 shows "win", 2 shows
            // "lose".
            if (ChessEngine.getInstance().isWin(from, to)) {
                if (animate)
                    sounds.playCheck();

                board.showCheckMate();
                board.setPhase(1);
                board.stopTimer();

                if (turn == 1) {
                    board.showMessage(Move.resultText("win", board.getLeftPlayerName()));
                    board.sendCommand(1, 9);
                } else if (turn == 2) {
                    board.showMessage(Move.resultText("lose", board.getLeftPlayerName()));
                    board.sendCommand(2, 9);
                }

            } else if (ChessEngine.getInstance().isCheck(from, to)) {
                board.showCheck();

                if (animate)
                    sounds.playCheck();

                // kings[3 - turn] is the king of the side that did not move, because turn has not
                // flipped yet.
                captureImage.setPosition(
                        BoardView.kings[3 - turn].getScreenX() - captureImage.getWidth() / 2f,
                        BoardView.kings[3 - turn].getScreenY() - captureImage.getHeight() / 2f);
                captureImage.setVisible(true);

            }

            // sides are numbered 1 and 2
            turn = 3 - turn;
            // The flip must come before applyMove, which indexes lastCaptured and capturePositions by turn.
            valid = applyMove(from, to, isOpponentMove, animate);
        } catch (Exception e) {
            board.showMessage(Move.messageText("error"));
        }
        return valid;
    }

    public int getTurn() {
        return turn;
    }

    /**
     * Checks run in this order: engine validity, king exposure, repetition. Each rejection plays a
     * warning. The right turn is started and the status cleared only after tryMove succeeds.
     */
    public boolean validateAndMove(Move from, Move to, boolean isOpponentMove) {
        boolean valid = false;
        try {
            valid = ChessEngine.getInstance().isValidMove(from.row, from.col, to.row, to.col);

            if (!valid) {
                sounds.playWarning();
                return false;
            }
            if (ChessEngine.getInstance().isKingCapturable(from.row, from.col, to.row, to.col)) {
                board.showMessage(Move.messageText("make_king_die"));
                sounds.playWarning();
                return false;
            }
            if (ChessEngine.getInstance().isRepeatingMove(from, to)) {
                board.showMessage(Move.messageText("move_loop"));
                sounds.playWarning();
                return false;
            }

            // clickedCell is non-null when the touch landed on a token, which on this path means a
            // capture.
            board.addMove(from, to, clickedCell != null);
            valid = tryMove(from, to, false, true);
            if (!valid)
                return false;

            board.startRightTurn();
            board.clearStatus();
        } catch (Exception e) {
            board.showMessage(Move.messageText("error"));
        }
        return valid;
    }

    /**
     * turn is left unchanged; setTurn sets it.
     */
    public void reset() {
        captureImage.setVisible(false);
        board.hideCheckIndicators();
        smallFocusImage.setVisible(false);
        focusImage.setVisible(false);
        clickedCell = null;
        selectedCell = null;
        ChessEngine.getInstance().clear();
        moveLog.clear();
        board.stopCircles();
        clearCaptured();
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    /**
     * Handled only while turn equals humanSide. The name from getListenerActor() must be numeric: it is
     * looked up in cellsByName and passed as pointer, so only -1 makes screenToCell use the touch
     * coordinates. A non-numeric name ends in the error message.
     */
    @Override
    public boolean touchDown(InputEvent event, float touchX, float touchY, int pointer, int button) {
        try {
            board.hidePanels();
            if (turn != humanSide)
                return false;

            String name = event.getListenerActor().getName();
            BoardToken targetToken = cellsByName.get(name);
            Move move = screenToCell(touchX, touchY, Integer.valueOf(name));
            if (move == null)
                move = new Move(targetToken.row, targetToken.col);
            return selectCell(move);
        } catch (Exception e) {
            board.showMessage(Move.messageText("error"));
            return false;
        }
    }

}
