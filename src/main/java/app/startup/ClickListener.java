/*
 * Installs the build that CheckUpdateService downloaded. It rebuilds the file path from the saved
 * file_name and hands the package installer a content URI from the app's FileProvider.
 */
package app.startup;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.syrezo.com.presentation.MainActivity;

import java.io.File;

/** Kind 0, the update dialog's Yes: opens the package installer on the downloaded file. */
public final class ClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public ClickListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            // Same folder and saved name the service wrote the download to.
            File file = new File(activity.getExternalFilesDir(null), activity.prefs.getSetting("file_name"));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority must match a provider declared as the package name plus .fileprovider,
            // or getUriForFile throws.
            intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
            // NEW_TASK lets the installer start as its own task; the read grant lets it open the
            // content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        }
    }
}
