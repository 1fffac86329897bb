/*
 * Builds one invite-list row: a name button, invite and cancel buttons, a "-"/"+" toggle and a
 * centred status label, with each button wired to a listener the caller supplies. The methods move
 * the row between states. showButtons reveals it, collapse and expand flip the toggle text and
 * lock or unlock name and invite, showCancel and hideCancel decide which of invite or cancel is
 * usable, and reset returns everything to hidden defaults.
 */
package app.ui.game.widgets;

import app.auth.LobbyScreen;
import app.ui.UiFactory;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

public class InviteButtons extends Group {
    private TextButton nameButton;
    private TextButton inviteButton;
    private TextButton cancelButton;
    private TextButton toggleButton;
    private Label statusLabel;

    public InviteButtons(LobbyScreen lobbyScreen, EventListener nameListener,
                         EventListener inviteListener, EventListener cancelListener,
                         EventListener toggleListener) {
        nameButton = new TextButton("", lobbyScreen.secondaryStyle);
        // Names line up at the left edge.
        nameButton.getLabel().setAlignment(Align.left);
        inviteButton = new TextButton(lobbyScreen.bundle.get("invite"), lobbyScreen.accentStyle);
        cancelButton = new TextButton(lobbyScreen.bundle.get("cancel"), lobbyScreen.accentStyle);
        // "-" is the expanded marker; collapse switches it to "+".
        toggleButton = new TextButton("-", lobbyScreen.dimStyle);
        statusLabel = UiFactory.createLabel("", lobbyScreen.getSmallFont(), Align.center);
        nameButton.addListener(nameListener);
        inviteButton.addListener(inviteListener);
        cancelButton.addListener(cancelListener);
        toggleButton.addListener(toggleListener);

        addActor(nameButton);
        addActor(statusLabel);
        addActor(inviteButton);
        addActor(cancelButton);
        addActor(toggleButton);
    }

    /**
     * Leaves the cancel button and the status label as they are.
     */
    public void showButtons() {
        nameButton.setVisible(true);
        inviteButton.setVisible(true);
        toggleButton.setVisible(true);
    }

    /**
     * Disables name and invite while collapsed. The toggle itself stays enabled.
     */
    public void collapse() {
        toggleButton.setText("+");
        inviteButton.setDisabled(true);
        nameButton.setDisabled(true);
    }

    public void expand() {
        toggleButton.setText("-");
        inviteButton.setDisabled(false);
        nameButton.setDisabled(false);
    }

    public TextButton getCancelButton() {
        return cancelButton;
    }

    public Label getStatusLabel() {
        return statusLabel;
    }

    public TextButton getInviteButton() {
        return inviteButton;
    }

    public TextButton getToggleButton() {
        return toggleButton;
    }

    public TextButton getNameButton() {
        return nameButton;
    }

    /**
     * Re-enables invite regardless of what collapse set.
     */
    public void hideCancel() {
        cancelButton.setVisible(false);
        inviteButton.setDisabled(false);
    }

    public void setNameText(String username) {
        nameButton.setText(username);
    }

    /**
     * Invite is disabled for as long as cancel is shown, so only one of the pair can be used.
     */
    public void showCancel() {
        cancelButton.setVisible(true);
        inviteButton.setDisabled(true);
    }

    /**
     * Restores the construction-time state: all four buttons are hidden and enabled, and the
     * toggle reads "-" and is unchecked. The status label's text and visibility are not touched.
     */
    public void reset() {
        nameButton.setVisible(false);
        nameButton.setDisabled(false);
        inviteButton.setVisible(false);
        inviteButton.setDisabled(false);
        cancelButton.setVisible(false);
        toggleButton.setVisible(false);
        toggleButton.setText("-");
        toggleButton.setChecked(false);
    }

    /**
     * The status label gets no name, and the group's own name stays unset because super is not
     * called.
     */
    @Override
    public void setName(String name) {
        nameButton.setName(name);
        inviteButton.setName(name);
        cancelButton.setName(name);
        toggleButton.setName(name);
    }
}
