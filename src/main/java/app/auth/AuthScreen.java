package app.auth;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;

import app.online.OnlineScreen;
import app.chess.GameData;
import app.ui.UiFactory;
import app.ui.login.LoginScreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Base class for the authentication screens.
 * Sets up the Scene2D stage, the skin, the decoded word lists and the input handling.
 * Concrete screens provide their own {@link #initUi()}, {@link #createWidgets()},
 * {@link #bindListeners()} and {@link #setupScreen()} implementations.
 */
public abstract class AuthScreen implements LobbyListener {
    /**
     * Opaque light grey.
     */
    public static final Color PANEL_COLOR = new Color(-538976257);
    public static final Color HIGHLIGHT_COLOR = Color.GOLD;
    public static final Color ACCENT_COLOR = Color.OLIVE;
    /**
     * Main text font.
     */
    protected BitmapFont font;
    /**
     * Small font.
     */
    protected BitmapFont fontSmall;
    /**
     * Large font for titles.
     */
    protected BitmapFont fontTitle;
    /**
     * Largest font, for labels such as the lives count.
     */
    protected BitmapFont fontLabel;
    protected LobbyScreen lobby;
    /**
     * One tenth of the screen width, in pixels.
     */
    public final int unit = (com.badlogic.gdx.Gdx.graphics.getWidth() / 10);
    protected int boardResolution;
    /**
     * Resolution directory prefix.
     */
    protected String resourceDir = "1440" + File.separator;
    protected int assetResolution;
    /**
     * Maps screen sizes to the resolution they use.
     */
    protected final TreeMap<Integer, Integer> breakpoints = new TreeMap<>();
    /**
     * Root application instance.
     */
    public final OnlineScreen app;
    /**
     * Localized strings.
     */
    public final I18NBundle bundle;
    /**
     * Scene2D stage of this screen.
     */
    protected com.badlogic.gdx.scenes.scene2d.Stage stage;
    /**
     * Busy indicator, turned round by {@link #showBusy()}.
     */
    protected Image busyIndicator;
    /**
     * Transparent full-screen image that blocks touches while busy.
     */
    protected Image inputBlocker;
    /**
     * Login view that handles responses and messages.
     */
    public final LoginScreen loginScreen;
    /**
     * Screen width in pixels at construction.
     */
    protected int screenWidth;
    /**
     * Screen height in pixels at construction.
     */
    protected int screenHeight;
    protected Label versionLabel;
    /**
     * All weak/common passwords loaded from {@code simple_pass.txt}.
     */
    public final ArrayList<String> simplePasswords;
    /**
     * Words decoded from the {@code ba} resource.
     */
    public final HashMap<String, String> badWords;
    /**
     * Fragments decoded from the {@code fo} resource.
     */
    public final HashMap<String, String> forbiddenFragments;
    /**
     * UI skin loaded from {@code skin/glassy-ui.json}.
     */
    private final Skin skin;
    /**
     * Input processor combining the stage and the back-key listener.
     */
    private InputMultiplexer inputMux;
    protected boolean scaled;
    /**
     * Character alphabet used to decode the obfuscated resource files.
     */
    private final char[] decodedChars = {'a', 'u', 'o', 'e', 'i', 'd', 't', 'n', 'f', 'k', 's', 'p', ' '};
    /**
     * Character alphabet corresponding to {@link #decodedChars} in the encoded resource files.
     */
    private final char[] encodedChars = {'B', '5', '7', '2', '0', '6', '@', '3', '1', '9', '8', '#', '4'};

    /**
     * Constructs an AuthScreen with the given application instance.
     * Loads the skin and word lists and sets up the UI.
     *
     * @param app the base application instance
     */
    public AuthScreen(OnlineScreen app) {
        this.app = app;
        bundle = app.getStrings();
        stage = new com.badlogic.gdx.scenes.scene2d.Stage(new com.badlogic.gdx.utils.viewport.ScreenViewport());
        screenWidth = com.badlogic.gdx.Gdx.graphics.getWidth();
        screenHeight = com.badlogic.gdx.Gdx.graphics.getHeight();
        simplePasswords = new ArrayList<>();
        badWords = new HashMap<>();
        forbiddenFragments = new HashMap<>();
        skin = new Skin(com.badlogic.gdx.Gdx.files.internal("skin/glassy-ui.json"));
        initBreakpoints();
        // These hooks run from the superclass constructor, so subclass field initializers have not
        // run yet when they are called.
        initUi();
        createWidgets();
        setupTouchHandler();
        loadSimplePasswords();
        loadWordLists();
        // The login screen is built after the word lists load and before bindListeners() and
        // setupScreen(). Code in initUi() and createWidgets() runs while it is still null.
        loginScreen = new LoginScreen(this, stage);
        bindListeners();
        setupScreen();
        setupInputProcessor();
    }

    /**
     * Shows the busy indicator and the input blocker and starts the indicator turning.
     */
    private void showBusy() {
        // Pending actions are cleared so a repeated call does not layer a new animation on an
        // earlier one.
        busyIndicator.clearActions();
        UiFactory.animate(busyIndicator);
        busyIndicator.setVisible(true);
        inputBlocker.setVisible(true);
    }


    /**
     * Adds a touch area that notifies the login screen on every touch-down.
     */
    private void setupTouchHandler() {
        com.badlogic.gdx.scenes.scene2d.Actor touchArea = UiFactory.createTouchArea();
        touchArea.addListener(new com.badlogic.gdx.scenes.scene2d.InputListener() {
            @Override
            public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                loginScreen.prepareForInput();
                // Returning false means this listener gets no touchUp or touchDragged events for
                // the press.
                return false;
            }
        });
        stage.addActor(touchArea);
    }

    /**
     * Loads the obfuscated bad-word and forbidden-phrase lists from their resource files.
     */
    private void loadWordLists() {
        // Each list loads in its own try block, so one failing resource does not affect the other.
        // On failure that map stays empty and no text matches it.
        try {
            String data = com.badlogic.gdx.Gdx.files.internal("fo").readString();
            // Pairs map by index. The two alphabets share no character, so the order of the
            // replacements does not change the result.
            for (int i = 0; i < encodedChars.length; i++) {
                data = data.replaceAll(encodedChars[i] + "", decodedChars[i] + "");
            }
            String[] lines = data.split("\\n");
            for (String line : lines) {
                line = line.trim();
                // Lines are trimmed first, so stray carriage returns and whitespace-only lines
                // never become keys.
                if (line.isEmpty()) {
                    continue;
                }
                // Only the presence of a key is checked, so the value is never read. Duplicate
                // lines collapse into one entry.
                forbiddenFragments.put(line, "*");
            }
        } catch (Exception e) {
        }
        try {
            String data = com.badlogic.gdx.Gdx.files.internal("ba").readString();
            for (int i = 0; i < encodedChars.length; i++) {
                data = data.replaceAll(encodedChars[i] + "", decodedChars[i] + "");
            }
            String[] lines = data.split("\\n");
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                badWords.put(line, "*");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks whether the given text contains any locally-flagged forbidden word or phrase.
     *
     * @param txt the text to check
     * @return {@code true} if a match is found
     */
    public boolean containsForbiddenWord(String txt) {
        // '|' is removed outright rather than turned into a space, so a word split by pipes is
        // rejoined. Every other non-letter becomes a space. For example "ab|c-de" becomes "abc
        // de".
        txt = txt.replace("|", "");
        ArrayList<String> words = new ArrayList<>();
        txt = txt.replaceAll("[^\\p{L}]", " ");
        words.addAll(Arrays.asList(txt.split(" ")));
        for (int i = 0; i < words.size(); i++) {
            // Whole-word lookup is exact and case-sensitive. The empty tokens left by consecutive
            // separators never match, because blank lines are skipped at load.
            if (badWords.get(words.get(i)) != null) {
                return true;
            }
        }
        // Fragments are matched as substrings of the letters-and-spaces text. A fragment that
        // holds any other character can never match.
        for (String key : forbiddenFragments.keySet()) {
            if (txt.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Combines the stage with a key listener that handles Back (4) and Escape (131).
     */
    private void setupInputProcessor() {
        InputAdapter backListener = new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // Keys other than Back and Escape are passed to the superclass handler.
                if (keycode != Input.Keys.BACK && keycode != Input.Keys.ESCAPE) {
                    return super.keyDown(keycode);
                }
                app.engine.goHome();
                return false;
            }
        };
        inputMux = new InputMultiplexer(stage, backListener);
    }

    /**
     * Populates the breakpoint map.
     */
    private void initBreakpoints() {
        // Keys are screen sizes and values the resolution used. Several sizes share one
        // resolution, for example 540 uses 480 and 800 uses 720. The TreeMap keeps the keys
        // sorted.
        breakpoints.put(480, 480);
        breakpoints.put(720, 720);
        breakpoints.put(1080, 1080);
        breakpoints.put(1440, 1440);
        breakpoints.put(540, 480);
        breakpoints.put(640, 600);
        breakpoints.put(600, 600);
        breakpoints.put(800, 720);
        breakpoints.put(1200, 1080);
    }

    /**
     * Loads the list of common weak passwords from {@code simple_pass.txt}.
     */
    private void loadSimplePasswords() {
        try {
            com.badlogic.gdx.files.FileHandle file = com.badlogic.gdx.Gdx.files.internal("simple_pass.txt");
            String data = file.readString();
            for (int i = 0; i < encodedChars.length; i++) {
                data = data.replaceAll(encodedChars[i] + "", decodedChars[i] + "");
            }
            String[] lines = file.readString().split("\\n");
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                simplePasswords.add(line);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks whether a password is considered weak (common, same as username, or a repeating character).
     *
     * @param pass the password to evaluate
     * @param user the associated username
     * @return {@code true} if the password is considered weak
     */
    public boolean isWeakPassword(String pass, String user) {
        for (String item : simplePasswords) {
            if (pass.equals(item)) {
                return true;
            }
        }
        if (pass.equals(user)) {
            return true;
        }
        // This is reached only when the password is neither common nor equal to the username.
        // All-same-character passwords count as weak, for example "aaaaaa". An empty or
        // one-character password also returns true, because the loop body never runs.
        for (int j = 1; j < pass.length(); j++) {
            if (pass.charAt(0) != pass.charAt(j)) {
                return false;
            }
        }
        return true;
    }

    public abstract boolean isEnabled();

    public abstract boolean isBusy();

    public void exitGame() {
        app.resetLoginState();
    }

    public boolean isKtNumber(String text) {
        // The lowercase "kt" must be followed by at least five digits and nothing else. "kt12345"
        // matches and "kt1234" does not.
        Pattern p = Pattern.compile("^(kt)[0-9]{5,}$");
        return p.matcher(text).matches();
    }

    public boolean isValidPassword(String text) {
        // The lookahead forbids any whitespace, and the length must be 6 to 12 characters.
        // "abc123" passes and "abc 123" fails.
        Pattern p = Pattern.compile("^(?=\\S+$).{6,12}$");
        return p.matcher(text).matches();
    }

    public boolean isValidUsername(String text) {
        // The name starts with a letter, and 2 to 15 more characters follow, for 3 to 16 in total.
        // "a.b" passes and "1ab" fails.
        Pattern p = Pattern.compile("^[a-zA-Z][a-zA-Z0-9._-]{2,15}$");
        return p.matcher(text).matches();
    }

    public abstract void refresh();

    /**
     * Returns true when the app is connected or a connection attempt succeeds.
     *
     * @return whether connected
     */
    public boolean isSessionReady() {
        // A connection attempt is made only when not already connected.
        if (app.isConnected()) return true;
        if (app.connect(true)) {
            return true;
        }
        return false;
    }

    /**
     * Shows the busy indicator on the render thread, from the sign-in threads too.
     */
    public void showBusyAsync() {
        com.badlogic.gdx.Gdx.app.postRunnable(() -> showBusy());
    }

    @Override
    public void resume() {
    }

    @Override
    public void onPacket(GameData packet) {
        // Any packet of type 24 hides the busy indicator. Only a subType of 23 shows the message and skips
        // the login screen, and all other packets still reach it.
        if (packet.gameType == 24) {
            hideBusy();
            if (packet.subType == 23) {
                loginScreen.showMessageAnimated(bundle.get("maintain_reject"));
                return;
            }
        }
        loginScreen.onResponse(packet);
    }

    protected abstract void initUi();

    protected int getBoardResolution() {
        return boardResolution;
    }

    @Override
    public void dispose() {
        // Auto-login is cancelled before the skin and stage it may use are disposed.
        loginScreen.cancelAutoLogin();
        skin.dispose();
        stage.dispose();
        loginScreen.dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void show() {
        // The combined processor is installed on every show, before auto-login starts.
        com.badlogic.gdx.Gdx.input.setInputProcessor(inputMux);
        loginScreen.autoLogin();
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void render(float delta) {
        com.badlogic.gdx.Gdx.gl.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
        com.badlogic.gdx.Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act();
        stage.draw();
    }

    @Override
    public void showToast(String text) {
        loginScreen.showMessage(text);
    }

    @Override
    public void hide() {
    }

    public String getResourceDir() {
        return resourceDir;
    }

    @Override
    public void onError(Exception error, boolean silent) {
    }

    public BitmapFont getFontTitle() {
        return fontTitle;
    }

    public BitmapFont getFont() {
        return font;
    }

    protected int getAssetResolution() {
        return assetResolution;
    }

    public BitmapFont getFontSmall() {
        return fontSmall;
    }

    public Skin getSkin() {
        return skin;
    }

    public BitmapFont getFontLabel() {
        return fontLabel;
    }

    /**
     * Hides the busy indicator and the input blocker.
     * On the render thread, so after a showBusyAsync called before it.
     */
    public void hideBusy() {
        com.badlogic.gdx.Gdx.app.postRunnable(() -> {
        busyIndicator.setVisible(false);
        busyIndicator.clearActions();
        inputBlocker.setVisible(false);
        });
    }

    /**
     * Creates the screen's widgets.
     * Called once during construction, after {@link #initUi()}.
     */
    protected abstract void createWidgets();

    /**
     * Called once during construction, after the login screen is created.
     */
    protected abstract void bindListeners();

    /**
     * Called once during construction, after {@link #bindListeners()}.
     */
    protected abstract void setupScreen();

    public abstract boolean isScaled();
}
