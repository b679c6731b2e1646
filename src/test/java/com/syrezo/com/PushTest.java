/*
 * Tests the push path end to end: registering with a local backend, subscribing to the topics in
 * its reply, and turning Firebase messages into notifications. deliver builds a messaging intent
 * with notification extras and runs MyFirebaseMessagingService on it. The posted notifications are
 * read back through the shadow of the NotificationManager. Subscribed topics live on the shared
 * FirebaseMessaging instance, so they are cleared before each test.
 */
package com.syrezo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.net.HttpPostTask;
import app.net.PreferenceStore;

import backend.BackendServer;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.syrezo.com.notification.MyFirebaseMessagingService;
import com.syrezo.com.presentation.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The shadow records every notification posted, so tests can check what was shown and how
     * many.
     */
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Before
    public void clearTopics() {
        // FirebaseMessaging.getInstance() returns the same instance in every test. Without this, a
        // subscription left by one test would break the isEmpty check in another.
        FirebaseMessaging.getInstance().topics.clear();
    }

    /**
     * Uses a valid colour, so only the url varies between calls.
     */
    private static void deliver(String url) {
        deliver(url, "#FF6F00");
    }

    private static void deliver(String url, String color) {
        // The gcm.n.e flag marks the intent as a notification message. The data-only case further
        // down leaves it out, and nothing is shown.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", "Bonus")
                .putExtra("gcm.n.body", "Your bonus is waiting")
                .putExtra("gcm.n.color", color)
                .putExtra("from", "sender");
        // With a null url the extra is left out entirely, and the notification then has no tap
        // action.
        if (url != null) {
            message.putExtra("url", url);
        }
        // startCommand(0, 1) hands the intent to onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void theFirstRunRegistersTheClientAndSubscribesTheTopicsOfTheReply() throws Exception {
        // The backend listens on 8080 and serves the data file. It is stopped in finally so the
        // port is free for the next test.
        BackendServer backend = new BackendServer(8080, BackendServer.load(BackendServer.DATA_FILE)).start();
        try {
            AppRunner.launchToNextScreen();
            // Registration runs in the background. The "registration" topic from the reply shows
            // up only once the reply has been handled, so the test waits for it.
            AppRunner.await(() -> FirebaseMessaging.getInstance().topics.contains("registration"));

            PreferenceStore prefs = new PreferenceStore(app);
            // The backend files clients under the uid the app saved. Its record must hold the same
            // push token and click_id the app holds.
            JsonObject client = backend.clients.get(prefs.getSetting("uid"));
            assertEquals(FirebaseMessaging.getInstance().token, client.get("push_token").getAsString());
            assertEquals(prefs.getSetting("click_id"), client.get("click_id").getAsString());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aReplyWhoseStatusIsNotOkSubscribesNothing() {
        // A reply is fed straight to onPostExecute. Its status is "error", so its client data
        // subscribes nothing.
        new HttpPostTask().onPostExecute("{\"status\":\"error\",\"response\":{\"client\":{\"click_id\":\"1\",\"deposit\":1}}}");
        assertTrue(FirebaseMessaging.getInstance().topics.isEmpty());
    }

    @Test
    public void aMessageBecomesANotificationWhoseTapOpensTheMainScreenOnItsUrl() {
        // Granted first, because without this permission nothing is posted (see the next test).
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        deliver("http://site.test/bonus");

        // The service creates this channel before posting.
        assertNotNull(manager.getNotificationChannel("example_notification_channel"));
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Bonus", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your bonus is waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(notification.getSmallIcon().getResId(), R.drawable.push_logo);

        // getSavedIntent gives the intent wrapped in the PendingIntent, which is the intent a tap
        // would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        PreferenceStore prefs = new PreferenceStore(app);
        prefs.putSetting("uid", "user-1");
        prefs.putSetting("version", "1.0.3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // MainActivity started from the tap intent must load exactly the url the message carried.
        assertEquals(Uri.parse("http://site.test/bonus").toString(), shadowOf(main.binding.webView).getLastLoadedUrl());
    }

    @Test
    public void aMessageWithoutUrlHasNoTapAndNoneIsPostedWithoutPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        deliver(null);
        // No url means no content intent, so tapping does nothing.
        assertNull(notifications.getAllNotifications().get(0).contentIntent);

        // Clears the first notification so the size check counts only what the denied delivery
        // posts.
        manager.cancelAll();
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        deliver("http://site.test/bonus");
        assertEquals(0, notifications.size());
    }

    @Test
    public void aMessageWithABadColourIsShownInTheDefaultOneAndADataOnlyMessageShowsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        deliver("http://site.test/bonus", "not a colour");
        // A colour that does not parse falls back to Notification.COLOR_DEFAULT instead of failing
        // the delivery.
        assertEquals(Notification.COLOR_DEFAULT, notifications.getAllNotifications().get(0).color);

        manager.cancelAll();
        // Only a url extra and no notification fields, so nothing is posted.
        Intent dataOnly = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("url", "http://site.test/bonus");
        Robolectric.buildService(MyFirebaseMessagingService.class, dataOnly).create().startCommand(0, 1);
        assertEquals(0, notifications.size());
    }
}
