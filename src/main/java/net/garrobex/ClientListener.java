package net.garrobex;

import app.chess.GameData;

public interface ClientListener {
    void onError(Exception e, boolean reg);
    void onPacket(GameData gp);
}
