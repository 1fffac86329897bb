package app.auth;

import com.badlogic.gdx.Screen;

import app.chess.GameData;

/**
 * Receives server packets and status messages for a lobby screen.
 */
public interface LobbyListener extends Screen {

    void onError(Exception error, boolean silent);

    /**
     * Receives every decoded server packet; dispatch is by gameType, then subType.
     */
    void onPacket(GameData packet);

    void showToast(String msg);
}
