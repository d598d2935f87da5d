package com.mirelor.schoolrider;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The app's start: launches the manifest's launcher activity (or the activity named by
 * -Dapp.start, with -Dapp.extras=key=value,...) under Robolectric against the stub server,
 * runs the user's steps from -Dapp.steps, prints the visible texts and saves a screenshot to
 * -Dapp.shot (default target/screen.png). Not a test: `mvn test -Dtest=LaunchApp` runs it.
 *
 * Steps, separated by ';': `type ID TEXT`, `click ID`, `tap TEXT`, `link TEXT`, `scroll ID`, `back`,
 * `wait SECONDS`, `start ACTIVITY key=value,...`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StubServer server = AppDriver.startServer(true);
        System.out.println(server == null ? "Using the stub server already on port " + AppDriver.port()
                : "Started the stub server on port " + AppDriver.port());
        AppDriver app = new AppDriver();
        app.onScreen = true;
        try {
            start(app, System.getProperty("app.start", "NewLoginActivity"), System.getProperty("app.extras", ""));
            for (String step : System.getProperty("app.steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                boolean taken = run(app, step);
                System.out.println("> " + step + "  ->  " + screen(app) + (taken ? "" : "  (the view is disabled: nothing happens)")
                        + (AppDriver.toast() == null ? "" : "  toast: " + AppDriver.toast()));
            }
            System.out.println("== " + screen(app));
            String shot = System.getProperty("app.shot", "target/screen.png");
            if (app.top() != null) {
                app.screenshot(shot);
                System.out.print(app.screenTexts());
            }
            if (AppDriver.toast() != null) System.out.println("== toast: " + AppDriver.toast());
            for (Intent i : app.external) System.out.println("== other app: " + i.getAction() + " " + i.getData());
            if (app.top() != null) System.out.println("== screenshot: " + shot);
        } finally {
            if (server != null) server.stop();
        }
    }

    /** Starts the named activity by an explicit intent with string extras "key=value,key=value". */
    @SuppressWarnings("unchecked")
    private static void start(AppDriver app, String name, String extras) throws ClassNotFoundException {
        Intent intent = new Intent();
        for (String extra : extras.split(",")) {
            int eq = extra.indexOf('=');
            if (eq > 0) intent.putExtra(extra.substring(0, eq).trim(), extra.substring(eq + 1).trim());
        }
        app.launch((Class<? extends Activity>) Class.forName("com.mirelor.schoolrider." + name), intent);
    }

    /** The name of the screen on top, or a note that the app closed its last one. */
    private static String screen(AppDriver app) {
        return app.top() == null ? "(no screen left: the app finished its last one)" : app.top().getClass().getSimpleName();
    }

    /** Runs one step of the user's input; false when it tapped a disabled view, which does nothing. */
    private static boolean run(AppDriver app, String step) throws ClassNotFoundException, InterruptedException {
        String[] p = step.split("\\s+", 3);
        switch (p[0]) {
            case "type":
                app.type(p[1], p.length > 2 ? p[2] : "");
                break;
            case "click":
                return app.click(p[1]);
            case "tap":
                return app.clickText(step.substring(4).trim());
            case "link":
                app.clickLink(step.substring(5).trim());
                break;
            case "scroll":
                app.scroll(p[1]);
                break;
            case "start":
                start(app, p[1], p.length > 2 ? p[2] : "");
                break;
            case "back":
                app.back();
                break;
            case "wait":
                // Each second of app time comes after a second of real time, for the app's background work.
                long end = System.currentTimeMillis();
                for (long s = Long.parseLong(p[1]); s > 0; s--) {
                    end += 1000;
                    Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
                    app.waitFor(Duration.ofSeconds(1));
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        return true;
    }
}
