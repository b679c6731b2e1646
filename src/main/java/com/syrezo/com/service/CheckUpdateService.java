/*
 * Runs the update check on its own thread and stops itself with that start's id. The query uses
 * the settings SplashActivity saved, and the result is left in settings: update, file_name and
 * what_new, which the update dialog's Yes button uses to install the file.
 */
package com.syrezo.com.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.net.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import logging.Log2;

import org.json.JSONObject;

/**
 * Asks {api_current_host}/check-update for a newer build. An answer with status ok and a url is
 * downloaded to getExternalFilesDir(null)/file_name and update=1, file_name and what_new are saved;
 * any other answer clears update. The service stops when done.
 */
public class CheckUpdateService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Network work cannot run on the main thread, where onStartCommand is called.
        new Thread(() -> {
            checkUpdate();
            // stopSelf with the start id stops the service only if no newer start arrived
            // meanwhile.
            stopSelf(startId);
        }, "check-update").start();
        // Not restarted if killed; the launch test shows a returning user's launch starting the
        // check again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkUpdate() {
        PreferenceStore prefs = new PreferenceStore(this);
        try {
            String url = prefs.getSetting("api_current_host") + "/check-update?app_id=" + prefs.getSetting("app_id")
                    + "&token=" + prefs.getSetting("app_token") + "&version=" + prefs.getSetting("version");
            JSONObject json;
            try (InputStream in = open(url)) {
                json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            JSONObject response = json.optJSONObject("response");
            if (!"ok".equals(json.optString("status")) || response == null || !response.has("url")) {
                prefs.putSetting("update", "");
                return;
            }
            // getString throws when file_name is missing, and the catch then clears update.
            String fileName = response.getString("file_name");
            File file = new File(getExternalFilesDir(null), fileName);
            // The download streams straight into the file; the keys below are written only after
            // the copy completes.
            try (InputStream in = open(response.getString("url")); OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            prefs.putSetting("file_name", fileName);
            prefs.putSetting("what_new", response.optString("what_new"));
            // update is written last, so when it reads 1 the file and its name are already saved.
            prefs.putSetting("update", "1");
        } catch (Exception e) {
            Log2.error(e);
            prefs.putSetting("update", "");
        }
    }

    /**
     * Throws on anything but 200, so an error page is never parsed or saved as the build; both
     * timeouts are 10 seconds.
     */
    private static InputStream open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        return connection.getInputStream();
    }
}
