// Stand-in for AndroidX's AlertController.AlertParams: what the dialog is built from.
package app.ui;

import android.content.DialogInterface;

public final class DialogParams {
    public CharSequence message;
    public boolean cancelable = true;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
}
