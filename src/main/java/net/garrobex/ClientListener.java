/*
 * Callbacks GameClient makes: onPacket runs on its dispatcher thread, and onError on failures.
 */
package net.garrobex;

import app.chess.GameData;

public interface ClientListener {
    void onError(Exception e, boolean silent);
    void onPacket(GameData packet);
}
