/*
 * Tests MainActivity directly: each test writes the settings a launch would leave, builds the
 * screen from an intent, then checks the URL the web view last loaded, the intents it started and
 * the settings it wrote. Only the first test runs a real launch against a backend; the second
 * points at a port where nothing listens.
 */
package com.syrezo.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.net.PreferenceStore;

import backend.BackendServer;

import com.google.firebase.messaging.FirebaseMessaging;
import com.syrezo.com.presentation.MainActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Shares the app's settings store, so values put here are what the screen reads when it is
     * created.
     */
    private final PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());

    private static String loaded(MainActivity activity) {
        // The URL of the latest load, null until the screen loads anything.
        return shadowOf(activity.binding.webView).getLastLoadedUrl();
    }

    private static ActivityController<MainActivity> main(Intent intent) {
        // setup drives the screen to resumed, so its startup load has run by the time this returns
        // unless it waits on the network.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * A saved uid and default_link make the screen load that link instead of the tracking URL.
     */
    private void returningUser(String defaultLink) {
        prefs.putSetting("uid", "user-1");
        prefs.putSetting("app_id", "1");
        prefs.putSetting("sub_app_id", "1");
        prefs.putSetting("version", "1.0.3");
        prefs.putSetting("default_link", defaultLink);
    }

    @Test
    public void firstRunLoadsTheTrackingUrlWithTheClickAndTheNewUid() throws Exception {
        // The instance keeps subscribed topics across tests; clearing them keeps an earlier test
        // from satisfying the check below.
        FirebaseMessaging.getInstance().topics.clear();
        BackendServer backend = new BackendServer(8080, BackendServer.load(BackendServer.DATA_FILE)).start();
        try {
            MainActivity main = (MainActivity) AppRunner.launchToNextScreen();
            AppRunner.await(() -> loaded(main) != null);

            String clickId = prefs.getSetting("click_id");
            String uid = prefs.getSetting("uid");
            assertEquals(36, clickId.length());
            // The config's tracking URL, filled with the new click id and uid.
            assertEquals("http://127.0.0.1:8080/track?click_id=" + clickId + "&sub10=" + uid, loaded(main));
            assertEquals("main", prefs.getSetting("landing"));
            assertEquals("4711", prefs.getSetting("pixel_id"));
            assertEquals("local-fbclid", prefs.getSetting("fbclid"));
            assertTrue(FirebaseMessaging.getInstance().topics.contains("click_id"));
            // The first run makes its own permission request, 101, apart from 102 for the camera.
            assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void trackingUrlWithoutPlaceholdersGetsTheUidAndAFailedClickLeavesNoClickId() throws Exception {
        prefs.putSetting("sub_app_id", "1");
        // Nothing listens on 8090, so the click request fails and clickId stays empty.
        prefs.putSetting("api_current_host", "http://127.0.0.1:8090");
        prefs.putSetting("tracking_url", "http://track.test/go");
        MainActivity plain = main(new Intent()).get();
        AppRunner.await(() -> loaded(plain) != null);
        // A link with no placeholders gets the uid as sub_id_10, joined with ? since it has no
        // query yet.
        assertEquals("http://track.test/go?sub_id_10=" + plain.userId, loaded(plain));
        assertEquals("", plain.clickId);

        // With the uid cleared, the expected URL is read back from the screen's userId field.
        prefs.putSetting("uid", "");
        prefs.putSetting("tracking_url", "http://track.test/go?a=1&click={click_id}");
        MainActivity withQuery = main(new Intent()).get();
        AppRunner.await(() -> loaded(withQuery) != null);
        // Here the query exists, so the uid joins with &, and the unfilled {click_id} becomes
        // empty.
        assertEquals("http://track.test/go?a=1&click=&sub_id_10=" + withQuery.userId, loaded(withQuery));
    }

    @Test
    public void returningRunFillsTheLinkAndMovesTheCookiesToItsNewHost() throws Exception {
        // {landing} has no saved value and empties, {param_fb_pixel_id} becomes &pixel_id=px, and
        // {param_fbclid} disappears with no saved fbclid.
        returningUser("http://new.test/home?c={click_id}&u={sub10}&l={landing}{param_fb_pixel_id}{param_fbclid}");
        prefs.putSetting("click_id", "click-1");
        prefs.putSetting("pixel_id", "px");
        prefs.putSetting("cookies", "site=old.test");
        prefs.putSetting("old_host", "old.test");
        // new_url 1 with old_host makes the screen move the saved cookie to the new link's host
        // and then clear the flag.
        prefs.putSetting("new_url", "1");
        MainActivity main = main(new Intent()).get();

        assertEquals("http://new.test/home?c=click-1&u=user-1&l=&pixel_id=px", loaded(main));
        // The host text inside the cookie value is replaced too: old.test becomes new.test.
        assertEquals("site=new.test", CookieManager.getInstance().getCookie("http://new.test/home"));
        assertEquals("", prefs.getSetting("new_url"));
        // The user agent gains a marker built from the saved version, 1.0.3 as v103.
        assertTrue(main.binding.webView.getSettings().getUserAgentString().contains(";app=1.1.1;v103"));
    }

    @Test
    public void otherPlaceholderSpellingsAreFilledOrEmptied() {
        // {clickID} and {fb_pixel_id} empty with nothing saved, {sub_10} takes the uid, {fbclid}
        // the bare value and {param_fbclid} adds &fbclid=fb1.
        returningUser("http://site.test/?c={clickID}&u={sub_10}&l={landing}&p={fb_pixel_id}&f={fbclid}{param_fbclid}");
        prefs.putSetting("landing", "promo");
        prefs.putSetting("fbclid", "fb1");
        MainActivity main = main(new Intent()).get();
        assertEquals("http://site.test/?c=&u=user-1&l=promo&p=&f=fb1&fbclid=fb1", loaded(main));
    }

    @Test
    public void linksIntoTheAppAreLoadedOrOpenedOutside() {
        returningUser("http://site.test/home");
        // An incoming view link is loaded in the web view in place of default_link.
        ActivityController<MainActivity> controller = main(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.test/promo")));
        MainActivity main = controller.get();
        assertEquals("http://site.test/promo", loaded(main));

        // A link marked _open=app leaves the app with that marker removed.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.test/p?_open=app&a=1")));
        assertEquals(Uri.parse("http://shop.test/p?a=1"), shadowOf(main).getNextStartedActivity().getData());
        // A non-web scheme is handed to another app unchanged.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:123")));
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("tel:123"), outside.getData());
        // The page loaded earlier stays, since neither later link loaded into it.
        assertEquals("http://site.test/promo", loaded(main));
    }

    @Test
    public void fileUploadAsksForTheCameraAndHandsThePickedFileToThePage() {
        returningUser("http://site.test/home");
        MainActivity main = main(new Intent()).get();
        WebView webView = main.binding.webView;
        Uri[][] received = new Uri[2][];
        ValueCallback<Uri[]> first = value -> received[0] = value;
        // The camera is not granted here, so the chooser waits for the answer to request 102.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, first, null);
        assertEquals(102, shadowOf(main).getLastRequestedPermission().requestCode);

        // A grant for 102 opens the chooser for the waiting callback.
        main.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The picked item's URI reaches the page as a one-element array.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://picked/1")}, received[0]);

        // Pre-filled so assertNull proves the callback was called with null, not skipped.
        received[1] = new Uri[0];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> received[1] = value, null);
        // A refusal answers the page with null and drops the stored callback.
        main.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(received[1]);
        assertNull(main.filePathCallback);
    }

    @Test
    public void aPhotoFromTheCameraIsWrittenThroughTheAppsProviderAndHandedToThePage() throws Exception {
        returningUser("http://site.test/home");
        // A camera activity registered with the package manager, so the chooser can add a capture
        // intent.
        ComponentName camera = new ComponentName("camera.test", "camera.test.Shoot");
        IntentFilter shoot = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        shoot.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, shoot);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath()); // as on a device: Pictures lies in it
        // The provider's roots must be read again for this test's storage folder.
        AppRunner.forgetFileRoots();
        MainActivity main = main(new Intent()).get();
        Uri[][] received = new Uri[1][];
        // Set directly rather than through the chrome client, so no permission step is involved.
        main.filePathCallback = value -> received[0] = (Uri[]) value;
        main.openImageChooser();

        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // The capture intent is the chooser's first initial intent; its output URI is where the
        // camera writes.
        Uri output = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A content URI from the app's provider rather than a file path, so the camera app can
        // write through it.
        assertEquals("content", output.getScheme());
        try (OutputStream photo = main.getContentResolver().openOutputStream(output)) {
            // Writes one byte, as the camera would write the photo.
            photo.write(7);
        }
        // An empty result intent: with no data returned, the page receives the photo's own
        // location.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // The URI handed over points at the same file the provider wrote.
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(new File(received[0][0].getPath()).toPath()));
    }

    @Test
    public void backGoesBackInTheWebViewThenClosesTheScreen() {
        returningUser("http://site.test/home");
        MainActivity main = main(new Intent()).get();
        // With page history, back goes back in the web view and the screen stays.
        shadowOf(main.binding.webView).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(main.binding.webView).getGoBackInvocations());
        assertFalse(main.isFinishing());
        shadowOf(main.binding.webView).setCanGoBack(false);
        // Without history, back falls through to the screen, which finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFinishedPageSavesItsCookies() {
        returningUser("http://site.test/home");
        MainActivity main = main(new Intent()).get();
        // A cookie set for the page's URL is what onPageFinished copies into settings.
        CookieManager.getInstance().setCookie("http://site.test/home", "session=abc");
        shadowOf(main.binding.webView).getWebViewClient().onPageFinished(main.binding.webView, "http://site.test/home");
        assertEquals("session=abc", prefs.getSetting("cookies"));
    }
}
