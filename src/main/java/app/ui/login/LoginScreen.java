/*
 * Builds and runs a sign-in form on a scene2d stage: username and password fields, a login button,
 * a button that registers a device account, a hint that fills in a stored original account, and a
 * message label. The constructor makes the widgets, and buildLayout positions them and attaches
 * their listeners. The button listeners hand the blocking network work to new threads, which send
 * a GameData request through authScreen.app and wait up to 5000 ms on a lock. onResponse notifies
 * that lock after storing the reply in the shared response field, and results go to Prefs while
 * screen changes are posted to the render thread.
 */
package app.ui.login;

import app.auth.AuthScreen;
import app.chess.GameData;
import app.chess.PlayerRecord;
import app.ui.Prefs;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;

import java.util.UUID;

public class LoginScreen {
    private final AuthScreen authScreen;
    /**
     * Receives root in buildLayout and is cleared of focus by prepareForInput.
     */
    private final com.badlogic.gdx.scenes.scene2d.Stage stage;
    /**
     * Holds every widget, so the whole form slides as one when the keyboard opens or closes.
     */
    private final Group root;
    private final I18NBundle strings;

    private final int screenWidth;
    private final int screenHeight;

    private final TextButton playButton;
    private final TextButton loginButton;
    private final TextButton forgotPassButton;
    private final ImageButton viewPassButton;
    private final TextField passwordField;
    private final Label passwordLabel;
    private final TextField usernameField;
    private final Label usernameLabel;
    private final TextButton originHintButton;
    private final Label messageLabel;

    /**
     * Registration waits on this monitor and onResponse notifies it for replies of gameType 2.
     */
    private final Object enterLock = new Object();
    /**
     * Login waits on this monitor and onResponse notifies it for replies of gameType 1 and also of
     * gameType 2.
     */
    private final Object loginLock = new Object();

    /**
     * Scheduled by autoLogin on the timer declared further down.
     */
    private final Timer.Task autoLoginTask;
    /** The origin hint's background, made here and released by dispose. */
    private final Texture hintTexture;

    /**
     * Mirrors the password field's mode, which buildLayout starts in password mode, so the first
     * toggle reveals the text.
     */
    private boolean passwordHidden = true;

    /**
     * Cleared by a sign-in thread before it sends and filled by onResponse, so a null after the
     * wait means no reply came within 5000 ms.
     */
    private GameData response;

    public LoginScreen(AuthScreen authScreen, com.badlogic.gdx.scenes.scene2d.Stage stage) {
        this.authScreen = authScreen;
        this.strings = authScreen.bundle;
        this.stage = stage;

        // 获取设备分辨率大小
        screenWidth = Gdx.graphics.getWidth();
        // Read once here, so the layout in buildLayout and the keyboard offset do not follow later
        // resizes.
        screenHeight = Gdx.graphics.getHeight();

        root = new Group();
        root.setPosition(0, 0);

        Texture blackTexture = TextureCache.getInstance().getTexture(authScreen.getResourceDir() + "user_bg");
        Texture focusTexture = TextureCache.getInstance().getTexture(authScreen.getResourceDir() + "user_bg_focus");
        Drawable blackBg = new Image(blackTexture).getDrawable();
        Drawable focusBg = new Image(focusTexture).getDrawable();

        // 1x1黑色纹理，用作原始账户提示按钮的背景
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGB565);
        pixmap.setColor(Color.BLACK);
        pixmap.fill();
        // A Texture built from a Pixmap uploads its pixels, so the pixmap can be disposed on the
        // next line while the texture stays usable.
        hintTexture = new Texture(pixmap);
        pixmap.dispose();

        playButton = UiFactory.createTextButton(
            strings.get("enter"), blackTexture, focusTexture,
            authScreen.getFont(), AuthScreen.HIGHLIGHT_COLOR);

        loginButton = UiFactory.createTextButton(
            strings.get("login"), blackTexture, focusTexture,
            authScreen.getFont(), AuthScreen.PANEL_COLOR);

        forgotPassButton = UiFactory.createTextButton(
            strings.get("forgot_pass"), authScreen.getFontSmall());

        passwordField = UiFactory.createTextField(
            "", authScreen.getFont(),
            blackBg, focusBg);

        passwordLabel = UiFactory.createColoredLabel(
            AuthScreen.PANEL_COLOR, strings.get("password"), authScreen.getFont());

