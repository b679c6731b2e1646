/*
 * Hosts a single full-screen WebView that shows a remote site chosen from stored settings.
 * onCreate and onNewIntent share one flow: a launch URI may be handed off by handleDeepLink;
 * otherwise a missing stored uid starts StartupTask, and a stored one goes straight to
 * loadWebsite. loadWebsite restores cookies, fills placeholders in the target address, sets the
 * user agent, loads the page, may offer an update and requests a push token. File upload ties
 * openImageChooser, onRequestPermissionsResult and onActivityResult together through
 * filePathCallback and photoPath.
 */
package com.syrezo.com.presentation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.binding.ActivityWebBinding;
import app.callbacks.ActivityCallback;
import app.callbacks.WebBackCallback;
import app.compat.TaskCallback;
import app.concurrent.MainThreadExecutor;
import app.links.LinkOpener;
import app.net.PreferenceStore;
import app.startup.CancelListener;
import app.startup.ChromeClient;
import app.startup.ClickListener;
import app.startup.PageClient;
import app.startup.StartupTask;
import app.tasks.ListenerEntry;
import app.tasks.PendingTask;
import app.tasks.TaskSource;
import app.tasks.TaskThreads;
import app.ui.BaseActivity;
import app.ui.DialogBuilder;
import app.ui.IndexedRunnable;

