/*
 * Keeps the web session across runs: after each page load, the cookies for that URL are copied
 * into settings and the cookie store is flushed.
 */
package app.startup;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrezo.com.presentation.MainActivity;

/** Saves the page's cookies under cookies when a page finishes, for the next run. */
public final class PageClient extends WebViewClient {
    public final MainActivity activity;

    public PageClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String cookies = CookieManager.getInstance().getCookie(url);
        // With no cookie for the URL, the saved value is left as it was.
        if (cookies != null) {
            activity.prefs.putSetting("cookies", cookies);
        }
        // flush writes the in-memory cookies to storage, so they outlast the process.
        CookieManager.getInstance().flush();
    }
}
