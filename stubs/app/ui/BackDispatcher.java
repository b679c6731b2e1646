// Stand-in for AndroidX's OnBackPressedDispatcher: the newest enabled callback takes a back press,
// else the activity's own back runs.
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class BackDispatcher {
    private final List<BackCallback> callbacks = new ArrayList<>();
    private final Runnable fallback;

    public BackDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    /** Adds a callback. */
    public void addCallback(BackCallback callback) {
        callbacks.add(callback);
    }

    public void onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).enabled) {
                callbacks.get(i).handleOnBackPressed();
                return;
            }
        }
        fallback.run();
    }
}
