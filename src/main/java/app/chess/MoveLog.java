/*
 * A serializable record built from a move's start, end and captured piece name.
 */
package app.chess;

import java.io.Serializable;

public class MoveLog implements Serializable {
    public MoveLog(Move from, Move to, String capturedName) {
    }
}