import com.google.firebase.messaging.FirebaseMessaging;
import logging.Log2;
import com.syrezo.com.R;
import com.syrezo.com.view.LollipopFixWebView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends BaseActivity
{

    public ActivityWebBinding binding;

    public static final int defaultIndex = 0;
    /**
     * onRequestPermissionsResult checks for this code before opening the image chooser. The
     * notification request in loadWebsite uses 101 instead, so its answer skips that branch but
     * still resumes WebView timers.
     */
    private static final int REQUEST_PERMISSION = 102;
    /**
     * Code of the chooser started by openImageChooser; onActivityResult answers filePathCallback
     * only for this code.
     */
    private static final int FCR = 1;

    public PreferenceStore prefs;

    public String userId;
    public String appId;
    public String clickId;
    public String appVersion;

    public String appToken;

    public String registerUrl;
    public String starterUrl;

    public CookieManager cookieManager;

    /**
     * Data URI of the intent that started or last re-delivered to the activity; null when none was
     * given.
     */
    public Uri launchUri = null;

    /**
     * Starts at 1 and is set to 0 when a stored uid skips StartupTask. loadWebsite asks for the
     * notification permission only while it is 1.
     */
    public Integer launchMode = 1;

    /**
     * Cookie string restored from settings for returning users. loadWebsite copies it into
     * CookieManager only when the new_url flag is set.
     */
    public String cookies;

    /**
     * Address to load. It starts as default_link, can be replaced by an http(s) launch link, and
     * is rewritten in place by loadWebsite's placeholder substitution.
     */
    public String targetUrl = "";

    public String apiHost;

    /**
     * Pending WebView upload callback. It gets exactly one onReceiveValue, where null means
     * cancel, and is then cleared.
     */
    public ValueCallback filePathCallback;
    /**
     * The camera output file as a file: URI, used as the upload result when the camera returns no
     * data.
     */
    public String photoPath;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The launch URI is kept now and handled only after the WebView and settings are ready.
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null)
        {
            launchUri = intent.getData();
        }

        View rootView = getLayoutInflater().inflate(R.layout.activity_web, null, false);
        if (rootView == null)
        {
            throw new NullPointerException("rootView");
        }
        LollipopFixWebView view = (LollipopFixWebView) rootView;

        // The inflated layout root is itself the WebView, so the same view is passed to the
        // binding as both root and webView.
        binding = new ActivityWebBinding(view, view);
        setContentView(binding.root);

        prefs = new PreferenceStore(this);
        userId = prefs.getSetting("uid");
        appId = prefs.getSetting("app_id");
        clickId = prefs.getSetting("click_id");
        appVersion = prefs.getSetting("version");

        cookieManager = CookieManager.getInstance();
        // Third-party cookies are enabled per WebView, so this must come after the binding exists.
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(binding.webView, true);

        binding.webView.setWebChromeClient(new ChromeClient(this));
        binding.webView.setWebViewClient(new PageClient(this));

        WebSettings settings = binding.webView.getSettings();

        String userAgent = settings.getUserAgentString();
        String subAppId = prefs.getSetting("sub_app_id");
        // The agent gains ";app=1.<appId>", an optional ".<subAppId>", and ";v" plus the version
        // with its dots removed. For example, appId 7 with no sub id and version 1.2.3 gives
        // "...;app=1.7;v123".
        userAgent += ";app=1." + this.appId;
        if(!subAppId.equals("")) {
            userAgent += "." + subAppId;
        }
        String versionCodeStr = appVersion.replace(".", "");
        userAgent += ";v" + versionCodeStr;
        settings.setUserAgentString(userAgent);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        getOnBackPressedDispatcher().addCallback(new WebBackCallback(this, true, 1));

        apiHost = prefs.getSetting("api_current_host");
        Log2.DEFAULT.log("apiHost = %s", apiHost);

        appToken = prefs.getSetting("app_token");
        // Both addresses are plain concatenations: the stored host must already carry the scheme,
        // and the token is not URL-encoded.
        registerUrl = apiHost + "/client-register?token=" + appToken;
        starterUrl = apiHost + "/client-starter?token=" + appToken;
        targetUrl = prefs.getSetting("default_link");
        cookies = "";

        // True means the link was handed to LinkOpener, so neither startup nor page loading runs.
        // An http link without _open=app returns false after becoming targetUrl, which loadWebsite
        // then opens.
        Boolean isDeeplinkStarted = launchUri != null && handleDeepLink(launchUri);
        if (isDeeplinkStarted)
        {
            return;
        }

        // With no stored uid, control passes to StartupTask. Otherwise saved cookies are restored
        // and the page loads at once with launchMode 0.
        if("".equals(userId))
        {
            (new StartupTask(this, 2)).execute();
        } else {
            launchMode = 0;
            cookies = prefs.getSetting("cookies");
            loadWebsite();
        }

    }

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration)
    {
        // Below Android 7.1 the night-mode bits are cleared from the override, so the activity
        // always gets non-night resources there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
        {
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // results stays null on cancel, on failure, or when no path is known, and the WebView
        // treats null as a cancelled upload.
        Uri[] results = null;
        if (requestCode == FCR)
        {
            if (filePathCallback != null)
            {
                if (Activity.RESULT_OK == resultCode)
                {
                    // A camera capture writes to its EXTRA_OUTPUT file and returns no data string,
                    // so photoPath becomes the result. A gallery pick returns its content URI as
                    // data.
                    if (intent == null || intent.getDataString() == null)
                    {
                        if (photoPath != null)
                        {
                            results = new Uri[]{Uri.parse(photoPath)};
                        }
                    } else {

                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                // The callback is answered and cleared before returning, so the next chooser
                // request starts clean. Other request codes, or FCR with no pending callback, fall
                // through to the base class.
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // Fullscreen is reapplied after every configuration change, clearing the flag that would
        // force the status bar back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Unlike onCreate, a missing URI resets launchUri to null, and targetUrl is not reset to
        // default_link. A returning user therefore reloads the address the previous loadWebsite
        // produced, with its placeholders already filled.
        if (intent != null && intent.getData() != null)
        {
            launchUri = intent.getData();
        } else {
            launchUri = null;
        }

        Boolean isDeeplinkStarted = launchUri != null && handleDeepLink(launchUri);
        if (isDeeplinkStarted)
        {
            return;
        }

        if("".equals(userId))
        {
            (new StartupTask(this, 2)).execute();
        } else {
            launchMode = 0;
            cookies = prefs.getSetting("cookies");
            loadWebsite();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, which may already have started its own page load.
        binding.webView.restoreState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        binding.webView.saveState(outState);
    }

    public static File createImageFile() throws IOException
    {
        // The name is JPEG_ plus a yyyyMMdd_HHmmss timestamp in the default time zone.
        // createTempFile appends a random number before .jpg, so two photos in the same second do
        // not clash, and it throws IOException if the Pictures folder cannot be written.
        String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    public final void openImageChooser()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(binding.webView.getContext().getPackageManager()) != null)
        {
            File photoFile = null;

            try
            {
                photoFile = createImageFile();
            } catch (IOException exception) {

            }
            // When no output file can be created, the camera entry is removed from the chooser
            // entirely.
            if (photoFile != null)
            {
                photoPath = "file:"+photoFile.getAbsolutePath();
                takePictureIntent.putExtra("PhotoPath", photoPath);
                // The camera app gets a content URI from this package's FileProvider, whose
                // authority is the package name plus ".fileprovider", while photoPath keeps the
                // file: form for onActivityResult.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));

            } else {
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent[] intentArray;
        if(takePictureIntent != null)
        {
            intentArray = new Intent[]{takePictureIntent};
        } else {

            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

        // The gallery picker is the chooser's main intent, and the camera, if present, is an extra
        // initial entry. The pick comes back to onActivityResult under FCR.
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        startActivityForResult(chooserIntent, FCR);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION)
        {
            // Any single denial cancels the upload by answering filePathCallback with null. An
            // empty grantResults array, as after an interrupted request, leaves isAgree true.
            boolean isAgree = true;

            for (int result : grantResults) {

                if (result != PackageManager.PERMISSION_GRANTED) {
                    isAgree = false;
                    break;
                }
            }

            if(isAgree)
            {
                openImageChooser();
            } else {
                if(filePathCallback != null)
                {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }

        // WebView timers resume for every request code, including the notification request 101.
        binding.webView.resumeTimers();
    }

    public final boolean handleDeepLink(Uri deeplink)
    {
        if (deeplink.getScheme().contains("http"))
        {
            if (deeplink.toString().contains("_open=app"))
            {
                LinkOpener.open(this, LinkOpener.removeQueryParameter(deeplink, "_open"));
                return true;
            } else {
                targetUrl = deeplink.toString();
                return false;
            }
        } else {
            LinkOpener.open(this, deeplink);
            return true;
        }
    }

    public final void loadWebsite()
    {

        // The prompt appears only on Android 13 and later, only while launchMode is 1, and only if
        // not yet granted. Nothing waits for the answer, so the page load continues alongside it.
        if (launchMode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 101);
        }

        if (prefs.getSetting("new_url").equals("1") && !cookies.equals(""))
        {
            String oldHost = prefs.getSetting("old_host");
            if(oldHost != null && !oldHost.equals("")) {
                String newUrl = Uri.parse(targetUrl).getHost();
                cookies = cookies.replace(oldHost, newUrl);
            }
            CookieManager.getInstance().setCookie(targetUrl, cookies);
            prefs.putSetting("new_url", "");
            prefs.putSetting("old_host", "");
        }

        if (clickId == null)
        {
            clickId = "";
        }
        // Only the first click-id spelling found, in this order, is replaced. String.replace swaps
        // every occurrence of that spelling, but a second spelling in the same URL stays literal.
        if(targetUrl.contains("{click_id}"))
        {
            targetUrl = targetUrl.replace("{click_id}", clickId);
        } else if (targetUrl.contains("{clickid}"))
        {
            targetUrl = targetUrl.replace("{clickid}", clickId);
        } else if (targetUrl.contains("{clickID}"))
        {
            targetUrl = targetUrl.replace("{clickID}", clickId);
        } else if (targetUrl.contains("{clickId}"))
        {
            targetUrl = targetUrl.replace("{clickId}", clickId);
        }

        // The sub10 slot carries the stored uid: "?s={sub10}" with uid 42 becomes "?s=42".
        if(targetUrl.contains("{sub10}"))
        {
            targetUrl = targetUrl.replace("{sub10}", userId);
        } else if (targetUrl.contains("{sub_10}"))
        {
            targetUrl = targetUrl.replace("{sub_10}", userId);
        }

        // Each remaining placeholder is filled from settings, or removed when the setting is
        // empty, so none of them reaches the loaded URL. The param_ forms insert a ready query
        // fragment: pixel id 123 turns "?a=1{param_fb_pixel_id}" into "?a=1&pixel_id=123".
        String landing = prefs.getSetting("landing");
        if(!landing.equals(""))
        {
            if(targetUrl.contains("{landing}"))
            {
                targetUrl = targetUrl.replace("{landing}", landing);
            }

        } else {
            if(targetUrl.contains("{landing}"))
            {
                targetUrl = targetUrl.replace("{landing}", "");
            }
        }

        String pixel_id = prefs.getSetting("pixel_id");
        if(!pixel_id.equals(""))
        {
            if(targetUrl.contains("{fb_pixel_id}"))
            {
                targetUrl = targetUrl.replace("{fb_pixel_id}", pixel_id);
            }

            if(targetUrl.contains("{param_fb_pixel_id}"))
            {
                targetUrl = targetUrl.replace("{param_fb_pixel_id}", "&pixel_id=" + pixel_id);
            }
        } else {
            if(targetUrl.contains("{fb_pixel_id}"))
            {
                targetUrl = targetUrl.replace("{fb_pixel_id}", "");
            }
            if(targetUrl.contains("{param_fb_pixel_id}"))
            {
                targetUrl = targetUrl.replace("{param_fb_pixel_id}", "");
            }
        }

        String fbclid = prefs.getSetting("fbclid");
        if(!fbclid.equals("")) {
            if(targetUrl.contains("{fbclid}"))
            {
                targetUrl = targetUrl.replace("{fbclid}", fbclid);
            }
            if(targetUrl.contains("{param_fbclid}"))
            {
                targetUrl = targetUrl.replace("{param_fbclid}", "&fbclid=" + fbclid);
            }
        } else {
            if(targetUrl.contains("{fbclid}"))
            {
                targetUrl = targetUrl.replace("{fbclid}", "");
            }
            if(targetUrl.contains("{param_fbclid}"))
            {
                targetUrl = targetUrl.replace("{param_fbclid}", "");
            }
        }

        WebSettings settings = binding.webView.getSettings();

        // Unlike onCreate, the agent is rebuilt from the system default rather than the current
        // string, so repeated calls do not append the suffix twice.
        String userAgent = WebSettings.getDefaultUserAgent(this);
        String subAppId = prefs.getSetting("sub_app_id");
        userAgent += ";app=1." + this.appId;
        if(!subAppId.equals("")) {
            userAgent += "." + subAppId;
        }
        String versionCodeStr = appVersion.replace(".", "");
        userAgent += ";v" + versionCodeStr;
        settings.setUserAgentString(userAgent);

        // The page load starts before the update check and the token request, which only add a
        // dialog and background work on top of it.
        binding.webView.loadUrl(targetUrl);

        // An update is offered only when the update flag is 1 and the named file already exists in
        // the app's external files folder. Being cancelable lets back dismiss the dialog.
        if(prefs.getSetting("update").equals("1"))
        {
            File apkStorage = this.getExternalFilesDir(null);
            String fileName = prefs.getSetting("file_name");
            File outputFile = new File(apkStorage, fileName);

            if (outputFile.exists()) {

                DialogBuilder dialog = new DialogBuilder(this);
                String message = "The application needs to update. Update the app?";
                String whatNew = prefs.getSetting("what_new");
                if(!whatNew.equals("")) {
                    message += "\nWhat new:\n" + whatNew;
                }
                dialog.setMessage(message);

                dialog.params.cancelable = true;
                ClickListener updateClickListener = new ClickListener(0, this);
                dialog.params.positiveText = "Yes";
                dialog.params.positiveListener = updateClickListener;

                CancelListener cancelClickListener = new CancelListener();
                dialog.params.negativeText = "No";
                dialog.params.negativeListener = cancelClickListener;

                dialog.create().show();
            }
        }

        // Request the push token on the messaging executor and listen for the result on the main thread
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        TaskSource tokenSource = new TaskSource();
        // The token work is queued before any listener is attached, so the task may already be
        // finished when the listeners below are added. All three run through TaskThreads.main.
        messaging.tokenExecutor.execute(new IndexedRunnable(messaging, 10, tokenSource));
        ActivityCallback completeListener = new ActivityCallback(14, this);
        PendingTask task = tokenSource.task;
        MainThreadExecutor mainExecutor = TaskThreads.main;
        task.listenerQueue.enqueue(new ListenerEntry(mainExecutor, completeListener));
        task.notifyListeners();
        task.addSuccessListener(mainExecutor, new TaskCallback(21));
        task.addFailureListener(mainExecutor, new TaskCallback(22));
    }

}
