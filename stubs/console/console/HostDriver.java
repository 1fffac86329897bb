/* Stand-in for the phone's screen and fingers (tests and the console start): runs AndroidLauncher on the Robolectric
 * host and reads and drives the current screen through the Android backend stand-in's input. */
package console;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ui.Prefs;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.HostInput;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import zaltavan.cotuong.chess.online.xiangqi.AndroidLauncher;

/**
 * One running app. Call it from the Robolectric test's thread (the Android main thread): every wait idles the paused
 * main looper, so AdHandler's messages run. Screen state is read on the game loop's thread (onGame).
 */
public class HostDriver {
    public static final String PHONE = "w360dp-h640dp-xhdpi", TABLET = "w768dp-h1024dp-mdpi";
    public static final long TIMEOUT = 15000;

    /**
     * A visible text: a Label, a TextButton or a TextField (its text, else its hint; listed even when empty), centre in
     * screen pixels; or a picture: an Image, or a button without text, by its picture's file name.
     */
    public static class Text {
        public final String text, kind;
        public final int x, y;
        public final Actor actor;

        Text(String text, String kind, int x, int y, Actor actor) {
            this.text = text;
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.actor = actor;
        }

        @Override
        public String toString() {
            return kind + " \"" + text.replace("\n", "\\n") + "\" @ " + x + "," + y;
        }
    }

    private final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher activity;
    public final Game game;
    private volatile Thread gameThread;

    private HostDriver(ActivityController<AndroidLauncher> controller) throws Exception {
        this.controller = controller;
        activity = controller.get();
        Object ads = field(activity, "adController");
        game = (Game) field(ads, "game");
    }

