/*
 * Gathers the app's identity from resources and the package, stores it in settings, then hands off
 * to StartupTask, which fetches the config and opens the next screen. Fields are public so that
 * task and its listeners can read them. saveSetting is the write path that notices when the link
 * host changes.
 */
package com.syrezo.com.presentation;

import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import app.net.PreferenceStore;
import app.startup.StartupTask;
import app.ui.BaseActivity;

import com.syrezo.com.R;
import com.syrezo.com.model.TechnicalWork;

import java.util.Objects;

/** The launcher screen: loads the settings and the remote config, then opens MainActivity. */
public class SplashActivity extends BaseActivity {
    public ActivityManager activityManager;
    public PreferenceStore prefs;
    public String[] configHosts;
    public String appId;
    public String appToken;
    public String appVersion;
    public String apiHost;
    public String userId;
    public boolean flag;
    public TechnicalWork technicalWork;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        prefs = new PreferenceStore(this);
        configHosts = getResources().getStringArray(R.array.config_hosts);
        appId = getString(R.string.app_id);
        appToken = getString(R.string.app_token);
        // An unknown package leaves the version empty rather than failing startup.
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        // Read before StartupTask runs, so these hold what an earlier run saved.
        apiHost = prefs.getSetting("api_current_host");
        userId = prefs.getSetting("uid");

        // Written on every launch, so settings follow the current build's resources;
        // CheckUpdateService reads app_id, app_token and version from them.
        saveSetting("app_id", appId);
        saveSetting("app_token", appToken);
        saveSetting("version", appVersion);
        saveSetting("sub_app_id", getString(R.string.sub_app_id));
        saveSetting("subdomain", getString(R.string.subdomain));

        // Started only after the settings above are saved, since the task and the update check
        // read them.
        new StartupTask(this, 1).execute();
    }

    /**
     * Saves a setting. A default_link on another host than the saved one also saves that host as
     * old_host and new_url=1, so that MainActivity moves the cookies to the new host.
     */
    public final void saveSetting(String key, String value) {
        if ("default_link".equals(key) && value != null) {
            // Hosts are compared, not whole links: a link on host A replaced by one on host B
            // saves old_host A and new_url 1, while a new path on the same host saves nothing.
            String oldLink = prefs.getSetting(key);
            String oldHost = Uri.parse(oldLink).getHost();
            // An empty saved link has no earlier host, so the first link ever saved never sets
            // new_url.
            if (!oldLink.equals("") && !Objects.equals(oldHost, Uri.parse(value).getHost())) {
                prefs.putSetting("old_host", oldHost);
                prefs.putSetting("new_url", "1");
            }
        }
        // The new value is written after the host check, because the check needs the old one.
        prefs.putSetting(key, value);
    }
}
