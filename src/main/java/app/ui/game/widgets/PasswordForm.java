/*
 * Creates the widgets of a credentials form: masked text fields, an update button, a show-password
 * toggle and a wrapped message label in the accent colour. One constructor builds the current,
 * confirm and new password fields. The other, which takes the same argument types in a different
 * order, builds a plain username field instead of the current-password field. The field that is
 * not built stays null, and resetForm and setPasswordMode check for that. None of the widgets is
 * added to this group as a child; they are reached through the getters.
 */
package app.ui.game.widgets;

import app.auth.AuthScreen;
import app.auth.LobbyScreen;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;

public class PasswordForm extends Group {
    private TextField passwordField;
    private TextField confirmField;
    private TextField newPasswordField;
    private TextButton updateButton;
    private ImageButton viewPasswordButton;
    private Label messageLabel;
    private TextField usernameField;

    public PasswordForm(LobbyScreen lobbyScreen, Image fieldBg, Image focusBg) {
        passwordField = UiFactory.createTextField("", lobbyScreen.getFont(),
                fieldBg.getDrawable(), focusBg.getDrawable());
        // Each field accepts at most 16 characters.
        passwordField.setMaxLength(16);
        // Masking needs both the mask character and password mode.
        passwordField.setPasswordCharacter('*');
        passwordField.setPasswordMode(true);
        // The names "1" to "3" are shared by both constructors, so "1" names the current-password
        // field here and the username field in the other constructor.
        passwordField.setName("1");

        confirmField = UiFactory.createTextField("", lobbyScreen.getFont(), fieldBg.getDrawable(),
                focusBg.getDrawable());
        confirmField.setMaxLength(16);
        confirmField.setPasswordCharacter('*');
        confirmField.setPasswordMode(true);
        confirmField.setName("2");

        newPasswordField = UiFactory.createTextField("", lobbyScreen.getFont(), fieldBg.getDrawable(),
                focusBg.getDrawable());
        newPasswordField.setMaxLength(16);
        newPasswordField.setPasswordCharacter('*');
        newPasswordField.setPasswordMode(true);
        newPasswordField.setName("3");

        // userTextures[3] and userTextures[4] give the button's two textures.
        updateButton = UiFactory.createTextButton(lobbyScreen.bundle.get("update"),
                lobbyScreen.userTextures[3],
                lobbyScreen.userTextures[4], lobbyScreen.getFont(),
                AuthScreen.ACCENT_COLOR);

        viewPasswordButton = UiFactory.createImageButton(
                TextureCache.getInstance().getTexture("view_pass_up"),
                TextureCache.getInstance().getTexture("view_pass_up"),
                TextureCache.getInstance().getTexture("view_pass_down"), true);

        messageLabel = UiFactory.createLabel("", lobbyScreen.getSmallFont(), Align.left);
        messageLabel.setWrap(true);
        messageLabel.setColor(AuthScreen.ACCENT_COLOR);
    }

    /**
     * The argument order is the only thing that separates this constructor from the one above.
     * passwordField stays null, and the username field is not masked.
     */
    public PasswordForm(Image fieldBg, Image focusBg, LobbyScreen lobbyScreen) {
        usernameField = UiFactory.createTextField("", lobbyScreen.getFont(), fieldBg.getDrawable(),
                focusBg.getDrawable());
        // Same 16-character limit as the password fields.
        usernameField.setMaxLength(16);
        usernameField.setName("1");

        confirmField = UiFactory.createTextField("", lobbyScreen.getFont(), fieldBg.getDrawable(),
                focusBg.getDrawable());
        confirmField.setMaxLength(16);
        confirmField.setPasswordCharacter('*');
        confirmField.setPasswordMode(true);
        confirmField.setName("2");

        newPasswordField = UiFactory.createTextField("", lobbyScreen.getFont(), fieldBg.getDrawable(),
                focusBg.getDrawable());
        newPasswordField.setMaxLength(16);
        newPasswordField.setPasswordCharacter('*');
        newPasswordField.setPasswordMode(true);
        newPasswordField.setName("3");

        updateButton = UiFactory.createTextButton(lobbyScreen.bundle.get("update"),
                lobbyScreen.userTextures[3],
                lobbyScreen.userTextures[4], lobbyScreen.getFont(),
                AuthScreen.ACCENT_COLOR);

        viewPasswordButton = UiFactory.createImageButton(
                TextureCache.getInstance().getTexture("view_pass_up"),
                TextureCache.getInstance().getTexture("view_pass_up"),
                TextureCache.getInstance().getTexture("view_pass_down"), true);

        messageLabel = UiFactory.createLabel("", lobbyScreen.getSmallFont(), Align.left);
        // The message starts as the bundle's "username_invalid" text formatted with 3 and 16. The
        // 16 matches the maxLength set on every field.
        messageLabel.setText(lobbyScreen.bundle.format("username_invalid", 3, 16));
        messageLabel.setWrap(true);
        messageLabel.setColor(AuthScreen.ACCENT_COLOR);
    }

    public TextField getNewPasswordField() {
        return newPasswordField;
    }

    public TextField getConfirmField() {
        return confirmField;
    }

    public TextField getUsernameField() {
        return usernameField;
    }

    public TextField getPasswordField() {
        return passwordField;
    }

    public Label getMessageLabel () {
        return messageLabel;
    }

    public TextButton getUpdateButton() {
        return updateButton;
    }

    public ImageButton getViewPasswordButton() {
        return viewPasswordButton;
    }

    /**
     * Shows the message, re-enables the update button and clears every field that exists. The null
     * checks let the same method serve both constructors.
     */
    public void resetForm(String message) {
        setMessage(message);
        updateButton.setDisabled(false);
        confirmField.setText("");
        newPasswordField.setText("");
        if (usernameField!=null) usernameField.setText("");
        if (passwordField!=null) passwordField.setText("");
    }

    public void setMessage(String message) {
        messageLabel.setText(message);
    }

    /**
     * Switches masking for the password fields only. The username field is never changed, so it
     * stays plain text.
     */
    public void setPasswordMode(boolean active) {
        if (passwordField!=null) passwordField.setPasswordMode(active);
        confirmField.setPasswordMode(active);
        newPasswordField.setPasswordMode(active);
    }
}
