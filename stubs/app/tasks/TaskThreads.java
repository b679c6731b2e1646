// Stand-in for Play services' TaskExecutors: the executor of the main thread.
package app.tasks;

import app.concurrent.MainThreadExecutor;

public final class TaskThreads {
    public static final MainThreadExecutor main = new MainThreadExecutor();

    private TaskThreads() {
    }
}
