/*
 * Builds and drives the lobby's account tab: a stats table with a logout button, a checkbox that
 * folds a form area open or shut, and a second name button placed straight on the stage. The
 * constructor creates the widgets and places the name button. buildLayout must then run once the
 * lobby's root table has a width, because every column width comes from it. After that,
 * showPlayerInfo fills the labels and puts either the password form or the username form into
 * formTable, chosen by account type. The submit listeners check their form, send a GameData
 * request and disable their button until onPasswordResult, onUsernameResult or a failed send
 * enables it again.
 */
package app.ads.ui;

import app.auth.AuthScreen;
import app.auth.LobbyScreen;
import app.chess.GameData;
import app.chess.PlayerRecord;
import app.ui.game.widgets.FriendRow;
import app.ui.game.widgets.PasswordForm;
import app.ui.Prefs;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

/**
 * Account tab of the lobby. It shows the player's stats and logout button, plus a collapsible form
 * for changing the password (account type 2) or choosing a username (account type 1).
 */
public class AccountPanel {
    /**
     * Local coordinates of the last touch-down on the logout button or on any form field. The two
     * listeners share this pair and compare each release against it to tell a tap from a drag.
     */
    private float touchX, touchY;
    /**
     * Starts true and flips on each tap of either form's view button. Both forms are updated
     * together, so they always show the same mode.
     */
    private boolean passwordHidden = true;
    private final LobbyScreen lobby;
    /**
     * infoTable is the whole tab. formTable holds whichever section table showPlayerInfo adds, or
     * nothing for other account types.
     */
    private final Table infoTable, formTable;
    private final Table passwordTable, usernameTable;
    /**
     * Only its labels are used here; showPlayerInfo fills them and buildLayout places them in
     * infoTable.
     */
    private final FriendRow statsPanel;
    /**
     * Its password field holds the old password, its confirm field the new one, and its
     * new-password field the repeat of the new one.
     */
    private final PasswordForm passwordForm;
    /**
     * Its username field holds the wanted name, its confirm field the password, and its
     * new-password field the repeat of that password.
     */
    private final PasswordForm usernameForm;
    private final TextButton nameButton, logoutButton;
    private final I18NBundle strings;
    private final AuthScreen authScreen;
    private final CheckBox toggleBox;
    private final Stage stage;
    /**
     * Read once at construction. It sets the name button's y and the height of the bottom spacer
     * in buildLayout.
     */
    private final int screenHeight;
    /**
     * A release counts as a tap only within 10 units of the touch-down on each axis. For example,
     * down at (50,20) and up at (58,31) is rejected, because y moved by 11.
     */
    private float tapTolerance = 10f;
    /**
     * touchDown returns true so this listener also receives touchUp, where the tap is checked.
     */
    private InputListener logoutListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            touchX = x;
            touchY = y;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // A release too far from the touch-down point is a drag, not a tap
            if (x > touchX + tapTolerance || x < touchX - tapTolerance
                    || y > touchY + tapTolerance || y < touchY - tapTolerance) {
                return;
            }
            // A disabled logout button still receives this listener, so the user gets a notice
            // instead of a silent press. showPlayerInfo disables it for account type 1.
            if (logoutButton.isDisabled()) {
                lobby.showNotice(strings.get("can_not_logout"));
            } else {
                // Auto-login is turned off before leaving, so the next start does not log straight
                // back in.
                Prefs.getInstance().putBoolean("auto_login", false);
                logOut();
                authScreen.exitGame();
            }
        }
    };
    /**
     * Attached to all three text fields of both forms. Enter jumps the scroll on to the next
     * field, a touch-down hides the on-screen keyboard, and a tap shows it again and scrolls to
     * the touched field. After a drag the keyboard stays hidden.
     */
    private InputListener formKeyListener = new InputListener() {
        @Override
        public boolean keyUp(InputEvent event, int keycode) {
            if (keycode != Keys.ENTER) {
                return false;
            }
            // The field's actor name selects the scroll position
            // Enter scrolls to the position a tap on the next field would use, wrapping around:
            // "1" goes to 0.79 (field 2), "2" to 0.89 (field 3), and "3" back to 0.69 (field 1).
            switch (event.getListenerActor().getName()) {
                case "1":
                    lobby.contentPane.setScrollPercentY(0.78999996f);
                    break;
                case "2":
                    lobby.contentPane.setScrollPercentY(0.89f);
                    break;
                case "3":
                    lobby.contentPane.setScrollPercentY(0.69f);
                    break;
            }
            // The default keyUp returns false, so the Enter key is not reported as handled.
            return super.keyUp(event, keycode);
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            touchX = x;
            touchY = y;
            Gdx.input.setOnscreenKeyboardVisible(false);
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            try {
                if (x > touchX + tapTolerance || x < touchX - tapTolerance
                        || y > touchY + tapTolerance || y < touchY - tapTolerance) {
                    return;
                }
                Gdx.input.setOnscreenKeyboardVisible(true);
                // The field's name is read as its position. Name "2" gives 0.59 + 0.2 = 0.79. If
                // the name does not parse, the catch below skips the scroll, but the keyboard has
                // already been shown.
                int pos = Integer.parseInt(event.getListenerActor().getName());
                lobby.contentPane.setScrollPercentY(0.59f + pos * 0.1f);
            } catch (Exception err) {
            }
        }
    };
    /**
     * Attached in buildLayout to the label that shows the player's name. A tap checks the box and
     * opens the form area, whichever section table formTable holds.
     */
    private InputListener showFormListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // 0.59 is the scroll the form code treats as the top of the form. The per-field
            // positions are counted from it as 0.59 + position × 0.1.
            lobby.contentPane.setScrollPercentY(0.59f);
            toggleBox.setChecked(true);
            formTable.setVisible(true);
        }
    };
    private InputListener togglePasswordListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            passwordHidden = !passwordHidden;
            // Both forms follow the one flag, so tapping the view button in either section also
            // changes the other section.
            AccountPanel.this.passwordForm.setPasswordMode(passwordHidden);
            usernameForm.setPasswordMode(passwordHidden);
        }
    };
    /**
     * touchDown returns the check result. When it returns false, touchUp is not delivered, so the
     * request goes out only when the button is enabled and validateUsernameForm passes.
     */
    private InputListener usernameSubmitListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            lobby.contentPane.setScrollPercentY(0.59f);
            if (!usernameForm.getUpdateButton().isDisabled()) {
                // validateUsernameForm also rewrites the username field in trimmed lowercase form,
                // so touchUp below sends that form of the name.
                return validateUsernameForm();
            } else {
                return false;
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            usernameForm.setMessage(strings.get("processing"));
            // The button is disabled before sending, so further taps fail in touchDown until
            // onUsernameResult or a failed send enables it again.
            usernameForm.getUpdateButton().setDisabled(true);
            // The two submit listeners build the same request type and differ in subType: 10 here,
            // 11 for the password change.
            GameData request = new GameData(11);
            request.subType = 10;
            // The new values are written into whatever object getPlayer returns, and that object
            // is sent as the request's player.
            request.player = lobby.app.getPlayer();
            // New username goes in newName and the password in password. The password form instead
            // puts the new password in password and the old one in oldPassword.
            request.player.setNewName(usernameForm.getUsernameField().getText());
            request.player.setPassword(usernameForm.getConfirmField().getText());
            // The device id and the saved device token go with every account change request.
            request.player.setDevice(TextureCache.getInstance().getDeviceId(), Prefs.getInstance().getString("device_token"));
            // When sendMessage reports failure, the send-error notice replaces the "processing"
            // text and the button is enabled so the user can retry.
            if (!lobby.app.sendMessage(request)) {
                usernameForm.setMessage(strings.get("send_error"));
                usernameForm.getUpdateButton().setDisabled(false);
            }
        }
    };
    /**
     * Works like usernameSubmitListener: the tap is accepted only when the button is enabled and
     * validatePasswordForm passes, and the button stays disabled until onPasswordResult or a
     * failed send.
     */
    private InputListener passwordSubmitListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            lobby.contentPane.setScrollPercentY(0.59f);
            if (!passwordForm.getUpdateButton().isDisabled()) {
                return validatePasswordForm();
            } else {
                return false;
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            passwordForm.setMessage(strings.get("processing"));
            passwordForm.getUpdateButton().setDisabled(true);
            GameData request = new GameData(11);
            request.subType = 11;
            request.player = lobby.app.getPlayer();
            request.player.setPassword(passwordForm.getConfirmField().getText());
            request.player.setOldPassword(passwordForm.getPasswordField().getText());
            request.player.setDevice(TextureCache.getInstance().getDeviceId(), Prefs.getInstance().getString("device_token"));
            if (!lobby.app.sendMessage(request)) {
                passwordForm.setMessage(strings.get("send_error"));
                passwordForm.getUpdateButton().setDisabled(false);
            }
        }
    };
    /**
     * The checkbox's own click listener is added in its constructor, before this one. So by the
     * time this touchUp runs, isChecked already shows the tapped state. showPlayerInfo also calls
     * touchUp directly, with a null event, to apply a state it set in code.
     */
    private InputListener toggleCheckListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (toggleBox.isChecked()) {
                formTable.setVisible(true);
                lobby.contentPane.setScrollPercentY(0.59f);
            } else {
                formTable.setVisible(false);
                lobby.contentPane.setScrollPercentY(0f);
            }
        }
    };
    /**
     * -1 means no countdown is running. startCountdown sets it to 3 and counts it down on a
     * background thread.
     */
    private int countdown = -1;

    /**
     * Only the widgets are created and the name button is placed here. infoTable and the form
     * sections stay empty until buildLayout runs.
     */
    public AccountPanel(LobbyScreen lobby, Stage stage) {
        this.lobby = lobby;
        strings = lobby.bundle;
        authScreen = lobby.authScreen;
        this.stage = stage;
        screenHeight = Gdx.graphics.getHeight();
        // Placeholder text. showPlayerInfo replaces it with the real name and Elo and resizes the
        // button to fit.
        nameButton = UiFactory.createTextButton("Default username\nElo: " + lobby.app.getPlayer().getElo(), lobby.getFont());
        infoTable = new Table();
        formTable = new Table();
        passwordTable = new Table();
        usernameTable = new Table();
        boolean scaled = true;
        Image fieldBg = UiFactory.createImage(lobby.userTextures[3], scaled);
        Image focusBg = UiFactory.createImage(lobby.userTextures[4], scaled);
        statsPanel = new FriendRow(lobby, Align.right);
        // Both forms are built with the same fieldBg and focusBg Image instances.
        passwordForm = new PasswordForm(lobby, fieldBg, focusBg);
        usernameForm = new PasswordForm(fieldBg, focusBg, lobby);
        logoutButton = UiFactory.createTextButton(strings.get("logout"), lobby.userTextures[3], lobby.userTextures[4], lobby.getFont(), AuthScreen.ACCENT_COLOR);
        logoutButton.addListener(logoutListener);
        CheckBox.CheckBoxStyle style = new CheckBox.CheckBoxStyle();
        // The up arrow is shown while the box is checked (form open), and the down arrow while it
        // is unchecked.
        style.checkboxOn = new Image(TextureCache.getInstance().getTexture(lobby.getResourceDir() + "arrow_up")).getDrawable();
        style.checkboxOff = new Image(TextureCache.getInstance().getTexture(lobby.getResourceDir() + "arrow_down")).getDrawable();
        style.font = lobby.getFont();
        toggleBox = new CheckBox("", style);
        toggleBox.addListener(toggleCheckListener);
        // The button's width at this point comes from the placeholder text, so its x is centred
        // for that text. showPlayerInfo later moves it.
        layoutNameButton(lobby.circleSize);
    }

    /**
     * Lays the username form out on the same five-column grid as infoTable: a 10% spacer, content
     * spanning three columns at 80%, then a 10% spacer. It reads infoTable's width, so it must run
     * after buildLayout has set that width, which buildLayout does before calling it.
     */
    private void buildUsernameSection() {
        usernameTable.setWidth(infoTable.getWidth());
        usernameTable.align(Align.top);
        usernameTable.row().colspan(5).padBottom(lobby.thirdSpan);
        Label changeLabel = UiFactory.createLabel(strings.get("change_username"), lobby.getFont(), Align.center);
        usernameTable.add(changeLabel).center().width(infoTable.getWidth());
        changeLabel.addListener(lobby.unfocusListener);
        usernameTable.row().padBottom(lobby.thirdSpan);
        usernameTable.add().width(infoTable.getWidth() * 0.1f);
        usernameTable.add(usernameForm.getMessageLabel()).colspan(3).width(infoTable.getWidth() * 0.8f).left();
        usernameTable.add();
        usernameTable.row();
        usernameTable.add().width(infoTable.getWidth() * 0.1f);
        usernameTable.add(UiFactory.createLabel(strings.get("new_username"), lobby.getFont(), Align.left)).colspan(3).width(infoTable.getWidth() * 0.8f).align(Align.left);
        usernameTable.add().width(infoTable.getWidth() * 0.1f);
        usernameTable.row().padBottom(lobby.thirdSpan);
        usernameTable.add().colspan(1).width(infoTable.getWidth() * 0.1f);
        usernameTable.add(usernameForm.getUsernameField()).colspan(3).height(authScreen.unit).width(infoTable.getWidth() * 0.8f).align(Align.left);
        usernameTable.add().width(infoTable.getWidth() * 0.1f);
        usernameTable.row();
        usernameTable.add().colspan(1);
        usernameTable.add(UiFactory.createLabel(strings.get("password"), lobby.getFont(), Align.left)).colspan(3).align(Align.left);
        usernameTable.add();
        usernameTable.row().padBottom(lobby.thirdSpan);
        usernameTable.add().colspan(1);
        usernameTable.add(usernameForm.getConfirmField()).colspan(3).height(authScreen.unit).fillX().align(Align.left);
        usernameTable.add(usernameForm.getViewPasswordButton()).width(lobby.authScreen.unit * 1.3f).height(lobby.authScreen.unit).left();
        usernameTable.row();
        usernameTable.add().colspan(1);
        usernameTable.add(UiFactory.createLabel(strings.get("repassword"), lobby.getFont(), Align.left)).colspan(3).align(Align.left);
        usernameTable.add();
        usernameTable.row().padBottom(lobby.thirdSpan);
        usernameTable.add().colspan(1);
        usernameTable.add(usernameForm.getNewPasswordField()).colspan(3).height(authScreen.unit).fillX().align(Align.left);
        usernameTable.add();
        usernameTable.row().colspan(5).padBottom(lobby.thirdSpan);
        usernameTable.add();
        usernameTable.row().colspan(5).padBottom(lobby.thirdSpan);
        usernameTable.add().colspan(1);
        usernameTable.add(usernameForm.getUpdateButton()).colspan(3).height(authScreen.unit).fillX().align(Align.left);
        // All three fields get formKeyListener, so Enter and taps scroll the pane to match the
        // field's position.
        usernameForm.getUsernameField().addListener(formKeyListener);
        usernameForm.getConfirmField().addListener(formKeyListener);
        usernameForm.getNewPasswordField().addListener(formKeyListener);
        usernameForm.getUpdateButton().addListener(usernameSubmitListener);
        usernameForm.getUpdateButton().addListener(lobby.unfocusListener);
        usernameForm.getViewPasswordButton().addListener(togglePasswordListener);
        usernameForm.getMessageLabel().addListener(lobby.unfocusListener);
    }

    /**
     * Clears the login message, match, friend, message and form state, then switches to the auth
     * screen. The screen switch is deliberately the last step.
     */
    private void logOut() {
        // Clears each lobby part in turn. Attaching the auth screen comes after all of them, so
        // that screen is shown with the lobby state already cleared.
        lobby.hideToast();
        authScreen.loginScreen.clearMessage();
        lobby.inviteDialog.reset();
        lobby.friendListPanel.reset();
        lobby.friendSearchPanel.reset();
        lobby.accountPanel.clearFormErrors();
        lobby.resetState();
        lobby.seasonPanel.reset();
        lobby.clearPendingState();
        lobby.app.attachView(authScreen);
    }

    /**
     * Runs every rule and adds one line of message text for each rule that fails, so the user sees
     * all the problems at once. It returns true only when no rule fails. For example, if only the
     * repeat differs from the new password, the buffer holds the password_diff text plus "\n", the
     * newline is cut, the text is shown and false is returned.
     */
    private boolean validatePasswordForm() {
        StringBuilder buffer = new StringBuilder("");
        passwordForm.setMessage("");
        if (!authScreen.isValidPassword(passwordForm.getPasswordField().getText())) {
            buffer.append(strings.format("old_password_missing", 6, 12));
            buffer.append("\n");
        }
        // The "no change" rule fires only when the old password is not empty and equals the new
        // one. So two empty fields report only the missing-password messages.
        if (!passwordForm.getPasswordField().getText().isEmpty() && passwordForm.getPasswordField().getText().equals(passwordForm.getConfirmField().getText())) {
            buffer.append(strings.get("password_nochange"));
            buffer.append("\n");
        }
        if (!authScreen.isValidPassword(passwordForm.getConfirmField().getText())) {
            buffer.append(strings.format("new_password_missing", 6, 12));
            buffer.append("\n");
        }
        // The new password is checked for weakness against the player's current name.
        if (!passwordForm.getConfirmField().getText().isEmpty() && authScreen.isWeakPassword(passwordForm.getConfirmField().getText(), lobby.app.getPlayer().getName())) {
            buffer.append(strings.get("new_password_simple"));
            buffer.append("\n");
        }
        if (!passwordForm.getConfirmField().getText().equals(passwordForm.getNewPasswordField().getText())) {
            buffer.append(strings.get("password_diff"));
            buffer.append("\n");
        }
        if (buffer.length() < 1) {
            return true;
        }
        // Each message is appended together with "\n", so a non-empty buffer always ends in one.
        // Deleting from the last "\n" to the end removes only that trailing newline.
        buffer = buffer.delete(buffer.lastIndexOf("\n"), buffer.length());
        passwordForm.setMessage(buffer.toString());
        return false;
    }

    private boolean validateUsernameForm() {
        StringBuilder buffer = new StringBuilder("");
        usernameForm.setMessage("");
        // The name is written back to the field in trimmed, lowercase form. Every later check, and
        // the request built in touchUp, reads this form. For example, " Alice " becomes "alice".
        usernameForm.getUsernameField().setText(usernameForm.getUsernameField().getText().trim().toLowerCase());
        if (!authScreen.isValidUsername(usernameForm.getUsernameField().getText())) {
            buffer.append(strings.format("username_invalid", 3, 16));
            buffer.append("\n");
        }
        // Rejects a name equal to the player's current name. An empty field is left to the
        // validity check above.
        if (!usernameForm.getUsernameField().getText().isEmpty() && usernameForm.getUsernameField().getText().equals(lobby.app.getPlayer().getName())) {
            buffer.append(strings.get("username_nochange"));
            buffer.append("\n");
        }
        // A name for which authScreen.isKtNumber is true is reported with the username_exist
        // message.
        if (authScreen.isKtNumber(usernameForm.getUsernameField().getText())) {
            buffer.append(strings.get("username_exist"));
            buffer.append("\n");
        }
        if (!usernameForm.getUsernameField().getText().isEmpty() && lobby.authScreen.containsForbiddenWord(usernameForm.getUsernameField().getText())) {
            buffer.append(strings.get("username2_invalid"));
            buffer.append("\n");
        }
        if (!authScreen.isValidPassword(usernameForm.getConfirmField().getText())) {
            buffer.append(strings.format("password_missing", 6, 12));
            buffer.append("\n");
        }
        // Here the password's weakness is judged against the new username being chosen, not
        // against the current name.
        if (!usernameForm.getConfirmField().getText().isEmpty()
                && authScreen.isWeakPassword(usernameForm.getConfirmField().getText(), usernameForm.getUsernameField().getText())) {
            buffer.append(strings.get("password_simple"));
            buffer.append("\n");
        }
        if (!usernameForm.getConfirmField().getText().equals(usernameForm.getNewPasswordField().getText())) {
            buffer.append(strings.get("password_diff"));
            buffer.append("\n");
        }
        if (buffer.length() < 1) {
            return true;
        }
        buffer = buffer.delete(buffer.lastIndexOf("\n"), buffer.length());
        usernameForm.setMessage(buffer.toString());
        return false;
    }

    /**
     * Lays the password form out on the same five-column grid and registers the same field,
     * submit, unfocus and view listeners as buildUsernameSection. It too reads infoTable's width,
     * so it must run after buildLayout sets that width.
     */
    private void buildPasswordSection() {
        passwordTable.setWidth(infoTable.getWidth());
        passwordTable.align(Align.top);
        passwordTable.row().colspan(5).padBottom(lobby.thirdSpan);
        Label changeLabel = UiFactory.createLabel(strings.get("change_password"), lobby.getFont(), Align.center);
        passwordTable.add(changeLabel).center().width(infoTable.getWidth());
        changeLabel.addListener(lobby.unfocusListener);
        passwordTable.row().padBottom(lobby.thirdSpan);
        passwordTable.add().colspan(1);
        passwordTable.add(passwordForm.getMessageLabel()).colspan(3).width(infoTable.getWidth() * 0.8f).left();
        passwordTable.add();
        passwordTable.row();
        passwordTable.add().colspan(1).width(infoTable.getWidth() * 0.1f);
        passwordTable.add(UiFactory.createLabel(strings.get("old_password"), lobby.getFont(), Align.left)).colspan(3).width(infoTable.getWidth() * 0.8f).left();
        passwordTable.add().colspan(1).width(infoTable.getWidth() * 0.1f);
        passwordTable.row().padBottom(lobby.thirdSpan);
        passwordTable.add().colspan(1);
        passwordTable.add(passwordForm.getPasswordField()).colspan(3).height(authScreen.unit).fillX().align(Align.left);
        passwordTable.add(passwordForm.getViewPasswordButton()).width(lobby.authScreen.unit * 1.3f).height(lobby.authScreen.unit).left();
        passwordTable.row();
        passwordTable.add().colspan(1);
        passwordTable.add(UiFactory.createLabel(strings.get("new_pasword"), lobby.getFont(), Align.left)).colspan(3).align(Align.left);
        passwordTable.add();
        passwordTable.row().padBottom(lobby.thirdSpan);
        passwordTable.add().colspan(1);
        passwordTable.add(passwordForm.getConfirmField()).colspan(3).height(authScreen.unit).fillX().align(Align.left);
        passwordTable.add();
        passwordTable.row();
        passwordTable.add().colspan(1);
        passwordTable.add(UiFactory.createLabel(strings.get("new_pasword2"), lobby.getFont(), Align.left)).colspan(3).align(Align.left);
        passwordTable.add();
        passwordTable.row().padBottom(lobby.thirdSpan);
        passwordTable.add().colspan(1);
        passwordTable.add(passwordForm.getNewPasswordField()).colspan(3).height(authScreen.unit).fillX().align(Align.left);
        passwordTable.add();
        passwordTable.row().colspan(5).padBottom(lobby.thirdSpan);
        passwordTable.add();
        passwordTable.row().padBottom(lobby.thirdSpan);
        passwordTable.add();
        passwordTable.add(passwordForm.getUpdateButton()).colspan(3).height(authScreen.unit).fillX().align(Align.left);
        passwordTable.add();
        passwordForm.getPasswordField().addListener(formKeyListener);
        passwordForm.getConfirmField().addListener(formKeyListener);
        passwordForm.getNewPasswordField().addListener(formKeyListener);
        passwordForm.getUpdateButton().addListener(passwordSubmitListener);
        passwordForm.getUpdateButton().addListener(lobby.unfocusListener);
        passwordForm.getViewPasswordButton().addListener(togglePasswordListener);
        passwordForm.getMessageLabel().addListener(lobby.unfocusListener);
    }

    /**
     * Must be called after lobby.rootTable has its width; infoTable takes 98% of it. Row order:
     * header, the name, Elo, level, wins, losses, draws and lives rows, the logout button, the
     * toggle checkbox, formTable, then a bottom spacer. formTable's width is set before the
     * sections are built, and showPlayerInfo later fills it.
     */
    public void buildLayout() {
        infoTable.setWidth(lobby.rootTable.getWidth() * 0.98f);
        infoTable.align(Align.top);
        infoTable.padTop(lobby.halfSpan);
        infoTable.row().colspan(5).padBottom(lobby.halfSpan);
        infoTable.add(UiFactory.createLabel(strings.get("customer_info"), lobby.getFont(), Align.center)).center();
        infoTable.row();
        infoTable.add().colspan(1).width(infoTable.getWidth() * 0.1f);
        infoTable.add(statsPanel.getUsernameLabel()).width(lobby.rootTable.getWidth() * 0.4f);
        infoTable.add(UiFactory.createLabel(":", lobby.getFont(), Align.left)).colspan(1).width(infoTable.getWidth() * 0.05f);
        infoTable.add(statsPanel.getTitleLabel()).colspan(1).width(infoTable.getWidth() * 0.35f).height(authScreen.unit);
        infoTable.add();
        infoTable.row();
        infoTable.add().width(infoTable.getWidth() * 0.1f);
        infoTable.add(UiFactory.createLabel(strings.get("elo"), lobby.getFont(), Align.left)).width(infoTable.getWidth() * 0.4f);
        infoTable.add(UiFactory.createLabel(":", lobby.getFont(), Align.left)).width(infoTable.getWidth() * 0.05f);
        infoTable.add(statsPanel.getEloLabel()).width(infoTable.getWidth() * 0.35f).height(authScreen.unit);
        infoTable.add();
        infoTable.row();
        infoTable.add().width(infoTable.getWidth() * 0.1f);
        infoTable.add(UiFactory.createLabel(strings.get("level"), lobby.getFont(), Align.left)).width(infoTable.getWidth() * 0.4f);
        infoTable.add(UiFactory.createLabel(":", lobby.getFont(), Align.left)).width(infoTable.getWidth() * 0.05f).height(authScreen.unit);
        infoTable.add(statsPanel.getMedalLabel()).align(Align.right);
        infoTable.add();
        infoTable.row();
        infoTable.add().width(infoTable.getWidth() * 0.1f);
        infoTable.add(UiFactory.createLabel(strings.get("number_win"), lobby.getFont(), Align.left)).width(infoTable.getWidth() * 0.4f);
        infoTable.add(UiFactory.createLabel(":", lobby.getFont(), Align.left)).width(infoTable.getWidth() * 0.05f);
        infoTable.add(statsPanel.getWinsLabel()).align(Align.right).height(authScreen.unit);
        infoTable.add();
        infoTable.row();
        infoTable.add().width(infoTable.getWidth() * 0.1f);
        infoTable.add(UiFactory.createLabel(strings.get("number_lose"), lobby.getFont(), Align.left)).width(infoTable.getWidth() * 0.4f);
        infoTable.add(UiFactory.createLabel(":", lobby.getFont(), Align.left)).width(infoTable.getWidth() * 0.05f);
        infoTable.add(statsPanel.getLossesLabel()).align(Align.right).height(authScreen.unit);
        infoTable.add();
        infoTable.row();
        infoTable.add().width(infoTable.getWidth() * 0.1f);
        infoTable.add(UiFactory.createLabel(strings.get("number_draw"), lobby.getFont(), Align.left)).width(infoTable.getWidth() * 0.4f);
        infoTable.add(UiFactory.createLabel(":", lobby.getFont(), Align.left)).width(infoTable.getWidth() * 0.05f);
        infoTable.add(statsPanel.getDrawsLabel()).align(Align.right).height(authScreen.unit);
        infoTable.add();
        infoTable.row().padBottom(lobby.thirdSpan);
        infoTable.add().width(infoTable.getWidth() * 0.1f);
        infoTable.add(UiFactory.createLabel(strings.get("life"), lobby.getFont(), Align.left)).width(infoTable.getWidth() * 0.4f);
        infoTable.add(UiFactory.createLabel(":", lobby.getFont(), Align.left)).width(infoTable.getWidth() * 0.05f);
        infoTable.add(statsPanel.getLivesLabel()).width(infoTable.getWidth() * 0.35f).align(Align.right).height(authScreen.unit);
        infoTable.add();
        infoTable.row().padBottom(lobby.thirdSpan);
        infoTable.add().colspan(1).width(infoTable.getWidth() * 0.1f);
        infoTable.add(logoutButton).colspan(3).height(authScreen.unit).width(infoTable.getWidth() * 0.4f).center();
        infoTable.add().colspan(1).width(infoTable.getWidth() * 0.1f);
        infoTable.row().colspan(5).padBottom(lobby.thirdSpan);
        infoTable.add();
        infoTable.row().colspan(5).padBottom(lobby.thirdSpan);
        infoTable.add(toggleBox);
        infoTable.row().colspan(5).padBottom(lobby.thirdSpan);
        formTable.setWidth(infoTable.getWidth());
        infoTable.add(formTable).width(infoTable.getWidth());
        infoTable.row().colspan(5).padBottom(lobby.halfSpan);
        infoTable.add();
        buildPasswordSection();
        buildUsernameSection();
        infoTable.row().colspan(5).padBottom(lobby.halfSpan);
        // screenHeight / 3 uses integer division. For example, 1920 gives 640 and 1000 gives 333.
        infoTable.add().height(screenHeight / 3);
        // Tapping the name value opens the form area, see showFormListener.
        statsPanel.getTitleLabel().addListener(showFormListener);
    }

    /**
     * The username form is reset with the username rule text as its message, and the password form
     * with an empty message.
     */
    public void clearFormErrors() {
        usernameForm.resetForm(strings.format("username_invalid", 3, 16));
        passwordForm.resetForm("");
    }

    /**
     * On status 1 the new-password fields are emptied and the old-password field is kept. The
     * button is enabled again for any status.
     */
    public void onPasswordResult(int status) {
        if (status == 1) {
            passwordForm.getConfirmField().setText("");
            passwordForm.getNewPasswordField().setText("");
        }
        passwordForm.getUpdateButton().setDisabled(false);
    }

    /**
     * On status 1 all three fields are emptied and the button stays disabled. On any other status
     * it is enabled for a retry.
     */
    public void onUsernameResult(int status) {
        if (status == 1) {
            usernameForm.getUsernameField().setText("");
            usernameForm.getConfirmField().setText("");
            usernameForm.getNewPasswordField().setText("");
            usernameForm.getUpdateButton().setDisabled(true);
        } else {
            usernameForm.getUpdateButton().setDisabled(false);
        }
    }

    public void showPasswordError(String message) {
        passwordForm.setMessage(message);
    }

    /**
     * The message is written to both forms' message labels.
     */
    public void showUsernameError(String message) {
        usernameForm.setMessage(message);
        passwordForm.setMessage(message);
    }

    /**
     * Shows the mask, then on a new thread shows prefix + 3, prefix + 2 and prefix + 1 as toasts,
     * one second apart. After that it posts exit-and-logout to the render thread. With prefix "Bye
     * " the toasts read "Bye 3", "Bye 2", "Bye 1", about three seconds in all.
     */
    public void startCountdown(final String prefix) {
        // A second start while one runs would share the count with it.
        if (countdown != -1) return;
        lobby.setMaskVisible(true);
        countdown = 3;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (countdown > 0) {
                        lobby.showToast(prefix + countdown);
                        --countdown;
                        Thread.sleep(1000L);
                    }
                    // Here the game is exited before logOut, the reverse of the order the logout
                    // button uses. The screen switch and the pane change run on the render thread.
                    Gdx.app.postRunnable(() -> {
                    authScreen.exitGame();
                    logOut();
                    lobby.contentPane.setScrollPercentY(0f);
                    });
                } catch (Exception err) {
                } finally {
                    // These run even when the sleep is interrupted, and setting countdown back to
                    // -1 lets a later call start again.
                    lobby.setMaskVisible(false);
                    lobby.hideToast();
                    countdown = -1;
                    lobby.inviteDialog.setState(0);
                }
            }
        }).start();
    }

    public void showPlayerInfo(PlayerRecord record) {
        // Each record field is turned into label text by concatenation. For example, Elo 1500
        // shows as "1500".
        nameButton.getLabel().setText(record.getName() + "\nElo: " + record.getElo());
        statsPanel.getTitleLabel().setText(record.getName());
        statsPanel.getEloLabel().setText(record.getElo() + "");
        statsPanel.getMedalLabel().setText(record.getMedal() + "");
        statsPanel.getWinsLabel().setText(record.getWins() + "");
        statsPanel.getLossesLabel().setText(record.getLosses() + "");
        statsPanel.getDrawsLabel().setText(record.getDraws() + "");
        statsPanel.getLivesLabel().setText(record.getLives() + "");
        GlyphLayout layout = new GlyphLayout();
        // Width is measured with the main font plus thirdSpan of padding, so it follows the
        // current name and Elo text.
        layout.setText(authScreen.getFont(), nameButton.getText());
        // Width is measured from the text just set, so the button follows the length of the name.
        nameButton.setWidth(layout.width + lobby.thirdSpan);
        // Tries to centre the button under the ad button. For example, ad x 40, ad width 100 and
        // button width 200 give 40 + 50 - 100 = -10. That is off screen, so the button falls back
        // to the medal's x and its label is left-aligned.
        float startX = lobby.profilePanel.getAdButtonX() + lobby.profilePanel.getAdButtonWidth() / 2f - nameButton.getWidth() / 2f;
        if (startX < 0f) {
            startX = lobby.profilePanel.getMedalX();
            nameButton.getLabel().setAlignment(Align.left);
        } else {
            nameButton.getLabel().setAlignment(Align.center);
        }
        nameButton.setX(startX);
        // formTable is cleared and the logout button is enabled before the branches below. Each
        // call therefore starts fresh, and the result does not depend on what a previous account
        // type showed.
        formTable.clear();
        logoutButton.setDisabled(false);
        statsPanel.getUsernameLabel().setText(strings.get("username"));
        // Account type 2 shows the password form collapsed. Type 1 shows the username form expanded,
        // with the logout button disabled and the temporary-name caption. Any other type leaves
        // formTable empty and logout enabled.
        if (lobby.app.getPlayer().getAccountType() == 2) {
            formTable.add(passwordTable);
            toggleBox.setChecked(false);
        } else if (lobby.app.getPlayer().getAccountType() == 1) {
            logoutButton.setDisabled(true);
            toggleBox.setChecked(true);
            formTable.add(usernameTable);
            statsPanel.getUsernameLabel().setText(strings.get("temp_username"));
        }
        // Applies the checkbox state the branch chose. Type 2 hides formTable and scrolls to 0.
        // Type 1 shows it and scrolls to 0.59. For other types, formTable is empty and the
        // checkbox keeps its previous state.
        toggleCheckListener.touchUp(null, 0f, 0f, 0, 0);
    }

    public Table getInfoTable() { return infoTable; }

    public Button getNameButton() { return nameButton; }

    /**
     * The y set by layoutNameButton. showPlayerInfo changes only x, so this stays as placed.
     */
    public float getNameButtonY() { return nameButton.getY(); }

    /**
     * Integer division is applied before the float math. For example, circleSize 300 gives circleX
     * (the ad circle's x, as AdTimerPanel places it) 100 and btnX = 150 + 100 - width/2, and btnY =
     * screenHeight - 330 - thirdSpan/2 - label height.
     */
    public void layoutNameButton(int circleSize) {
        // Adds tabTouchListener on every call and gives the button the ACCOUNT_TAB name. The name
        // is presumably how the lobby's tab handling tells the tabs apart. The x uses the button's
        // current width, and that width changes once showPlayerInfo runs.
        int circleX = circleSize / 3;
        nameButton.addListener(lobby.tabTouchListener);
        float btnX = (circleSize / 2 + circleX) - nameButton.getWidth() / 2f;
        float btnY = screenHeight
                - circleSize * 1.1f
                - (lobby.thirdSpan / 2)
                - nameButton.getLabel().getHeight();
        nameButton.setPosition(btnX, btnY);
        nameButton.setName(LobbyScreen.ACCOUNT_TAB);
        stage.addActor(nameButton);
    }
}
