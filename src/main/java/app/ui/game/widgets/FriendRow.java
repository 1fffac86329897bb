/*
 * Holds the labels for one player's statistics row: rating, medal, wins, losses and draws, and in
 * some layouts a title, lives and an add-friend button. Three constructors give three layouts that
 * differ in font, alignment, placeholder text and which actors are created and added. A field that
 * a constructor does not create stays null, so its getter returns null for that layout. setVisible
 * toggles only the five labels that all constructors share.
 */
package app.ui.game.widgets;

import app.auth.AuthScreen;
import app.auth.LobbyScreen;
import app.ui.UiFactory;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

public class FriendRow extends Group {
    private Label eloLabel;
    private Label medalLabel;
    private Label winsLabel;
    private Label lossesLabel;
    private Label drawsLabel;
    private Label usernameLabel;
    private Label titleLabel;
    private Label livesLabel;
    private TextButton addFriendButton;

    /**
     * Five right-aligned placeholder labels in the small font. titleLabel,
     * livesLabel, usernameLabel and addFriendButton stay null with this constructor.
     */
    public FriendRow(LobbyScreen lobbyScreen) {
        eloLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), Align.right);
        medalLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), Align.right);
        winsLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), Align.right);
        lossesLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), Align.right);
        drawsLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), Align.right);
        addActor(eloLabel);
        addActor(medalLabel);
        addActor(winsLabel);
        addActor(lossesLabel);
        addActor(drawsLabel);
    }

    /**
     * Large-font layout in which the title and every stat label share the given alignment and
     * start empty. usernameLabel is created from the bundle's placeholder text but is not added as
     * a child here, and addFriendButton stays null.
     */
    public FriendRow(LobbyScreen lobbyScreen, int align) {
        usernameLabel = UiFactory.createLabel(lobbyScreen.bundle.get("temp_username"),
                lobbyScreen.getFont(), Align.left);
        titleLabel = UiFactory.createColoredLabel(AuthScreen.ACCENT_COLOR, "",
                lobbyScreen.getFont());
        titleLabel.setAlignment(align);
        // Wrapping only takes effect once the label has been given a width.
        titleLabel.setWrap(true);
        eloLabel = UiFactory.createLabel("", lobbyScreen.getFont(), align);
        medalLabel = UiFactory.createLabel("", lobbyScreen.getFont(), align);
        winsLabel = UiFactory.createLabel("", lobbyScreen.getFont(), align);
        lossesLabel = UiFactory.createLabel("", lobbyScreen.getFont(), align);
        drawsLabel = UiFactory.createLabel("", lobbyScreen.getFont(), align);
        livesLabel = UiFactory.createLabel("", lobbyScreen.getFont(), align);

        addActor(titleLabel);
        addActor(eloLabel);
        addActor(medalLabel);
        addActor(winsLabel);
        addActor(lossesLabel);
        addActor(drawsLabel);
        addActor(livesLabel);
    }

    /**
     * Small-font layout with "-" placeholders and an add-friend button whose listener the caller
     * supplies. titleLabel is created and configured but is not added as a child in this
     * constructor, and usernameLabel stays null.
     */
    public FriendRow(LobbyScreen lobbyScreen, EventListener buttonClickListener, int titleAlign, int labelAlign) {
        titleLabel = UiFactory.createColoredLabel(AuthScreen.ACCENT_COLOR, "", lobbyScreen.getFont());
        titleLabel.setWrap(true);
        titleLabel.setAlignment(titleAlign);
        eloLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), labelAlign);
        medalLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), labelAlign);
        winsLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), labelAlign);
        lossesLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), labelAlign);
        drawsLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), labelAlign);
        livesLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), labelAlign);
        // Both button states use the same texture, userTextures[3], and the text uses the auth
        // screen's font rather than the lobby's.
        addFriendButton = UiFactory.createTextButton(lobbyScreen.bundle.get("add_friend"),
                lobbyScreen.userTextures[3],
                lobbyScreen.userTextures[3], lobbyScreen.authScreen.getFont(),
                AuthScreen.HIGHLIGHT_COLOR);
        addFriendButton.addListener(buttonClickListener);

        // Children are drawn in the order they are added, so the button is drawn last, on top of
        // the labels.
        addActor(eloLabel);
        addActor(medalLabel);
        addActor(winsLabel);
        addActor(lossesLabel);
        addActor(drawsLabel);
        addActor(livesLabel);
        addActor(addFriendButton);
    }

    public TextButton getAddFriendButton() {
        return addFriendButton;
    }

    public Label getDrawsLabel() {
        return drawsLabel;
    }

    public Label getEloLabel() {
        return eloLabel;
    }

    public Label getMedalLabel() {
        return medalLabel;
    }

    public Label getLivesLabel() {
        return livesLabel;
    }

    public Label getLossesLabel() {
        return lossesLabel;
    }

    public Label getTitleLabel() {
        return titleLabel;
    }

    public Label getUsernameLabel() {
        return usernameLabel;
    }

    public Label getWinsLabel() {
        return winsLabel;
    }

    /**
     * Toggles only the five labels every constructor creates. Title, lives, username and button
     * keep their state, and super is not called.
     */
    @Override
    public void setVisible(boolean active) {
        eloLabel.setVisible(active);
        medalLabel.setVisible(active);
        winsLabel.setVisible(active);
        lossesLabel.setVisible(active);
        drawsLabel.setVisible(active);
    }
}
