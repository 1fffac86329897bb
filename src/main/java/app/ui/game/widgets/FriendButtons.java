/*
 * Builds one friend-list row of four text buttons, each wired to a listener the caller supplies
 * and styled from the lobby screen's shared styles and message bundle. show and hideAll switch the
 * buttons' visibility, and setName stamps one name on every button.
 */
package app.ui.game.widgets;

import app.auth.LobbyScreen;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

public class FriendButtons extends Group {
    private TextButton nameButton;
    private TextButton inviteButton;
    private TextButton cancelButton;
    private TextButton addFriendButton;

    public FriendButtons(LobbyScreen lobbyScreen, EventListener nameListener,
                         EventListener inviteListener, EventListener cancelListener,
                         EventListener addFriendListener) {
        // The name button starts with empty text and a left-aligned label.
        nameButton = new TextButton("", lobbyScreen.secondaryStyle);
        nameButton.getLabel().setAlignment(Align.left);
        nameButton.addListener(nameListener);
        inviteButton = new TextButton(lobbyScreen.bundle.get("invite"), lobbyScreen.accentStyle);
        inviteButton.addListener(inviteListener);
        cancelButton = new TextButton(lobbyScreen.bundle.get("cancel"), lobbyScreen.accentStyle);
        cancelButton.addListener(cancelListener);
        addFriendButton = new TextButton(lobbyScreen.bundle.get("add_friend"), lobbyScreen.plainStyle);
        addFriendButton.addListener(addFriendListener);

        addActor(nameButton);
        addActor(inviteButton);
        addActor(cancelButton);
        addActor(addFriendButton);
    }

    /**
     * Makes name, invite and add-friend visible and sets add-friend's disabled flag from the
     * argument. The cancel button's visibility is left as it was, so it keeps whatever hideAll or
     * a caller last set.
     */
    public void show(boolean disabled) {
        nameButton.setVisible(true);
        inviteButton.setVisible(true);
        addFriendButton.setVisible(true);
        addFriendButton.setDisabled(disabled);
    }

    public TextButton getAddFriendButton() {
        return addFriendButton;
    }

    public TextButton getCancelButton() {
        return cancelButton;
    }

    public TextButton getInviteButton() {
        return inviteButton;
    }

    public TextButton getNameButton() {
        return nameButton;
    }

    /**
     * Hides all four buttons, including cancel, which show does not bring back.
     */
    public void hideAll() {
        nameButton.setVisible(false);
        inviteButton.setVisible(false);
        cancelButton.setVisible(false);
        addFriendButton.setVisible(false);
    }

    /**
     * Copies the name onto each child button and not onto the group, since super is not called. An
     * event fired by any of the buttons therefore carries this name on its target actor.
     */
    @Override
    public void setName(String name) {
        nameButton.setName(name);
        inviteButton.setName(name);
        cancelButton.setName(name);
        addFriendButton.setName(name);
    }
}
