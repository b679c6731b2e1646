/*
 * Runs startup network and service work off the main thread for two host screens, with mode
 * choosing the branch in both doInBackground and onPostExecute. Modes 0 and 1 run runTask in the
 * background and onResult on the main thread, with a SplashActivity host. Mode 2 posts device
 * details to the get-click endpoint and then builds the tracking URL on a MainActivity host.
 * Results travel through fields and saved settings on the host activity rather than through the
 * task's return value, so each later step reads them back from there.
 */
package app.startup;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.syrezo.com.model.ConfigResponse;
import com.syrezo.com.presentation.MainActivity;
import com.syrezo.com.presentation.SplashActivity;
import com.syrezo.com.service.CheckUpdateService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import logging.Log2;
import logging.LogTree;

import app.net.HttpClientFactory;

import android.text.TextUtils;

import app.ui.BaseActivity;
import app.ui.DialogBuilder;
import app.ui.DialogParams;

import v4.ConfigParser;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background work of the splash and main screens: mode 0 starts the update service,
 * mode 1 loads the remote config and mode 2 requests the click id.
 */
public final class StartupTask extends AsyncTask {
    /**
     * Only mode 0 has a named constant; the switches below compare mode with the literals 0 and 1
     * and a default branch.
     */
    public static final int MODE_UPDATE_SERVICE = 0;
    /**
     * 0 checks the update service, 1 loads the config, and any other value runs the click request.
     * In this class it is set only by the constructor.
     */
    public int mode;
    /**
     * Must be a SplashActivity for modes 0 and 1 and a MainActivity otherwise, because each branch
     * casts it without a check.
     */
    public final BaseActivity host;

    public StartupTask(SplashActivity splashActivity) {
        // The cast picks the (BaseActivity, int) constructor; without it, this call would reach
        // the (SplashActivity, int) constructor and produce a mode 1 task.
        this((BaseActivity) splashActivity, 0);
    }

