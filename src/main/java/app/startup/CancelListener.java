/*
 * Dismisses the update dialog without acting; cancel also runs any cancel listener the dialog has.
 */
package app.startup;

import android.content.DialogInterface;

/** The update dialog's No: closes the dialog. */
public final class CancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
