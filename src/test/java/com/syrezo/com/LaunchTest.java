/*
 * Tests SplashActivity's startup against local backends: which config host wins, what gets saved,
 * the proxy fallback, the technical work dialog and the returning-user path. Each test starts only
 * the servers it needs on ports 8080 and 8081, and a port with no server counts as a dead host.
 * Settings are read through the same PreferenceStore the app uses.
 */
package com.syrezo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.net.PreferenceStore;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.syrezo.com.presentation.MainActivity;
import com.syrezo.com.presentation.SplashActivity;
import com.syrezo.com.service.CheckUpdateService;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Null until a test starts them; stopServers skips the ones left null.
     */
    private BackendServer first;
    private BackendServer second;
    private HttpServer proxy;
    /**
     * Built on the test application, so it reads and writes the same store as the screens under
     * test.
     */
    private final PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());

    /**
     * Runs after each test, passing or not, so the fixed ports are free for the next one.
     */
    @After
    public void stopServers() {
        for (BackendServer server : new BackendServer[]{first, second}) {
            if (server != null) {
                server.stop();
            }
        }
        if (proxy != null) {
            proxy.stop(0);
        }
    }

    private static JsonObject data() throws Exception {
        return BackendServer.load(BackendServer.DATA_FILE);
    }

    private static SplashActivity launch() throws ClassNotFoundException {
        // Also checks that the launcher intent resolves to the splash screen.
        Activity launched = AppRunner.launch();
        assertEquals(SplashActivity.class, launched.getClass());
        return (SplashActivity) launched;
    }

    @Test
    public void launchSavesTheConfigAndOpensTheMainScreen() throws Exception {
        first = new BackendServer(8080, data()).start();
        SplashActivity splash = launch();
        // Waits for the started intent rather than a fixed delay, since the config arrives from a
        // background request.
        Intent next = AppRunner.awaitStarted(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen finishes on handing over, so back does not return to it.
        assertTrue(splash.isFinishing());
        // The host that answered is saved as api_current_host, which later requests such as the
        // update check use.
        assertEquals("http://127.0.0.1:8080", prefs.getSetting("api_current_host"));
        String trackingUrl = data().getAsJsonObject("config").get("tracking_url").getAsString();
        assertEquals(trackingUrl, prefs.getSetting("tracking_url"));
        // The raw stored value differs from the one getSetting returns, so tracking_url is kept in
        // an encoded form and decoded on read.
        assertNotEquals(trackingUrl, prefs.prefs.getString("tracking_url", ""));
        // Version and sub id come from the package and resources, not from the backend.
        assertEquals("1.0.3", prefs.getSetting("version"));
        assertEquals("1", prefs.getSetting("sub_app_id"));
    }

    @Test
    public void aDeadFirstHostIsPassedOver() throws Exception {
        // Only 8081 runs, so the request to 8080 fails and the next host is tried.
        second = new BackendServer(8081, data()).start();
        SplashActivity splash = launch();
        AppRunner.awaitStarted(splash);
        assertEquals("http://127.0.0.1:8081", prefs.getSetting("api_current_host"));
        // country is expected from the host that answered, so the second host's config is the one
        // saved.
        assertEquals("DE", prefs.getSetting("country"));
    }

    @Test
    public void aHostAnsweringErrorIsPassedOver() throws Exception {
        JsonObject wrongToken = data();
        // The first host is reachable but rejects the token, so this covers an error reply rather
        // than a dead host.
        wrongToken.addProperty("token", "another-token");
        first = new BackendServer(8080, wrongToken).start();
        JsonObject other = data();
        // A distinct tracking_url shows which host's config was saved.
        other.getAsJsonObject("config").addProperty("tracking_url", "http://second.test/track");
        second = new BackendServer(8081, other).start();
        AppRunner.awaitStarted(launch());
        assertEquals("http://127.0.0.1:8081", prefs.getSetting("api_current_host"));
        assertEquals("http://second.test/track", prefs.getSetting("tracking_url"));
    }

    @Test
    public void whenEveryHostFailsTheSavedProxyIsAskedWithItsCredentials() throws Exception {
        // Basic credentials in the form the saved proxy_auth holds them: Base64 of user and
        // password joined by a colon.
        String credentials = Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8));
        prefs.putSetting("proxy", "127.0.0.1:8089");
        prefs.putSetting("proxy_auth", credentials);
        // No backend runs, so every direct host fails and only the proxy is left.
        prefs.putSetting("api_current_host", "http://127.0.0.1:8080");
        String[] asked = new String[1];
        proxy = AppRunner.serve(8089, exchange -> {
            // Answers 407 with a challenge unless the request carries the matching
            // Proxy-Authorization, so the config arrives only if the app sends the credentials.
            if (!("Basic " + credentials).equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
                exchange.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"proxy\"");
                exchange.sendResponseHeaders(407, -1);
            } else {
                // Through a proxy the request line carries the full target URL, which is recorded
                // for the check below.
                asked[0] = exchange.getRequestURI().toString();
                byte[] body = "{\"status\":\"ok\",\"tracking_url\":\"http://proxied.test/track\"}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });

        AppRunner.awaitStarted(launch());
        // The proxied request goes to the saved api_current_host's get-config, with app_id and
        // token in the query.
        assertTrue(asked[0], asked[0].startsWith("http://127.0.0.1:8080/get-config?app_id=1&token=local-token&lng="));
        assertEquals("http://proxied.test/track", prefs.getSetting("tracking_url"));
    }

    @Test
    public void technicalWorkShowsItsMessageAndItsButtonClosesTheApp() throws Exception {
        JsonObject work = new JsonObject();
        // The app replaces {time} in the message with the time field formatted as a date.
        work.addProperty("msg", "Back at {time}");
        work.addProperty("time", "1700000000");
        work.addProperty("button", "Close");
        JsonObject data = data();
        data.getAsJsonObject("config").add("technical_work", work);
        first = new BackendServer(8080, data).start();
        SplashActivity splash = launch();
        AppRunner.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected text reads the time field as seconds, times 1000 as milliseconds, formatted
        // in the default locale and time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(1700000000000L));
        assertEquals("Back at " + time, shadowOf(dialog).getMessage().toString());
        // Not cancelable, so back cannot dismiss it and the button is the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.await(splash::isFinishing);
        // No next screen: closing from the dialog must not open MainActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aReturningUserStartsTheUpdateCheckAndMovesToANewLinkHost() throws Exception {
        // A saved uid marks a returning user; the saved link's host differs from the one in the
        // config's link.
        prefs.putSetting("uid", "user-1");
        prefs.putSetting("default_link", "http://old.test/home");
        first = new BackendServer(8080, data()).start();
        SplashActivity splash = launch();
        Intent next = AppRunner.awaitStarted(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A returning user's launch also starts the update check.
        assertEquals(CheckUpdateService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        // saveSetting saw the config's default_link on another host and recorded the old one.
        assertEquals("old.test", prefs.getSetting("old_host"));
        assertEquals("1", prefs.getSetting("new_url"));
    }
}
