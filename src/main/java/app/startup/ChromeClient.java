/*
 * Hands the page's file input to MainActivity. The page's callback is kept on the activity, then
 * either the camera permission request or the chooser follows; the test shows MainActivity opening
 * the chooser when request 102 is granted.
 */
package app.startup;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syrezo.com.presentation.MainActivity;

/** Lets the page pick or shoot a file: asks for the camera first (request 102) when it is not granted. */
public final class ChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public ChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // An earlier chooser still waits on its callback; it is answered with null first so the
        // page's previous input is released before the new one replaces it.
        if (activity.filePathCallback != null) {
            activity.filePathCallback.onReceiveValue(null);
        }
        activity.filePathCallback = filePathCallback;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 102);
        } else {
            activity.openImageChooser();
        }
        // Returning true tells WebView that the app will answer the callback itself.
        return true;
    }
}
