/*
 * Static helpers for links the app hands to other apps: opening a view intent, and stripping one
 * query parameter first.
 */
package app.links;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import logging.Log2;

/** Opens links outside the app. */
public final class LinkOpener {
    private LinkOpener() {
    }

    public static void open(Activity activity, Uri uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log2.error(e);
        }
    }

    /** The link without the named query parameter; the others keep their order. */
    public static Uri removeQueryParameter(Uri uri, String name) {
        // clearQuery keeps the scheme, host, path and fragment while the loop rebuilds the query;
        // removing _open from p?_open=app&a=1 gives p?a=1, as the screen test expects.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            if (!key.equals(name)) {
                for (String value : uri.getQueryParameters(key)) {
                    builder.appendQueryParameter(key, value);
                }
            }
        }
        return builder.build();
    }
}
