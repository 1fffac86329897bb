/*
 * Starts a local game server on port 9147 with one account, then launches the app on the host for
 * a given device size. Each test waits until that size's login screen appears and shows "Log in".
 * The app is closed before the server is stopped.
 */
package zaltavan.cotuong.chess.online.xiangqi;

import app.loading.stage.LogoLayout;
import app.ui.select.MenuScreen;

import console.HostDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/** The app starts on the host against the server stand-in and reaches the login screen of its device size. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private GameServer server;
    private HostDriver app;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(9147, "alice:secret1");
    }

    @After
    public void stop() {
        // app stays null if HostDriver.start failed, so only a started app is closed.
        if (app != null) app.close();
        server.stop();
    }

    private void reachesLogin(String device, Class<?> screen) throws Exception {
        app = HostDriver.start(device);
        // The screen name is part of the description passed to waitFor, so a timeout names the
        // screen that never showed.
        app.waitFor("the " + screen.getSimpleName() + " login screen", () -> screen.isInstance(app.screen()));
        app.waitForText("Log in");
    }

    @Test
    public void phoneReachesLogoLayout() throws Exception {
        reachesLogin(HostDriver.PHONE, LogoLayout.class);
    }

    @Test
    public void tabletReachesMenuScreen() throws Exception {
        reachesLogin(HostDriver.TABLET, MenuScreen.class);
    }
}
