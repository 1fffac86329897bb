package app.auth;

import b.a.a.p;

import app.chess.GameData;

/**
 * Receives server packets and status messages for a lobby screen.
 */
public interface LobbyListener extends p {

    void onError(Exception error, boolean hasMessage);

    /**
     * Receives every decoded server packet; dispatch is by gameType, then height.
     */
    void onPacket(GameData gameData);

    void showToast(String msg);
}
