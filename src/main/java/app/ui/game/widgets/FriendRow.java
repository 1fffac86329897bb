package app.ui.game.widgets;

import app.auth.AuthScreen;
import app.auth.LobbyScreen;
import app.ui.UiFactory;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class FriendRow extends Group {
    private Label nameLabel;
    private Label levelLabel;
    private Label scoreLabel;
    private Label rankLabel;
    private Label statusLabel;
    private Label usernameLabel;
    private Label titleLabel;
    private Label detailLabel;
    private TextButton addFriendButton;

    /**
     * Five placeholder labels in the small font. 16 is libGDX's right-align value. titleLabel,
     * detailLabel, usernameLabel and addFriendButton stay null with this constructor.
     */
    public FriendRow(LobbyScreen screen) {
        nameLabel = UiFactory.createLabel("-", screen.getSmallFont(), 16);
        levelLabel = UiFactory.createLabel("-", screen.getSmallFont(), 16);
        scoreLabel = UiFactory.createLabel("-", screen.getSmallFont(), 16);
        rankLabel = UiFactory.createLabel("-", screen.getSmallFont(), 16);
        statusLabel = UiFactory.createLabel("-", screen.getSmallFont(), 16);
        addActor(nameLabel);
        addActor(levelLabel);
        addActor(scoreLabel);
        addActor(rankLabel);
        addActor(statusLabel);
    }

    /**
     * The title wraps and every label uses the caller's alignment. usernameLabel is built here,
     * but its getter returns null for the other two constructors.
     */
    public FriendRow(LobbyScreen friendsScreen, int align) {
        usernameLabel = UiFactory.createLabel(friendsScreen.bundle.get("temp_username"),
                friendsScreen.getFont(), 8);
        titleLabel = UiFactory.createColoredLabel(AuthScreen.ACCENT_COLOR, "",
                friendsScreen.getFont());
        titleLabel.setAlignment(align);
        titleLabel.setWrap(true);
        nameLabel = UiFactory.createLabel("", friendsScreen.getFont(), align);
        levelLabel = UiFactory.createLabel("", friendsScreen.getFont(), align);
        scoreLabel = UiFactory.createLabel("", friendsScreen.getFont(), align);
        rankLabel = UiFactory.createLabel("", friendsScreen.getFont(), align);
        statusLabel = UiFactory.createLabel("", friendsScreen.getFont(), align);
        detailLabel = UiFactory.createLabel("", friendsScreen.getFont(), align);

        addActor(titleLabel);
        addActor(nameLabel);
        addActor(levelLabel);
        addActor(scoreLabel);
        addActor(rankLabel);
        addActor(statusLabel);
        addActor(detailLabel);
    }

    /**
     * Only this constructor creates addFriendButton, so getAddFriendButton() returns null
     * otherwise. The same texture is passed for both button states, so pressing shows no change.
     */
    public FriendRow(LobbyScreen friendsScreen, EventListener buttonClickListener, int titleAlign, int labelAlign) {
        titleLabel = UiFactory.createColoredLabel(AuthScreen.ACCENT_COLOR, "", friendsScreen.getFont());
        titleLabel.setWrap(true);
        titleLabel.setAlignment(titleAlign);
        nameLabel = UiFactory.createLabel("-", friendsScreen.getSmallFont(), labelAlign);
        levelLabel = UiFactory.createLabel("-", friendsScreen.getSmallFont(), labelAlign);
        scoreLabel = UiFactory.createLabel("-", friendsScreen.getSmallFont(), labelAlign);
        rankLabel = UiFactory.createLabel("-", friendsScreen.getSmallFont(), labelAlign);
        statusLabel = UiFactory.createLabel("-", friendsScreen.getSmallFont(), labelAlign);
        detailLabel = UiFactory.createLabel("-", friendsScreen.getSmallFont(), labelAlign);
        addFriendButton = UiFactory.createTextButton(friendsScreen.bundle.get("add_friend"),
                friendsScreen.userTextures[3],
                friendsScreen.userTextures[3], friendsScreen.resources.getFontTitle(),
                AuthScreen.HIGHLIGHT_COLOR);
        addFriendButton.addListener(buttonClickListener);

        addActor(nameLabel);
        addActor(levelLabel);
        addActor(scoreLabel);
        addActor(rankLabel);
        addActor(statusLabel);
        addActor(detailLabel);
        addActor(addFriendButton);
    }

    public TextButton getAddFriendButton() {
        return addFriendButton;
    }

    public Label getStatusLabel() {
        return statusLabel;
    }

    public Label getNameLabel() {
        return nameLabel;
    }

    public Label getLevelLabel() {
        return levelLabel;
    }

    public Label getDetailLabel() {
        return detailLabel;
    }

    public Label getRankLabel() {
        return rankLabel;
    }

    public Label getTitleLabel() {
        return titleLabel;
    }

    public Label getUsernameLabel() {
        return usernameLabel;
    }

    public Label getScoreLabel() {
        return scoreLabel;
    }

    /**
     * Toggles only the five labels every constructor creates. Title, detail, username and button
     * keep their state, and super is not called.
     */
    @Override
    public void setVisible(boolean active) {
        nameLabel.setVisible(active);
        levelLabel.setVisible(active);
        scoreLabel.setVisible(active);
        rankLabel.setVisible(active);
        statusLabel.setVisible(active);
    }
}
