/*
 * Entry point that runs the whole app in the JVM: a backend answers on port 8080 from the data
 * file, the app is launched, and a polling loop follows each new screen and prints it. The run
 * stops at the first dialog or the first URL the main screen loads, waits a further second for
 * late background work, prints the final state and shuts the backend down.
 */
package com.syrezo.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;


import backend.BackendServer;

import com.syrezo.com.presentation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start, not a test: starts the backend stand-in, launches the launcher screen under
 * Robolectric, follows each screen it opens and prints what a user would see.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer(8080, BackendServer.load(BackendServer.DATA_FILE)).start();
        try {
            // A one-element array so the lambda below can replace the current screen.
            Activity[] screen = {AppRunner.launch()};
            System.out.println("screen: " + screen[0].getClass().getSimpleName());
            AppRunner.await(() -> {
                try {
                    // follow consumes the next started intent; a screen that starts nothing gives
                    // null and stays current.
                    Activity next = AppRunner.follow(screen[0]);
                    if (next != null) {
                        screen[0] = next;
                        System.out.println("screen: " + next.getClass().getSimpleName());
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                // Either outcome ends the start: a dialog shown, or the main screen's web view
                // loading a page.
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        || (screen[0] instanceof MainActivity && shadowOf(((MainActivity) screen[0]).binding.webView).getLastLoadedUrl() != null);
            });
            // The extra second lets background posts finish before the backend's clients are
            // printed.
            AppRunner.settle(1000);
            if (screen[0] instanceof MainActivity) {
                System.out.println("web view loaded: " + shadowOf(((MainActivity) screen[0]).binding.webView).getLastLoadedUrl());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getMessage());
            }
            System.out.println("clients the backend registered: " + backend.clients.values());
        } finally {
            // Runs even when the start fails, so port 8080 is free for the next run.
            backend.stop();
        }
    }
}
