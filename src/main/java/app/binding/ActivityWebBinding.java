/*
 * Bundles the web screen's views for MainActivity, which reaches the page through webView, as the
 * back callback and the tests do.
 */
package app.binding;

import com.syrezo.com.view.LollipopFixWebView;

/** The views of layout activity_web: its root is the web view. */
public final class ActivityWebBinding {
    public final LollipopFixWebView root;
    public final LollipopFixWebView webView;

    public ActivityWebBinding(LollipopFixWebView root, LollipopFixWebView webView) {
        this.root = root;
        this.webView = webView;
    }
}
