// Stand-in for AndroidX's OnBackPressedCallback: takes the back press while it is enabled.
package app.ui;

public abstract class BackCallback {
    public boolean enabled;

    public BackCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void handleOnBackPressed();
}