    public final void runTask() {
        int currentMode = this.mode;
        BaseActivity baseActivity = this.host;
        switch (currentMode) {
            case 0: {
                SplashActivity splashActivity = (SplashActivity) baseActivity;
                // Integer.MAX_VALUE asks for every running service so no size limit hides the
                // match; the loop stops at the first entry whose class name equals
                // CheckUpdateService.
                Iterator<ActivityManager.RunningServiceInfo> it = splashActivity.activityManager.getRunningServices(Integer.MAX_VALUE).iterator();
                boolean running = false;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    ActivityManager.RunningServiceInfo next = it.next();
                    if (CheckUpdateService.class.getName().equals(next.service.getClassName())) {
                        running = true;
                        break;
                    }
                }
                // Starting only when absent keeps a running instance from receiving another start
                // request.
                if (!running) {
                    splashActivity.startService(new Intent(splashActivity.getApplicationContext(), CheckUpdateService.class));
                }
                return;
            }
            // Reached for mode 1, since doInBackground calls runTask only for modes 0 and 1. Tries
            // each config host in order and stops at the first reply whose status is not error.
            default: {
                // Counts hosts that were blank, threw, or replied with status error; compared with
                // the host count below to decide on the proxy retry.
                Integer failures = 0;
                SplashActivity splashActivity = (SplashActivity) baseActivity;
                // With no host array nothing is fetched, and onResult sees the activity state
                // unchanged.
                if (splashActivity.configHosts != null) {
                    // Declared once for all hosts and the proxy retry, so it holds the last parsed
                    // response; it is not cleared between hosts.
                    ConfigResponse configResponse = null;
                    int index = 0;
                    while (true) {
                        String[] hosts = splashActivity.configHosts;
                        if (index >= hosts.length) {
                            break;
                        }
                        String configHost = hosts[index];
                        if (configHost != null && !configHost.equals("")) {
                            LogTree tree = Log2.tree;
                            tree.debug("Request configHost = %s", splashActivity.configHosts[index]);
                            boolean requestFailed = false;
                            try {
                                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                                // Three-second connect and read limits keep a dead host from
                                // holding up the splash screen for long before the next host is
                                // tried.
                                clientBuilder.connectTimeout(3000L, TimeUnit.MILLISECONDS);
                                clientBuilder.readTimeout(3000L, TimeUnit.MILLISECONDS);
                                OkHttpClient client = clientBuilder.build();
                                // lng is the default locale's toString, for example en_US.
                                String url = splashActivity.configHosts[index] + "/get-config?app_id=" + splashActivity.appId + "&token=" + splashActivity.appToken + "&lng=" + Locale.getDefault().toString() + "&version=" + splashActivity.appVersion;
                                Request.Builder requestBuilder = new Request.Builder();
                                requestBuilder.url(url);
                                // execute() blocks, which is allowed because this runs on the
                                // AsyncTask worker thread; a missing body or a parse error lands
                                // in the catch and counts as a failure.
                                String body = client.newCall(requestBuilder.build()).execute().body().string();
                                tree.debug("response length = %s", body.length());
                                // An empty body leaves configResponse as it was.
                                if (!body.equals("")) {
                                    configResponse = (ConfigResponse) new ConfigParser().parse(body);
                                }
                            } catch (Exception e) {
                                Log2.error(e);
                                requestFailed = true;
                            }
                            if (requestFailed) {
                                failures = Integer.valueOf(failures.intValue() + 1);
                            } else if (configResponse != null) {
                                // A missing response is not counted as a failed host
                                splashActivity.saveSetting("api_current_host", splashActivity.apiHost = splashActivity.configHosts[index]);
                                // The host that answered has already become apiHost and
                                // api_current_host; a status of error still counts as a failure,
                                // and the loop moves on to the next host.
                                if ("error".equals(configResponse.getStatus())) {
                                    failures = Integer.valueOf(failures.intValue() + 1);
                                } else {
                                    // A technicalWork block sets flag, which makes onResult show
                                    // the maintenance dialog and skips saving the host and proxy
                                    // settings below.
                                    if (configResponse.getTechnicalWork() != null) {
                                        splashActivity.flag = Boolean.TRUE;
                                        splashActivity.technicalWork = configResponse.getTechnicalWork();
                                    }
                                    if (!splashActivity.flag) {
                                        splashActivity.saveSetting("api_host1", configResponse.getApiHost1());
                                        splashActivity.saveSetting("api_host2", configResponse.getApiHost2());
                                        splashActivity.saveSetting("api_host3", configResponse.getApiHost3());
                                        splashActivity.saveSetting("tracking_url", configResponse.getTrackingUrl());
                                        splashActivity.saveSetting("default_link", configResponse.getDefaultLink());
                                        splashActivity.saveSetting("proxy", configResponse.getProxy());
                                        splashActivity.saveSetting("proxy_auth", configResponse.getProxyAuth());
                                        splashActivity.saveSetting("proxy_user", configResponse.getProxyUser());
                                        splashActivity.saveSetting("proxy_password", configResponse.getProxyPassword());
                                        splashActivity.saveSetting("country", configResponse.getCountry());
                                    }
                                    // Leaves the loop at the first usable reply, so later hosts
                                    // are not contacted and failures stays below the host count.
                                    break;
                                }
                            }
                        } else {
                            // Blank or null entries count as failures, so an array holding only
                            // blanks still reaches the proxy retry.
                            failures = Integer.valueOf(failures.intValue() + 1);
                        }
                        index++;
                    }
                    // Every host failed: retry the current host through the saved proxy
                    if (failures.intValue() >= splashActivity.configHosts.length && !splashActivity.flag) {
                        String proxySetting = splashActivity.prefs.getSetting("proxy");
                        if (!proxySetting.equals("")) {
                            // The setting is expected as host:port, so a value such as
                            // proxyhost:8080 splits into two parts; a value without a colon ends
                            // the task here with no retry.
                            String[] split = proxySetting.split(":");
                            if (split.length < 2) {
                                return;
                            }
                            InetSocketAddress inetSocketAddress = new InetSocketAddress(split[0], Integer.parseInt(split[1]));
                            Proxy proxy = new Proxy(Proxy.Type.HTTP, inetSocketAddress);
                            try {
                                String proxyAuth = splashActivity.prefs.getSetting("proxy_auth");
                                // An empty proxy_auth passes null in place of a
                                // ProxyAuthInterceptor; otherwise the stored value becomes its
                                // credentials.
                                OkHttpClient proxyClient = HttpClientFactory.createClient(proxy, !proxyAuth.equals("") ? new ProxyAuthInterceptor(proxyAuth) : null);
                                // Unlike the loop, the retry goes to apiHost, which is the last
                                // host that answered above or the value the activity already held.
                                String url = splashActivity.apiHost + "/get-config?app_id=" + splashActivity.appId + "&token=" + splashActivity.appToken + "&lng=" + Locale.getDefault().toString() + "&version=" + splashActivity.appVersion;
                                Request.Builder requestBuilder = new Request.Builder();
                                requestBuilder.url(url);
                                String body = proxyClient.newCall(requestBuilder.build()).execute().body().string();
                                Log2.tree.debug("response length = %s", body.length());
                                if (!body.equals("")) {
                                    configResponse = (ConfigResponse) new ConfigParser().parse(body);
                                }
                            } catch (Exception e) {
                                Log2.error(e);
                            }
                            // Here a missing status counts as success. The retry ignores
                            // technicalWork and saves only the three hosts, the tracking URL and
                            // the default link, leaving the proxy and country settings as they
                            // were.
                            if (configResponse != null && (configResponse.getStatus() == null || !"error".equals(configResponse.getStatus()))) {
                                splashActivity.saveSetting("api_host1", configResponse.getApiHost1());
                                splashActivity.saveSetting("api_host2", configResponse.getApiHost2());
                                splashActivity.saveSetting("api_host3", configResponse.getApiHost3());
                                splashActivity.saveSetting("tracking_url", configResponse.getTrackingUrl());
                                splashActivity.saveSetting("default_link", configResponse.getDefaultLink());
                            }
                            return;
                        }
                    }
                    return;
                }
                return;
            }
        }
    }

    /**
     * Main-thread follow-up for modes 0 and 1, called from onPostExecute with the null result of
     * doInBackground.
     */
    public final void onResult(Void result) {
        int currentMode = this.mode;
        BaseActivity baseActivity = this.host;
        switch (currentMode) {
            case 0: {
                super.onPostExecute(result);
                SplashActivity splashActivity = (SplashActivity) baseActivity;
                // Mode 0 ends the splash flow: the update-service check has run, so MainActivity
                // opens and the splash activity finishes.
                splashActivity.startActivity(new Intent(splashActivity, MainActivity.class));
                splashActivity.finish();
                return;
            }
            default: {
                super.onPostExecute(result);
                SplashActivity splashActivity = (SplashActivity) baseActivity;
                // A set flag means runTask received a technicalWork block, which takes priority
                // over navigation.
                if (splashActivity.flag) {
                    DialogBuilder alertBuilder = new DialogBuilder(splashActivity);
                    String msg = splashActivity.technicalWork.getMsg();
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    dateFormat.setTimeZone(TimeZone.getDefault());
                    // getTime is parsed as whole seconds and multiplied by 1000 for Date, so a
                    // time of 90 becomes 90000 ms; the result, formatted in the device time zone,
                    // replaces every {time} in the message. A non-numeric time throws
                    // NumberFormatException here on the main thread.
                    alertBuilder.setMessage(msg.replace("{time}", dateFormat.format(new Date(Long.parseLong(splashActivity.technicalWork.getTime()) * 1000L))));
                    DialogParams params = alertBuilder.params;
                    // Not cancelable, so the dialog is left only through its positive button.
                    params.cancelable = false;
                    String button = splashActivity.technicalWork.getButton();
                    DialogClickListener listener = new DialogClickListener(2, this);
                    params.positiveText = button;
                    params.positiveListener = listener;
                    alertBuilder.create().show();
                } else if (!splashActivity.userId.equals("")) {
                    // With a stored user id, the splash runs a mode 0 task first, which starts the
                    // update service if needed and then opens MainActivity.
                    new StartupTask(splashActivity).execute(new Void[0]);
                } else {
                    // Without a user id, MainActivity opens directly and the update-service check
                    // is skipped.
                    splashActivity.startActivity(new Intent(splashActivity, MainActivity.class));
                    splashActivity.finish();
                }
                return;
            }
        }
    }

    /**
     * Modes 0 and 1 return null, which onPostExecute casts to Void. The click branch returns
     * Boolean.TRUE whatever happens; its real results are left in clickId and the saved settings.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0:
                runTask();
                return null;
            case 1:
                runTask();
                return null;
            default: {
                MainActivity mainActivity = (MainActivity) this.host;
                String subAppId = mainActivity.prefs.getSetting("sub_app_id");
                // Without a sub_app_id setting no request is sent, yet onPostExecute still builds
                // the tracking URL.
                if (!subAppId.equals("")) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("app_id", mainActivity.appId);
                        json.put("os", Build.VERSION.RELEASE);
                        json.put("subdomain", mainActivity.prefs.getSetting("subdomain"));
                        json.put("sub_id", subAppId);
                        // getRealMetrics reports the full display size, including areas covered by
                        // system decorations; "window" is the window manager service name.
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        ((WindowManager) mainActivity.getSystemService("window")).getDefaultDisplay().getRealMetrics(displayMetrics);
                        json.put("height", String.valueOf(displayMetrics.heightPixels));
                        json.put("width", String.valueOf(displayMetrics.widthPixels));
                        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                        clientBuilder.connectTimeout(3000L, TimeUnit.MILLISECONDS);
                        clientBuilder.readTimeout(3000L, TimeUnit.MILLISECONDS);
                        OkHttpClient client = clientBuilder.build();
                        String url = mainActivity.apiHost + "/get-click";
                        RequestBody requestBody = RequestBody.create(json.toString(), HttpClientFactory.jsonMediaType);
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);
                        requestBuilder.method("POST", requestBody);
                        String body = client.newCall(requestBuilder.build()).execute().body().string();
                        // An empty reply keeps json as the request object, which has no status
                        // key, so the block below is skipped.
                        if (!body.isEmpty()) {
                            json = new JSONObject(body);
                        }
                    } catch (Exception e) {
                        // A failure before the reply is parsed also leaves json as the request
                        // object, so only clickId is cleared.
                        mainActivity.clickId = null;
                    }
                    if (json.length() != 0 && json.has("status")) {
                        try {
                            if (json.getString("status").equals("error")) {
                                mainActivity.clickId = null;
                            } else if (json.has("response")) {
                                JSONObject responseJson = json.getJSONObject("response");
                                // Stays false when click_id is absent or unreadable, which clears
                                // clickId below so an earlier value is not kept.
                                boolean clickIdSaved = false;
                                if (responseJson.has("click_id")) {
                                    try {
                                        mainActivity.clickId = responseJson.getString("click_id");
                                        mainActivity.prefs.putSetting("click_id", mainActivity.clickId);
                                        // Subscribes to the fixed topic named click_id, not to a
                                        // topic per click id.
                                        FirebaseMessaging.getInstance().subscribeToTopic("click_id");
                                        clickIdSaved = true;
                                    } catch (JSONException e) {
                                    }
                                }
                                if (!clickIdSaved) {
                                    mainActivity.clickId = null;
                                }
                                // landing, pixel_id and fbclid are each stored only when present
                                // and non-empty, so an empty value never overwrites one saved
                                // earlier.
                                if (responseJson.has("landing")) {
                                    try {
                                        String landing = responseJson.getString("landing");
                                        if (landing != null && !landing.equals("")) {
                                            mainActivity.prefs.putSetting("landing", landing);
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                                if (responseJson.has("pixel_id")) {
                                    try {
                                        String pixelId = responseJson.getString("pixel_id");
                                        if (pixelId != null && !pixelId.equals("")) {
                                            mainActivity.prefs.putSetting("pixel_id", pixelId);
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                                if (responseJson.has("fbclid")) {
                                    try {
                                        String fbclid = responseJson.getString("fbclid");
                                        if (fbclid != null && !fbclid.equals("")) {
                                            mainActivity.prefs.putSetting("fbclid", fbclid);
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when response is not a JSON object, for example; settings
                            // already written stay saved while clickId is cleared.
                            mainActivity.clickId = null;
                        }
                    }
                }
                return Boolean.TRUE;
            }
        }
    }

    /**
     * Runs on the main thread. Modes 0 and 1 hand off to onResult, and any other mode finishes the
     * click flow by building the tracking link.
     */
    @Override
    public final void onPostExecute(Object result) {
        switch (this.mode) {
            case 0:
                onResult((Void) result);
                return;
            case 1:
                onResult((Void) result);
                return;
            default: {
                super.onPostExecute((Boolean) result);
                MainActivity mainActivity = (MainActivity) this.host;
                // A fresh random UUID replaces userId and the saved uid on every run, even when a
                // uid was stored before.
                String uid = mainActivity.userId = UUID.randomUUID().toString();
                mainActivity.prefs.putSetting("uid", uid);
                // encodedQuery is taken before substitution and only decides which separator the
                // fallback uses.
                String encodedQuery = Uri.parse(mainActivity.targetUrl = mainActivity.prefs.getSetting("tracking_url")).getEncodedQuery();
                String url;
                // Placeholders are checked in the order {sub10}, {sub_10}, then appending, and
                // replace swaps every occurrence. Example: a tracking URL ending in /go with no
                // query becomes /go?sub_id_10=<uid>, while one ending in /go?a=1 becomes
                // /go?a=1&sub_id_10=<uid>.
                if (mainActivity.targetUrl.contains("{sub10}")) {
                    url = mainActivity.targetUrl.replace("{sub10}", mainActivity.userId);
                } else if (mainActivity.targetUrl.contains("{sub_10}")) {
                    url = mainActivity.targetUrl.replace("{sub_10}", mainActivity.userId);
                } else if (TextUtils.isEmpty(encodedQuery)) {
                    url = mainActivity.targetUrl + "?sub_id_10=" + mainActivity.userId;
                } else {
                    url = mainActivity.targetUrl + "&sub_id_10=" + mainActivity.userId;
                }
                mainActivity.targetUrl = url;
                mainActivity.loadWebsite();
                return;
            }
        }
    }

    /** Always creates a config task; the int argument is not used. */
    public StartupTask(SplashActivity splashActivity, int i) {
        // The cast routes the call to the general constructor; without it, this call would invoke
        // itself.
        this((BaseActivity) splashActivity, 1);
    }

    /**
     * Only stores both fields; the task starts with execute, and the host type must match the
     * mode, as noted on host.
     */
    public StartupTask(BaseActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }
}
