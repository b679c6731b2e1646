/*
 * Routes the screen's back press into the page history first; only when the page has nothing to go
 * back to does the screen handle it.
 */
package app.callbacks;

import android.webkit.WebView;

import app.ui.BackCallback;

import com.syrezo.com.presentation.MainActivity;

/** Kind 1: the back press takes the web view back while it can, else the screen's usual back. */
public final class WebBackCallback extends BackCallback {
    public final MainActivity activity;
    public final int kind;

    public WebBackCallback(MainActivity activity, boolean enabled, int kind) {
        super(enabled);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        if (kind != 1) {
            return;
        }
        WebView webView = activity.binding.webView;
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // Turned off for the duration of onBackPressed so that call falls through to the screen's
        // default back, then turned on again for the next press.
        enabled = false;
        activity.onBackPressed();
        enabled = true;
    }
}
