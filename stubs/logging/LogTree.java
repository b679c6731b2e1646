// Stand-in for the app's logging library (a tree of loggers): writes to android.util.Log.
package logging;

import android.util.Log;

public final class LogTree {
    private final String tag;

    public LogTree(String tag) {
        this.tag = tag;
    }

    public void debug(String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public void log(String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public void error(Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
