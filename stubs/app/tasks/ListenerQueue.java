// Stand-in for Play services' listener queue: the entries waiting for a task to complete.
package app.tasks;

import java.util.ArrayList;
import java.util.List;

public final class ListenerQueue {
    private final List<ListenerEntry> entries = new ArrayList<>();

    public synchronized void enqueue(ListenerEntry entry) {
        entries.add(entry);
    }

    synchronized List<ListenerEntry> drain() {
        List<ListenerEntry> drained = new ArrayList<>(entries);
        entries.clear();
        return drained;
    }
}
