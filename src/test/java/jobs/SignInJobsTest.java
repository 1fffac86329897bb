package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.auth.AuthScreen;
import app.auth.LoadingScreen;
import app.auth.LobbyScreen;
import app.chess.GameData;
import app.chess.Packet;
import app.loading.stage.LogoLayout;
import app.online.OnlineScreen;
import app.ui.Prefs;
import app.ui.select.MenuScreen;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import console.HostDriver;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/** The start and sign-in jobs (issue 10) through the app on the host, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GameServer server;
    private HostDriver app;

    @After
    public void tearDown() {
        if (app != null) app.close();
        if (server != null) server.stop();
        System.clearProperty("PREFS_DIR");
    }

    private OnlineScreen online() {
        return (OnlineScreen) app.game;
    }

    /** A text of the app's bundle, formatted on the game loop: the bundle's formatter shares one buffer, so a format on this thread can mix with one the app makes at the same time. */
    private String text(String key, Object... args) {
        return app.onGame(() -> online().getStrings().format(key, args));
    }

    /** Preferences the app finds at its start, as it writes them itself (name, value, ...). */
    private void savedPrefs(String... pairs) throws Exception {
        File dir = tmp.newFolder();
        System.setProperty("PREFS_DIR", dir.getPath());
        Properties p = new Properties();
        for (int i = 0; i < pairs.length; i += 2) p.setProperty(pairs[i], pairs[i + 1]);
        try (OutputStream out = new FileOutputStream(new File(dir, "chess_linh_dun_data"))) {
            p.storeToXML(out, null);
        }
    }

    /** Starts the app and waits for its login form to take input (the blocker over it hidden). */
    private AuthScreen loginForm(String device) throws Exception {
        app = HostDriver.start(device);
        formReady();
        return (AuthScreen) app.screen();
    }

    private void formReady() {
        app.waitFor("the login form", () -> app.onGame(() -> app.game.getScreen() instanceof AuthScreen
                && !((Actor) GameFixture.field(app.game.getScreen(), "inputBlocker")).isVisible()));
    }

    /** The visible text fields (username, password) and image buttons (eye), top to bottom. */
    private List<Actor> widgets(Class<?> type) {
        Stage stage = app.stage();
        return app.onGame(() -> {
            List<Actor> out = new ArrayList<>();
            collect(stage.getRoot(), type, out);
            out.sort((p, q) -> Float.compare(q.localToStageCoordinates(new Vector2()).y, p.localToStageCoordinates(new Vector2()).y));
            return out;
        });
    }

    private static void collect(Actor a, Class<?> type, List<Actor> out) {
        if (!a.isVisible()) return;
        if (type.isInstance(a)) out.add(a);
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, type, out);
    }

    /** Taps the actor's centre and waits until the form stops moving. */
    private void tap(Actor a) {
        app.tap(a);
        settle(a);
    }

    private void settle(Actor a) {
        app.waitFor("the form to settle", () -> app.onGame(() -> !a.getParent().hasActions()));
    }

    private TextField field(int i) {
        return (TextField) widgets(TextField.class).get(i);
    }

    /** Taps the field and replaces its text (a quick second tap selects a word: the backspaces clear either way). */
    private void typeInto(int i, String text) {
        tap(field(i));
        app.type("\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b" + text);
    }

    private void lobbyOpensAs(String name) {
        app.waitFor("the lobby", () -> app.screen() instanceof LobbyScreen);
        assertEquals(2, online().getLoginState());
        assertEquals(name, app.onGame(() -> online().getPlayer().getName()));
    }

    /** Job 1: the splash fills its bar and hands over to the device's login screen; the app connects and pings. */
    @Test
    public void launch() throws Exception {
        try (ServerSocket listener = new ServerSocket(9147, 5, InetAddress.getLoopbackAddress())) {
            listener.setSoTimeout((int) HostDriver.TIMEOUT);
            app = HostDriver.start(HostDriver.PHONE);
            app.waitFor("LogoLayout", () -> app.screen() instanceof LogoLayout);
            Object[] splash = new Object[1];
            for (Object s : (Iterable<?>) GameFixture.field(app.game, "disposables")) if (s instanceof LoadingScreen) splash[0] = s;
            assertEquals("100%", app.onGame(() -> ((Label) GameFixture.field(splash[0], "percentLabel")).getText().toString()));
            try (Socket c = listener.accept()) {
                DataInputStream in = new DataInputStream(c.getInputStream());
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                byte[] der = Files.readAllBytes(Paths.get("stubs/server/private.der"));
                GameData ping = Packet.read(body, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)));
                assertEquals(26, ping.gameType);
                assertEquals("MSG_PING server, Connect success", ping.player.getName());
            }
        }
        app.close();
        app = HostDriver.start(HostDriver.TABLET);
        app.waitFor("MenuScreen", () -> app.screen() instanceof MenuScreen);
    }

    /** Job 2: log in with a username and password; the field checks and a wrong password show their messages. */
    @Test
    public void logIn() throws Exception {
        server = GameServer.start(9147, "alice:secret1");
        loginForm(HostDriver.PHONE);
        app.tap(text("login"));
        app.waitForText(text("username_missing", 3) + "\n" + text("password_missing", 6, 12));
        typeInto(0, "Alice");
        typeInto(1, "secret2");
        app.tap(text("login"));
        app.waitForText(text("login_fail"));
        formReady();
        typeInto(1, "secret1");
        app.tap(text("login"));
        lobbyOpensAs("alice");
    }

    /** Job 2: with no server, logging in shows send_error. */
    @Test
    public void logInWithoutServer() throws Exception {
        loginForm(HostDriver.PHONE);
        typeInto(0, "alice");
        typeInto(1, "secret1");
        app.tap(text("login"));
        app.waitForText(text("send_error"));
    }

    /** Job 3: play now registers a device account (2/21); with a saved origin account it logs into that one. */
    @Test
    public void playNow() throws Exception {
        server = GameServer.start(9147, "alice:secret1");
        AuthScreen form = loginForm(HostDriver.PHONE);
        app.tap(text("enter"));
        app.waitFor("the lobby", () -> app.screen() instanceof LobbyScreen);
        String name = app.onGame(() -> online().getPlayer().getName());
        assertTrue(name, form.isKtNumber(name));
        assertEquals(name, app.onGame(() -> Prefs.getInstance().getString("origin_username")));
        app.close();
        savedPrefs("origin_username", "alice", "origin_password", "secret1");
        loginForm(HostDriver.PHONE);
        app.tap(text("enter"));
        lobbyOpensAs("alice");
    }

    /** Job 4: started with saved credentials, the app logs in by itself. */
    @Test
    public void autoLogin() throws Exception {
        server = GameServer.start(9147, "alice:secret1");
        savedPrefs("username", "alice", "password", "secret1", "auto_login", "true");
        app = HostDriver.start(HostDriver.TABLET);
        lobbyOpensAs("alice");
    }

    /** Job 2: a login's thread shows and hides the busy indicator (over the form while it waits) on the render thread. */
    @Test
    public void panelsOnRenderThread() throws Exception {
        server = GameServer.start(9147, "alice:secret1");
        AuthScreen form = loginForm(HostDriver.PHONE);
        List<Thread> changes = java.util.Collections.synchronizedList(new ArrayList<>());
        app.onGame(() -> {
            java.lang.reflect.Field panel = AuthScreen.class.getDeclaredField("inputBlocker");
            panel.setAccessible(true);
            panel.set(form, LobbyPairingJobsTest.recording((Image) panel.get(form), changes));
            return null;
        });
        typeInto(0, "alice");
        typeInto(1, "secret2");
        app.tap(text("login"));
        app.waitForText(text("login_fail"));
        formReady();
        assertTrue(changes.toString(), changes.size() >= 2); // shown, then hidden
        LobbyPairingJobsTest.onRenderThread(app, changes);
    }

    /** Job 5: the hint under the username field and "forgot password" fill in the saved origin account. */
    @Test
    public void originAccount() throws Exception {
        server = GameServer.start(9147, "alice:secret1");
        savedPrefs("origin_username", "alice", "origin_password", "secret1", "hide_register", "true");
        loginForm(HostDriver.TABLET);
        typeInto(0, "b");
        tap(app.waitForText("alice").actor);
        assertEquals("alice", field(0).getText());
        assertEquals("secret1", field(1).getText());
        typeInto(0, "bob");
        typeInto(1, "");
        tap(app.waitForText(text("forgot_pass")).actor);
        app.waitForText(text("login_origin_account"));
        assertEquals("alice", field(0).getText());
        assertEquals("secret1", field(1).getText());
    }

    /** Job 6: the eye shows and hides the password; the form rises for the keyboard and drops back. */
    @Test
    public void passwordAndKeyboard() throws Exception {
        server = GameServer.start(9147, "alice:secret1");
        loginForm(HostDriver.PHONE);
        TextField password = field(1);
        Actor root = password.getParent();
        tap(password);
        assertEquals(1280 * 0.08f, app.onGame(root::getY), 0.5f);
        app.type("secret1");
        Actor eye = widgets(ImageButton.class).get(0);
        tap(eye);
        assertFalse(app.onGame(password::isPasswordMode));
        tap(eye);
        assertTrue(app.onGame(password::isPasswordMode));
        app.tap(5, 5);
        settle(password);
        assertEquals(0f, app.onGame(root::getY), 0.5f);
        assertEquals("secret1", password.getText());
    }

    /** Job 7: back on the login screen sends the app home. */
    @Test
    public void backGoesHome() throws Exception {
        server = GameServer.start(9147, "alice:secret1");
        loginForm(HostDriver.PHONE);
        app.back();
        Intent[] home = new Intent[1];
        app.waitFor("the home screen", () -> (home[0] = shadowOf(app.activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_MAIN, home[0].getAction());
        assertTrue(home[0].hasCategory(Intent.CATEGORY_HOME));
    }

    /** Job 8: a maintenance refusal (24/23) on the login screen shows maintain_reject. */
    @Test
    public void maintenanceRefusal() throws Exception {
        server = GameServer.start(9147, "alice:secret1");
        loginForm(HostDriver.PHONE);
        app.waitFor("connected", online()::isConnected);
        app.waitFor("maintain_reject", () -> {
            server.command("reject");
            return app.hasText(text("maintain_reject"));
        });
    }

    /** AuthScreen's username, password, weak-password and kt-number checks. */
    @Test
    public void authRules() throws Exception {
        AuthScreen form = loginForm(HostDriver.PHONE);
        assertTrue(form.isValidUsername("a.b"));
        assertTrue(form.isValidUsername("Abcdefghij_12-.9"));
        assertFalse(form.isValidUsername("ab"));
        assertFalse(form.isValidUsername("1ab"));
        assertFalse(form.isValidUsername("abcdefghij_12-.9x"));
        assertFalse(form.isValidUsername("a b"));
        assertTrue(form.isValidPassword("abc123"));
        assertTrue(form.isValidPassword("abcdefghij12"));
        assertFalse(form.isValidPassword("abc12"));
        assertFalse(form.isValidPassword("abcdefghij123"));
        assertFalse(form.isValidPassword("abc 123"));
        assertTrue(form.isWeakPassword("qwerty", "alice"));
        assertTrue(form.isWeakPassword("alice1", "alice1"));
        assertTrue(form.isWeakPassword("aaaaaaa", "alice"));
        assertFalse(form.isWeakPassword("secret1", "alice"));
        assertTrue(form.isKtNumber("kt12345"));
        assertTrue(form.isKtNumber("kt123456"));
        assertFalse(form.isKtNumber("kt1234"));
        assertFalse(form.isKtNumber("KT12345"));
        assertFalse(form.isKtNumber("kt12345a"));
    }
}
