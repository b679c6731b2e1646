// Stand-in for Play services' listener entry: a listener and the executor it is called on.
package app.tasks;

import java.util.concurrent.Executor;

public final class ListenerEntry {
    public final Executor executor;
    public final CompleteListener listener;

    public ListenerEntry(Executor executor, CompleteListener listener) {
        this.executor = executor;
        this.listener = listener;
    }
}
