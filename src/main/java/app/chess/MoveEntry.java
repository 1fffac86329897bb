/*
 * Pairs a move number with a from and to Move, nine fields in GameData's text: the number, then
 * four fields for each Move by the offsets parse uses.
 */
package app.chess;

public class MoveEntry {
    private int moveNumber;
    public Move from;
    public Move to;

    public MoveEntry() {
    }

    public MoveEntry(Move from, Move to) {
        this.from = from;
        this.to = to;
    }

    public void parse(String[] arr, int start) {
        moveNumber = Integer.valueOf("0" + arr[start]);
        from = new Move();
        from.readFields(arr, ++start);
        to = new Move();
        to.readFields(arr, start + 4);
    }

    public void appendTo(StringBuilder sb) {
        sb.append(moveNumber);
        sb.append("|");
        // from and to must both be set, since both are dereferenced.
        from.appendTo(sb);
        to.appendTo(sb);
    }
}
