// Stand-in for AndroidX's AlertDialog.Builder: builds a platform AlertDialog from its params.
package app.ui;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogBuilder {
    private final Context context;
    public final DialogParams params = new DialogParams();

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setMessage(CharSequence message) {
        params.message = message;
        return this;
    }

    /**
     * Returns a platform android.app.AlertDialog, unlike AndroidX's builder, which creates an
     * AppCompat AlertDialog.
     */
    public AlertDialog create() {
        return new AlertDialog.Builder(context)
                .setMessage(params.message)
                .setCancelable(params.cancelable)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(params.negativeText, params.negativeListener)
                .create();
    }
}