        usernameField = UiFactory.createTextField(
            "", authScreen.getFont(),
            blackBg, focusBg);

        // The hint shows the original username stored in Prefs at construction time, and
        // saveOriginAccount updates it later.
        originHintButton = UiFactory.createTextButton(
            Prefs.getInstance().getString("origin_username"), hintTexture, hintTexture,
            authScreen.getFontSmall(), AuthScreen.PANEL_COLOR);

        usernameLabel = UiFactory.createColoredLabel(
            AuthScreen.PANEL_COLOR, strings.get("username"), authScreen.getFont());

        viewPassButton = UiFactory.createImageButton(
            TextureCache.getInstance().getTexture("view_pass_up"),
            TextureCache.getInstance().getTexture("view_pass_down"),
            TextureCache.getInstance().getTexture("view_pass_down"), true);

        messageLabel = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, "", authScreen.getFontSmall());

        autoLoginTask = new Timer.Task() {
            @Override
            public void run() {
                // Timer tasks run on the render thread, and loginWithCredentials blocks for up to
                // 5000 ms, so the login goes to its own thread.
                new Thread(() -> loginWithCredentials(usernameField.getText(), passwordField.getText())).start();
            }
        };
    }

    private InputListener playNowListener = new InputListener() {
        private void doRegister() {
            registerAndEnter();
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Drops focus and the keyboard before any network work starts.
            prepareForInput();
            clearMessage();
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // Registration blocks while it waits for a reply, so it runs off the render thread.
            new Thread(() -> doRegister()).start();
        }
    };

    private InputListener originAccountListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Returning true lets scene2d deliver the touchUp that fills in the account.
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // The username comes from the hint's own label, while the password is read from Prefs.
            usernameField.setText(originHintButton.getText().toString());
            originHintButton.setVisible(false);
            usernameField.setCursorPosition(usernameField.getText().length());
            // forgotPassListener also calls this touchUp directly with a null event and zeros,
            // which works because the body reads none of its arguments.
            passwordField.setText(Prefs.getInstance().getString("origin_password"));
        }
    };

    private FocusListener focusListener = new FocusListener() {
        @Override
        public void keyboardFocusChanged(FocusListener.FocusEvent event, Actor actor, boolean focused) {
            // Gaining focus slides the form up, and losing it hides the original account hint.
            if (focused)
                raiseForKeyboard();
            else
                originHintButton.setVisible(false);
        }
    };

    private ChangeListener usernameChangedListener = new ChangeListener() {
        @Override
        public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            // Runs on each edit of the username and shows the hint whenever it has any text,
            // whatever was typed.
            originHintButton.setVisible(!originHintButton.getText().toString().isEmpty());
        }
    };

    private InputListener loginListener = new InputListener() {
        private void doLogin() {
            loginWithCredentials(usernameField.getText(), passwordField.getText());
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            prepareForInput();
            clearMessage();

            // Returning false here means scene2d does not deliver touchUp, so no login thread
            // starts for input that fails validation.
            if (validateInput()) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // loginWithCredentials waits up to 5000 ms, so it runs off the render thread.
            new Thread(() -> doLogin()).start();
        }
    };

    private InputListener forgotPassListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // Both the stored original username and password must be non-empty for the account to
            // be filled in.
            if (Prefs.getInstance().getString("origin_username").isEmpty()
                    || Prefs.getInstance().getString("origin_password").isEmpty()) {
                showMessage(strings.get("origin_account_not_found"));
            } else {
                showMessage(strings.get("login_origin_account"));
                originAccountListener.touchUp(null, 0, 0, 0, 0);
                // Closes the keyboard and returns the form to its resting place after the fields
                // are filled.
                prepareForInput();
            }
        }
    };

    private InputListener togglePassListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // Each tap flips between hidden and shown text.
            passwordHidden = !passwordHidden;
            passwordField.setPasswordMode(passwordHidden);
        }
    };

    /**
     * Returns true only after a result 1 reply, and in that case leaves the busy indicator for
     * onAccountCreated to clear. Every failure shows a message and returns false. A missing reply
     * or an exception also disconnects.
     */
    private boolean loginWithCredentials(String username, String password) {
        boolean isSignalSent = false;
        boolean isAccountCreated = false;

        try {
            // Raised before the session check so the finally block has something to hide on every
            // path.
            authScreen.showBusyAsync();

            if (authScreen.isSessionReady() == false) {
                showMessage(strings.get("send_error"));
                return false;
            }

            // Cleared before sending so that an earlier reply is not taken as the answer to this
            // request.
            response = null;
            GameData outgoing = new GameData(1, username, password);
            outgoing.subType = 27;
            outgoing.level = Gdx.app.getVersion();

            isSignalSent = authScreen.app.sendMessage(outgoing);
            if (!isSignalSent) {
                showMessage(strings.get("send_error"));
                return false;
            }

            synchronized (loginLock) {
                // Waits at most 5000 ms. A reply stored before the wait begins is still in
                // response once the wait ends.
                loginLock.wait(5000);
            }
            if (response == null) {
                showMessage(strings.get("no_response"));
                // With no reply in time the connection is dropped.
                authScreen.app.disconnect();
            } else {
                // Result 1 stores the account and continues. 0, 3 and 2 only
                // show a message. Any other value shows nothing.
                switch (response.result) {
                    case 1:
                        isAccountCreated = true;
                        authScreen.app.setPlayer(response.player);
                        // The password goes into the account record first because saveLoginState
                        // reads it from there and then sets the password to null.
                        authScreen.app.getPlayer().setPassword(password);
                        authScreen.app.setSettings(response.settings);
                        authScreen.app.setLoginState(2);

                        // Posted runnables run in posting order, so the login state and stored
                        // password are saved before onAccountCreated refreshes the screen.
                        Gdx.app.postRunnable(() -> saveLoginState());

                        // Continue on the render thread
                        Gdx.app.postRunnable(() -> onAccountCreated());
                        break;

                    case 0:
                        showMessage(strings.get("login_fail"));
                        break;

                    case 3:
                        showMessage(strings.get("login_existed"));
                        break;

                    case 2:
                        showMessage(strings.get("login_lock"));
                        break;
                }
            }
            return isAccountCreated;
        } catch (Exception e) {
            // Hidden here as well because an exception after isAccountCreated became true would
            // make the finally block skip it.
            authScreen.hideBusy();
            showMessage(strings.get("action_error"));
            authScreen.app.disconnect();
            return false;
        } finally {
            // On success the busy indicator stays up until the render thread runs onAccountCreated. Every
            // other path, including early returns and exceptions, hides it here.
            if (!isAccountCreated) {
                authScreen.hideBusy();
            }
        }
    }

    /**
     * Returns true when both fields pass AuthScreen's checks. Otherwise it shows all failures at
     * once, one per line, with the trailing newline removed. If both checks fail, the message is
     * the two texts joined by one newline. It also rewrites the username field with its trimmed,
     * lower-case form.
     */
    private boolean validateInput() {
        // Validate username and password against login rules
        StringBuilder errorMsg = new StringBuilder("");

        // Trim and lower-case the username
        usernameField.setText(usernameField.getText().trim().toLowerCase());
        if (!authScreen.isValidUsername(usernameField.getText())) {
            errorMsg.append(strings.format("username_missing", 3));
            errorMsg.append("\n");
        }

        if (!authScreen.isValidPassword(passwordField.getText())) {
            errorMsg.append(strings.format("password_missing", 6, 12));
            errorMsg.append("\n");
        }

        if (errorMsg.length() < 1) {
            return true;
        } else {
            // Removes from the last newline to the end, dropping the separator after the final
            // error.
            showMessage(errorMsg.delete(errorMsg.lastIndexOf("\n"), errorMsg.length()).toString());
            return false;
        }
    }

    /**
     * Logs in with the stored original account when both its name and password exist. Otherwise it
     * registers a new device account. On a result 1 registration the busy indicator stays up for
     * goToMainMenu.
     */
    private boolean registerAndEnter() {
        boolean isAccountCreated = false;

        try {
            authScreen.showBusyAsync();

            if (authScreen.isSessionReady() == false) {
                showMessage(strings.get("send_error"));
                return false;
            }

            if (!Prefs.getInstance().getString("origin_username").isEmpty() && !Prefs.getInstance().getString("origin_password").isEmpty()) {
                // 如果存在原始账户，则使用该账户登录
                Gdx.app.postRunnable(() -> {
                usernameField.setText(Prefs.getInstance().getString("origin_username"));
                passwordField.setText(Prefs.getInstance().getString("origin_password"));
                });
                // A login that succeeds leaves the busy indicator up until the render thread moves on.
                isAccountCreated = loginWithCredentials(Prefs.getInstance().getString("origin_username"), Prefs.getInstance().getString("origin_password"));
            } else {
                // Cleared before sending so an earlier reply is not read as this registration's
                // answer.
                response = null;

                // A fresh token is generated only when no device_token exists yet. The token sent
                // is always temp_device_token, and it is copied into device_token only after a
                // result 1 reply.
                if (Prefs.getInstance().getString("device_token").isEmpty()) {
                    String uuid = UUID.randomUUID().toString().replaceAll("-", "");
                    // The new token goes only into temp_device_token. An existing device_token
                    // leaves temp_device_token as it was.
                    Prefs.getInstance().putString("temp_device_token", uuid);
                }

                GameData outgoing = new GameData(2);
                outgoing.subType = 21;
                outgoing.player.setDevice(TextureCache.getInstance().getDeviceId(), Prefs.getInstance().getString("temp_device_token"));

                outgoing.level = Gdx.app.getVersion();

                authScreen.app.sendMessage(outgoing);

                // onResponse notifies this lock for gameType 2 replies and then also stores the
                // same reply for the login lock.
                synchronized (enterLock) {
                    enterLock.wait(5000);
                }
                if (response == null) {
                    showMessage(strings.get("no_response"));
                    return false;
                }

                if (response.result == 0) {
                    showMessage(strings.get("enter_fail"));
                    authScreen.app.disconnect();

                    // Hide registration button upon registration failure
                    Gdx.app.postRunnable(() -> playButton.setVisible(false));
                    // Stored so that refreshButtons keeps the registration button hidden after a
                    // restart of this screen.
                    Prefs.getInstance().putBoolean("hide_register", true);
                    return false;
                } else if (response.result == 1) {
                    // 注册成功：把响应消息中的帐号数据保存到本地
                    isAccountCreated = true;
                    authScreen.app.setPlayer(response.player);
                    authScreen.app.setSettings(response.settings);
                    authScreen.app.setLoginState(2);
                    // Only a result 1 reply makes the temporary token permanent.
                    Prefs.getInstance().putString("device_token", Prefs.getInstance().getString("temp_device_token"));
                    // Posted before saveLoginState, which nulls the record's password, so this
                    // runnable still reads the password first.
                    Gdx.app.postRunnable(() -> saveOriginAccount(authScreen.app.getPlayer().getName(), authScreen.app.getPlayer().getPassword()));
                    Gdx.app.postRunnable(() -> saveLoginState());

                    // Continue on the render thread
                    Gdx.app.postRunnable(() -> goToMainMenu());

                    return false;
                }
            }
            return false;
        } catch (Exception e) {
            authScreen.hideBusy();
            showMessage(strings.get("action_error"));
            authScreen.app.disconnect();
            return false;
        } finally {
            if (!isAccountCreated) {
                authScreen.hideBusy();
            }
        }
    }

    /**
     * Used by autoLogin from a new thread when no automatic login will run.
     */
    private void releaseInput() {
        authScreen.hideBusy();
    }

    // Called on the render thread after registration
    private void goToMainMenu() {
        authScreen.refresh();
    }

    // Called on the render thread after login
    private void onAccountCreated() {
        // Set only on the login path; registration moves on through goToMainMenu without it.
        Prefs.getInstance().putBoolean("created_account", true);
        authScreen.refresh();
    }

    /**
     * Copies the password out of the account record into Prefs and the field, then nulls it there.
     * Callers must set the password before calling this.
     */
    public void saveLoginState() {
        // Uses the record's current name, so the caller must have set the player first.
        Prefs.getInstance().putString("username", authScreen.app.getPlayer().getName());
        Prefs.getInstance().putBoolean("auto_login", true);
        usernameField.setText(Prefs.getInstance().getString("username"));

        String password = authScreen.app.getPlayer().getPassword();
        Prefs.getInstance().putString("password", password);
        passwordField.setText(password);
        authScreen.app.getPlayer().setPassword(null);

        // Shown only when an original account with both name and password is stored.
        forgotPassButton.setVisible(
            !Prefs.getInstance().getString("origin_username").isEmpty() &&
                !Prefs.getInstance().getString("origin_password").isEmpty());
    }

    /**
     * Stores the record's name and password as both the current and the origin account, then blanks
     * password, oldPassword and newName on the record.
     */
    public void applySavedAccount(PlayerRecord rec) {
        Prefs.getInstance().putString("username", rec.getName());
        usernameField.setText(Prefs.getInstance().getString("username"));
        Prefs.getInstance().putString("password", rec.getPassword());
        passwordField.setText(Prefs.getInstance().getString("password"));
        // Also sets hide_register and updates the hint text.
        saveOriginAccount(rec.getName(), rec.getPassword());
        // Blanks the sensitive fields on the record after they are copied into Prefs and the form.
        rec.setPassword("");
        rec.setOldPassword("");
        rec.setNewName("");
    }

    public void saveOriginAccount(String username, String password) {
        Prefs.getInstance().putString("origin_username", username);
        Prefs.getInstance().putString("origin_password", password);
        originHintButton.setText(Prefs.getInstance().getString("origin_username"));
        Prefs.getInstance().putBoolean("hide_register", true);
    }

    public void autoLogin() {
        // validateInput normalizes the username and may show error messages even when auto login
        // then starts.
        if (Prefs.getInstance().getBoolean("auto_login") && validateInput()) {
            if (timer.isEmpty()) {
                // On first use the task is scheduled to run after 0.5 seconds, and later calls
                // restart the timer that already holds it.
                timer.scheduleTask(autoLoginTask, .5f);
            } else {
                timer.start();
            }
        } else {
            // Without auto login, the busy indicator is hidden from a new thread.
            new Thread(() -> releaseInput()).start();
        }
    }

    public void showMessage(String message) {
        // The sign-in threads call this too: the label changes on the render thread.
        Gdx.app.postRunnable(() -> {
        messageLabel.clearActions();
        messageLabel.setText(message);
        messageLabel.setVisible(true);
        });
    }

    /**
     * Unlike showMessage, this changes the label directly, so it must be called on the render
     * thread. The label hides itself after 30 seconds.
     */
    public void showMessageAnimated(String message) {
        messageLabel.clearActions();
        messageLabel.setText(message);
        messageLabel.addAction(Actions.sequence(
            Actions.show(),
            Actions.delay(30),
            Actions.hide()));
    }

    /**
     * Holds autoLoginTask, and cancelAutoLogin clears it so a pending automatic login does not
     * run.
     */
    private final Timer timer = new Timer();

    public void cancelAutoLogin() {
        if (timer != null)
            timer.clear();
    }

    public void dispose() {
        // Releases only the texture made here; the other textures come from TextureCache.
        hintTexture.dispose();
    }

    public void onResponse(GameData incoming) {
        // Replies of any other gameType are ignored.
        switch (incoming.gameType) {
            // A gameType 2 reply wakes the registration wait and, through the fall through, also
            // the login wait.
            case 2: {
                synchronized (enterLock) {
                    response = incoming;
                    enterLock.notify();
                }
                // Intended fall through to login
            }

            case 1: {
                synchronized (loginLock) {
                    response = incoming;
                    loginLock.notify();
                }
                break;
            }
        }
    }

    public void prepareForInput() {
        stage.unfocusAll();
        Gdx.input.setOnscreenKeyboardVisible(false);
        // Slides the form back to its resting position over 0.2 seconds.
        UiFactory.moveTo(root, 0, 0, 0.2f);
    }

    public void raiseForKeyboard() {
        // Lifts the form by 8% of the screen height, so 80 pixels on a 1000 pixel screen.
        UiFactory.moveTo(root, 0, screenHeight * 0.08f, 0.2f);
    }

    public void clearMessage() {
        // Clears pending actions so a delayed hide from showMessageAnimated cannot fire later.
        messageLabel.clearActions();
        messageLabel.setText("");
        messageLabel.setVisible(false);
    }

    public void refreshButtons() {
        // Does nothing when hide_register is unset.
        if (Prefs.getInstance().getBoolean("hide_register")) {
            playButton.setVisible(false);
            // Uses the play button's position from buildLayout, so it must run after it. With play
            // at 350 and unit 50, login moves from 450 down to 425.
            loginButton.setY(playButton.getY() + authScreen.unit * 2 - authScreen.unit / 2);
            forgotPassButton.setVisible(
                !Prefs.getInstance().getString("origin_username").isEmpty() &&
                    !Prefs.getInstance().getString("origin_password").isEmpty());
        }
    }

    /**
     * Builds the form upward from the play button in steps of authScreen.unit. With screenHeight 1000
     * and unit 50, play sits at 350, login at 450, password at 550, username at 650 and the
     * message at 740.
     */
    public void buildLayout() {
        float fullWidth = screenWidth * 0.7f;

        playButton.setSize(fullWidth, authScreen.unit);
        // screenWidth / 2 is integer division, so a 1001 pixel width centers on 500. With width
        // 1000 the fields are 700 wide and start at x 150.
        playButton.setPosition(
            screenWidth / 2 - playButton.getWidth() / 2,
            screenHeight / 2 - authScreen.unit * 3);
        playButton.setName("playNow");
        playButton.addListener(playNowListener);
        root.addActor(playButton);

        loginButton.setSize(fullWidth, authScreen.unit);
        loginButton.setPosition(
            playButton.getX(),
            playButton.getY() + authScreen.unit * 2);
        loginButton.addListener(loginListener);
        loginButton.setName("login");
        root.addActor(loginButton);

        forgotPassButton.setHeight(forgotPassButton.getHeight() * 1.2f);
        // Right-aligned to the login button and centered at 1.5 units above the login button's
        // bottom edge, so at 525 in the worked example.
        forgotPassButton.setPosition(
            loginButton.getX() + loginButton.getWidth() - forgotPassButton.getWidth(),
            loginButton.getY() + authScreen.unit * 1.5f - forgotPassButton.getHeight() / 2);
        forgotPassButton.setVisible(
            !Prefs.getInstance().getString("origin_username").isEmpty() &&
                !Prefs.getInstance().getString("origin_password").isEmpty());
        forgotPassButton.addListener(forgotPassListener);
        root.addActor(forgotPassButton);

        passwordField.setSize(fullWidth, authScreen.unit);
        // Passwords are capped at 12 characters and usernames at 16.
        passwordField.setMaxLength(12);
        passwordField.setPosition(
            loginButton.getX(),
            loginButton.getY() + authScreen.unit * 2);
        passwordField.setPasswordCharacter('*');
        // Restores the password saved by saveLoginState or applySavedAccount.
        passwordField.setText(Prefs.getInstance().getString("password"));
        passwordField.setPasswordMode(true);
        passwordField.addListener(focusListener);
        root.addActor(passwordField);

        passwordLabel.setPosition(
            passwordField.getX(),
            passwordField.getY() + authScreen.unit);
        root.addActor(passwordLabel);

        usernameField.setSize(fullWidth, authScreen.unit);
        usernameField.setMaxLength(16);
        usernameField.setText(Prefs.getInstance().getString("username"));
        usernameField.setPosition(
            passwordField.getX(),
            passwordField.getY() + authScreen.unit * 2);
        usernameField.addListener(focusListener);
        usernameField.addListener(usernameChangedListener);
        root.addActor(usernameField);

        originHintButton.setWidth(usernameField.getWidth() * .75f);
        originHintButton.setHeight(authScreen.getFontSmall().getLineHeight() * 2);
        originHintButton.getLabel().setAlignment(Align.left);
        originHintButton.getLabel().setColor(AuthScreen.ACCENT_COLOR);
        originHintButton.setVisible(false);
        originHintButton.addListener(originAccountListener);
        originHintButton.setPosition(
            usernameField.getX(),
            usernameField.getY() - originHintButton.getHeight());
        root.addActor(originHintButton);

        usernameLabel.setPosition(
            usernameField.getX(),
            usernameField.getY() + authScreen.unit);
        root.addActor(usernameLabel);

        viewPassButton.setSize(authScreen.unit * 1.3f, authScreen.unit);
        // Sits just past the password field's right edge; with the example numbers at x 850, 65
        // wide.
        viewPassButton.setPosition(
            passwordField.getX() + passwordField.getWidth(),
            passwordField.getY() + authScreen.unit / 2 - viewPassButton.getHeight() / 2);
        viewPassButton.addListener(togglePassListener);
        root.addActor(viewPassButton);

        // One unit wider than the fields so that message lines can span the column of the view
        // password button.
        messageLabel.setWidth(fullWidth + authScreen.unit);
        messageLabel.setPosition(
            usernameField.getX(),
                usernameField.getY() + authScreen.unit * 1.8f);
        messageLabel.setWrap(true);
        messageLabel.setVisible(false);
        messageLabel.setAlignment(Align.bottom | Align.left);
        root.addActor(messageLabel);

        // Adding root last puts the whole form on the stage at once.
        stage.addActor(root);
    }
}