    /** Starts the app on a device of these Robolectric qualifiers (PHONE, TABLET) and waits for its first screen. */
    public static HostDriver start(String qualifiers) throws Exception {
        // A new app process has no Prefs yet: an earlier app's connection thread may have made one after its
        // dispose (LobbyScreen.onError reads the password), holding that app's preferences folder; close() waits
        // for that thread.
        Field prefs = Prefs.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        RuntimeEnvironment.setQualifiers(qualifiers);
        HostDriver d = new HostDriver(Robolectric.buildActivity(AndroidLauncher.class).setup());
        d.waitFor("the first screen", () -> d.stage() != null, TIMEOUT);
        return d;
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Runs the main looper's due messages. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls the condition (idling the main looper) until it holds; fails with the description after timeoutMs. */
    public void waitFor(String description, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                String shown;
                try {
                    shown = texts().toString();
                } catch (Throwable e) {
                    shown = e.toString();
                }
                throw new AssertionError("timed out waiting for " + description + "; shown: " + shown);
            }
            pause();
        }
    }

    public void waitFor(String description, BooleanSupplier condition) {
        waitFor(description, condition, TIMEOUT);
    }

    /** Waits until a visible text equals (or, for none equal, contains) this one. */
    public Text waitForText(String text) {
        Text[] found = new Text[1];
        waitFor("text \"" + text + "\"", () -> (found[0] = find(text)) != null, TIMEOUT);
        return found[0];
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the callable on the game loop's thread (at once when called there) and returns its result (its exception is thrown here). */
    public <T> T onGame(Callable<T> callable) {
        if (Thread.currentThread() == gameThread) {
            try {
                return callable.call();
            } catch (Exception e) {
                throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
            }
        }
        FutureTask<T> task = new FutureTask<>(() -> {
            gameThread = Thread.currentThread();
            return callable.call();
        });
        Gdx.app.postRunnable(task);
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!task.isDone()) {
            idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game loop did not run a task in " + TIMEOUT + " ms");
            }
            pause();
        }
        try {
            return task.get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public Screen screen() {
        return onGame(game::getScreen);
    }

    /** The stage the current input processor hands events to (itself, or the first in a multiplexer). */
    public Stage stage() {
        return onGame(() -> stageOf(Gdx.input.getInputProcessor()));
    }

    private static Stage stageOf(InputProcessor p) {
        if (p instanceof InputMultiplexer) {
            for (InputProcessor q : ((InputMultiplexer) p).getProcessors()) {
                if (stageOf(q) != null) {
                    return stageOf(q);
                }
            }
        }
        return p instanceof Stage ? (Stage) p : null;
    }

    /** The visible texts of the current stage, in drawing order, whose centre lies on the screen. */
    public List<Text> texts() {
        return onGame(() -> {
            List<Text> out = new ArrayList<>();
            Stage stage = stageOf(Gdx.input.getInputProcessor());
            if (stage != null) {
                collect(stage, stage.getRoot(), out);
            }
            return out;
        });
    }

    private static void collect(Stage stage, Actor a, List<Text> out) {
        if (!a.isVisible()) {
            return;
        }
        String text = null, kind = null;
        if (a instanceof TextButton && ((TextButton) a).getText().length() > 0) {
            text = ((TextButton) a).getText().toString();
            kind = "button";
        } else if (a instanceof Label) {
            text = ((Label) a).getText().toString();
            kind = "label";
        } else if (a instanceof TextField) {
            TextField f = (TextField) a;
            text = f.getText().isEmpty() && f.getMessageText() != null ? f.getMessageText()
                    : f.isPasswordMode() ? f.getText().replaceAll(".", "*") : f.getText();
            kind = "field";
        } else if (a instanceof Image || a instanceof Button && !(a instanceof ImageButton)) { // an ImageButton's Image is its child
            text = picture(a instanceof Image ? ((Image) a).getDrawable()
                    : a instanceof CheckBox ? ((CheckBox) a).getImage().getDrawable() : ((Button) a).getStyle().up);
            kind = "image";
        }
        if (text != null && (!text.isEmpty() || a instanceof TextField)) {
            Vector2 p = stage.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
            if (p.x >= 0 && p.y >= 0 && p.x < Gdx.graphics.getWidth() && p.y < Gdx.graphics.getHeight()) {
                out.add(new Text(text, kind, Math.round(p.x), Math.round(p.y), a));
            }
        }
        if (a instanceof Group && !(a instanceof TextButton)) {
            for (Actor child : ((Group) a).getChildren().begin()) {
                if (child == null) {
                    break;
                }
                collect(stage, child, out);
            }
            ((Group) a).getChildren().end();
        }
    }

    /** The file name of the picture; null for none, or one drawn from no file. */
    private static String picture(Drawable d) {
        TextureData data = d instanceof TextureRegionDrawable ? ((TextureRegionDrawable) d).getRegion().getTexture().getTextureData() : null;
        return data instanceof FileTextureData ? ((FileTextureData) data).getFileHandle().name() : null;
    }

    /** The visible text equal to this one (the topmost), else the topmost containing it; null if none. */
    public Text find(String text) {
        Text equal = null, containing = null;
        for (Text t : texts()) {
            if (t.text.equals(text)) {
                equal = t;
            } else if (t.text.contains(text)) {
                containing = t;
            }
        }
        return equal != null ? equal : containing;
    }

    public boolean hasText(String text) {
        return find(text) != null;
    }

    /** Waits until the point (screen pixels; null while there is none) is where it was a frame before, and returns it. */
    public int[] inPlace(String description, Supplier<int[]> point) {
        int[][] seen = {null};
        waitFor(description + " in place", () -> {
            int[] now = point.get();
            boolean same = now != null && seen[0] != null && now[0] == seen[0][0] && now[1] == seen[0][1];
            seen[0] = now;
            return same;
        });
        return seen[0];
    }

    /** Waits for the text to be shown where it was a frame before (laid out, and not moving), then taps its centre. */
    public void tap(String text) {
        waitForText(text);
        int[] p = inPlace("text \"" + text + "\"", () -> {
            Text t = find(text);
            return t == null ? null : new int[]{t.x, t.y};
        });
        tap(p[0], p[1]);
    }

    /** The actor's centre in screen pixels from the top left corner. */
    public int[] centre(Actor a) {
        return onGame(() -> {
            Vector2 p = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
            return new int[]{Math.round(p.x), Math.round(p.y)};
        });
    }

    /** Taps the actor's centre once it stands where it stood a frame before. */
    public void tap(Actor a) {
        int[] p = inPlace("the actor", () -> centre(a));
        tap(p[0], p[1]);
    }

    /** A tap at (x, y), screen pixels from the top left corner. */
    public void tap(int x, int y) {
        input().tap(x, y);
    }

    /** A finger pressed at (x1, y1), moved in ten steps a frame apart to (x2, y2), and lifted there. */
    public void drag(int x1, int y1, int x2, int y2) {
        input().touch(0, x1, y1);
        for (int i = 1; i <= 10; i++) {
            pause();
            input().touch(1, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        input().touch(2, x2, y2);
    }

    /** Types the text into the focused field. */
    public void type(String text) {
        input().type(text);
    }

    public void back() {
        input().key(Input.Keys.BACK);
    }

    private HostInput input() {
        return activity.getInput();
    }

    /**
     * Destroys the activity; the game loop has ended when this returns, and so has the connection's reader thread,
     * whose report of the closed socket (LobbyScreen.onError) reads the preferences through Gdx.app: a later app's.
     */
    public void close() {
        Thread reader;
        try {
            reader = (Thread) field(field(field(game, "connection"), "reader"), "thread");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        controller.pause().stop().destroy();
        idle();
        if (reader != null) {
            waitFor("the connection's reader thread to end", () -> !reader.isAlive());
        }
    }
}
