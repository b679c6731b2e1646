/*
 * Finishes the host screen of the StartupTask that showed the technical work dialog; the launch
 * test expects no next screen to start afterwards.
 */
package app.startup;

import android.app.Activity;
import android.content.DialogInterface;

/** Kind 2, the technical work dialog's button: closes the app by finishing the splash screen. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final StartupTask task;

    public DialogClickListener(int kind, StartupTask task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other kind does nothing.
        if (kind == 2) {
            ((Activity) task.host).finish();
        }
    }
}
