/*
 * Inflates from layouts through the two-argument constructor. Both constructors pass the context
 * through fixedContext, which on API 21 and 22 only swaps in a context built from a default
 * Configuration.
 */
package com.syrezo.com.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that Android 5.0 and 5.1 can inflate: there it gets a context of its own configuration. */
public class LollipopFixWebView extends WebView {
    public LollipopFixWebView(Context context) {
        super(fixedContext(context));
    }

    public LollipopFixWebView(Context context, AttributeSet attrs) {
        super(fixedContext(context), attrs);
    }

    private static Context fixedContext(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On those two versions the web view holds this derived context instead of the one
            // passed in; on all others it gets the context unchanged.
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
