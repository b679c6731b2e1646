/*
 * Test helpers that drive the app as the system would: launching from the launcher intent, turning
 * each started intent into a built and resumed activity, and pumping the main looper while real
 * background threads and loopback servers answer. Every wait goes through await, which idles the
 * looper, checks the condition and sleeps in 20 ms steps for up to 15 seconds before failing.
 */
package com.syrezo.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app as Android would under Robolectric: the main looper, the screens it starts, servers on loopback. */
public final class AppRunner {
    private AppRunner() {
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Work that background threads post to the main thread runs only when the looper is
            // idled here, so each round lets their results reach the activities.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The short sleep gives background threads time to progress between checks.
            Thread.sleep(20);
        }
    }

    /** Lets the background work run for a while, the main looper with it. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end);
    }

    /** Waits until the activity starts another screen, and gives its intent. */
    public static Intent awaitStarted(Activity from) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so the caller owns it and a later follow
        // will not see it again.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Launches the app from its launcher intent, as the home screen does. */
    public static Activity launch() throws ClassNotFoundException {
        // The same path as a tap on the icon: the manifest's launcher activity, started with its
        // launch intent.
        return build(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.syrezo.com"));
    }

    /** Launches the app and follows the launcher screen to the screen it opens. */
    public static Activity launchToNextScreen() throws Exception {
        Activity splash = launch();
        // peek does not consume the intent, so follow below still finds it.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return follow(splash);
    }

    /** Builds the screen that the activity started, as Android would, or null when it started none. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An implicit intent, such as a view link for another app, has no component and is not
        // built.
        return intent == null || intent.getComponent() == null ? null : build(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity build(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the screen is as a user
        // would see it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** FileProvider keeps the file roots of the first test that used it, in that test's own folders: forget them. */
    public static void forgetFileRoots() throws ReflectiveOperationException {
        // The cache is static and outlives a test; clearing it makes the next getUriForFile read
        // the roots again for the current test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** An HTTP server on loopback for a test's own answers. */
    public static HttpServer serve(int port, HttpHandler handler) throws IOException {
        // Backlog 0 takes the system default; one context at the root sends every path to the
        // handler.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        // With no executor set, handlers run on the server's own thread, apart from the main
        // looper.
        server.start();
        return server;
    }
}
