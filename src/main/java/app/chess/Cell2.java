package app.chess;

/**
 * Stored as row|col|value|selected, each followed by '|'. readFields must use the same order as
 * appendTo.
 */
public class Cell2 {
    private int col;
    private int row;
    private boolean selected = false;
    private int value;

    public Cell2() {
    }

    public Cell2(int row, int col, int value, boolean selected) {
        this.row = row;
        this.col = col;
        this.value = value;
        this.selected = selected;
    }

    public Cell2(int row, int col, int value) {
        this.row = row;
        this.col = col;
        this.value = value;
    }

    /**
     * Reads parts[start] through parts[start + 3].
     */
    public void readFields(String[] parts, int start) {
        int colIndex = start + 1;
        this.row = GameData.parseIntOrZero(parts[start]);
        int valueIndex = colIndex + 1;
        this.col = GameData.parseIntOrZero(parts[colIndex]);
        int selectedIndex = valueIndex + 1;
        this.value = GameData.parseIntOrZero(parts[valueIndex]);
        // appendTo writes the boolean as "true" or "false". Only the exact text "true" reads back
        // as selected; any other text, including null, gives false.
        this.selected = "true".equals(parts[selectedIndex]);
    }

    public int getValue() {
        return this.value;
    }

    public int getCol() {
        return this.col;
    }

    public int getRow() {
        return this.row;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void appendTo(StringBuilder sb) {
        sb.append(this.row);
        sb.append("|");
        sb.append(this.col);
        sb.append("|");
        sb.append(this.value);
        sb.append("|");
        sb.append(this.selected);
        sb.append("|");
    }
}
