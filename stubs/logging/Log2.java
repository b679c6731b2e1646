// Stand-in for the app's logging library: the logger every class uses, on android.util.Log.
package logging;

public final class Log2 {
    public static final LogTree tree = new LogTree("App");
    public static final LogTree DEFAULT = tree;

    private Log2() {
    }

    public static void error(Throwable throwable) {
        tree.error(throwable);
    }
}
