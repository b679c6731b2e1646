// Stand-in for AndroidX's ComponentActivity: an Activity whose back press goes through its back
// dispatcher.
package app.ui;

import android.app.Activity;

public class BaseActivity extends Activity {
    private final BackDispatcher backDispatcher = new BackDispatcher(super::onBackPressed);

    public final BackDispatcher getOnBackPressedDispatcher() {
        return backDispatcher;
    }

    @Override
    public void onBackPressed() {
        backDispatcher.onBackPressed();
    }
}
