/* The console start: stands in for the phone's screen and fingers. Runs AndroidLauncher on the Robolectric host
 * (JUnit's runner on this one Robolectric class) and reads commands from standard input. */
package console;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Commands: show, tap TEXT, tap X Y, drag X1 Y1 X2 Y2, type TEXT, back, quit; each activity that the app starts
 * is printed. Settings (system properties): device=phone|tablet; PREFS_DIR, the app's preferences folder (one per
 * player when two instances run side by side). The server's address comes from the environment variable SERVER_IP.
 */
@RunWith(RobolectricTestRunner.class)
public class Console {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Console.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        HostDriver app = HostDriver.start("tablet".equals(System.getProperty("device")) ? HostDriver.TABLET : HostDriver.PHONE);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line.trim());
                }
                lines.put("quit");
            } catch (Exception e) {
                lines.add("quit");
            }
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("Ready. Commands: show, tap TEXT, tap X Y, drag X1 Y1 X2 Y2, type TEXT, back, quit");
        while (true) {
            app.idle();
            for (Intent i; (i = shadowOf(app.activity).getNextStartedActivity()) != null; ) {
                System.out.println("started: " + i.getAction() + (i.getCategories() != null ? " [" + String.join(" ", i.getCategories()) + "]" : "")
                        + (i.getData() != null ? " " + i.getData() : ""));
            }
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line == null || line.isEmpty()) {
                continue;
            }
            String[] w = line.split(" ", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                if (w[0].equals("quit")) {
                    app.close();
                    return;
                } else if (w[0].equals("show")) {
                    System.out.println("[" + app.screen().getClass().getSimpleName() + "]");
                    app.texts().forEach(t -> System.out.println("  " + t));
                } else if (w[0].equals("tap") && arg.matches("\\d+ \\d+")) {
                    String[] xy = arg.split(" ");
                    app.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                } else if (w[0].equals("drag") && arg.matches("\\d+ \\d+ \\d+ \\d+")) {
                    int[] p = Arrays.stream(arg.split(" ")).mapToInt(Integer::parseInt).toArray();
                    app.drag(p[0], p[1], p[2], p[3]);
                } else if (w[0].equals("tap") && app.hasText(arg)) {
                    app.tap(arg);
                } else if (w[0].equals("type")) {
                    app.type(arg);
                } else if (w[0].equals("back")) {
                    app.back();
                } else {
                    System.out.println("? " + line + (w[0].equals("tap") ? " (no such text shown)" : ""));
                }
            } catch (Throwable e) {
                System.out.println("! " + e);
            }
        }
    }
}
