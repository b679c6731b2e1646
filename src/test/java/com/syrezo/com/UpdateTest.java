/*
 * Tests the update path: CheckUpdateService asks a backend for a newer build, downloads it and
 * records it in settings, and MainActivity then offers to install it through a dialog. Before each
 * test, savedSettings points the app at a server on port 8080 and sets its current version to
 * 1.0.3. checkUpdate runs the service and waits for it to stop itself, which marks the end of its
 * work.
 */
package com.syrezo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.net.PreferenceStore;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;
import com.syrezo.com.presentation.MainActivity;
import com.syrezo.com.service.CheckUpdateService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = new PreferenceStore(app);

    @Before
    public void savedSettings() {
        // Must match port 8080, where both BackendServer and the test server below listen.
        prefs.putSetting("api_current_host", "http://127.0.0.1:8080");
        prefs.putSetting("app_id", "1");
        prefs.putSetting("app_token", "local-token");
        prefs.putSetting("version", "1.0.3");
    }

    private void checkUpdate() throws InterruptedException {
        // The service works asynchronously after startCommand. Waiting until it calls stopSelf
        // makes sure settings and files are final before any assertion.
        CheckUpdateService service = Robolectric.buildService(CheckUpdateService.class).create().startCommand(0, 1).get();
        AppRunner.await(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aNewerBuildIsDownloadedAndSaved() throws Exception {
        BackendServer backend = new BackendServer(8080, BackendServer.load(BackendServer.DATA_FILE)).start();
        try {
            checkUpdate();
        } finally {
            backend.stop();
        }
        // The download is saved in the app's external files directory under the file name from the
        // reply, and its body is kept byte for byte.
        File file = new File(app.getExternalFilesDir(null), "app-1.1.0.apk");
        assertEquals("build 1.1.0 of app 1", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("1", prefs.getSetting("update"));
        assertEquals("app-1.1.0.apk", prefs.getSetting("file_name"));
        assertEquals("Faster start", prefs.getSetting("what_new"));
    }

    @Test
    public void noNewerBuildOrAFailedDownloadClearsUpdate() throws Exception {
        // The current version matches the build served, so nothing is newer. update is set
        // beforehand so that clearing it to "" can be seen.
        prefs.putSetting("version", "1.1.0");
        prefs.putSetting("update", "1");
        BackendServer backend = new BackendServer(8080, BackendServer.load(BackendServer.DATA_FILE)).start();
        try {
            checkUpdate();
        } finally {
            backend.stop();
        }
        assertEquals("", prefs.getSetting("update"));

        prefs.putSetting("update", "1");
        HttpServer broken = AppRunner.serve(8080, exchange -> {
            // Only /check-update answers, pointing at gone.apk. Every other path, the download
            // included, gets a 404.
            byte[] body = exchange.getRequestURI().getPath().equals("/check-update")
                    ? "{\"status\":\"ok\",\"response\":{\"url\":\"http://127.0.0.1:8080/gone.apk\",\"file_name\":\"gone.apk\"}}".getBytes(StandardCharsets.UTF_8)
                    : new byte[0];
            // A length of -1 tells HttpServer to send no body with the 404.
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            checkUpdate();
        } finally {
            // stop(0) closes at once and frees port 8080 for later tests.
            broken.stop(0);
        }
        // A failed download also clears update, so the dialog is not offered for a file that is
        // not there.
        assertEquals("", prefs.getSetting("update"));
    }

    @Test
    public void theDialogsYesOpensTheInstallerAndNoClosesIt() throws Exception {
        prefs.putSetting("uid", "user-1");
        prefs.putSetting("default_link", "http://site.test/home");
        prefs.putSetting("update", "1");
        prefs.putSetting("file_name", "app-1.1.0.apk");
        prefs.putSetting("what_new", "Faster start");
        File file = new File(app.getExternalFilesDir(null), "app-1.1.0.apk");
        // One byte of value 1, so the install test can read it back through the content URI.
        Files.write(file.toPath(), new byte[]{1});
        AppRunner.forgetFileRoots();

        // update is "1" and the file exists, so setup is expected to show the update dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The fixed question is followed by "What new:" and the saved what_new text.
        assertEquals("The application needs to update. Update the app?\nWhat new:\nFaster start", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installer is started asynchronously after the click, so the test waits for it.
        AppRunner.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered through a content URI, not a file path. Reading its first byte (1)
        // shows the URI resolves to the saved file.
        assertEquals("content", install.getData().getScheme());
        assertEquals(1, main.getContentResolver().openInputStream(install.getData()).read());

        // A fresh launch shows the dialog again. Its negative button must close it.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second.isShowing());
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.await(() -> !second.isShowing());
        assertFalse(second.isShowing());
    }
}
