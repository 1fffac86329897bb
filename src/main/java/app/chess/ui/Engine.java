package app.chess.ui;

/**
 * Contract for a game engine: data loading, restart, status, save path and clearing.
 */
public interface Engine {
	byte[] loadData(String name, int mode);
	public void restart();
	int getWinner();
	void refresh();
	String getStatus();
	String getSavePath();
	void clear();
}
