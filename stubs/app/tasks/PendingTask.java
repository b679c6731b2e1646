// Stand-in for Play services' Task: completes once, then calls each listener on its executor.
package app.tasks;

import java.util.concurrent.Executor;

public final class PendingTask {
    public final ListenerQueue listenerQueue = new ListenerQueue();
    private boolean complete;
    public Object result;
    public Exception exception;

    synchronized void complete(Object result, Exception exception) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        this.result = result;
        this.exception = exception;
        this.complete = true;
    }

    public synchronized boolean isSuccessful() {
        // This stub has no cancelled state, so success is just completion without an exception;
        // Play services' Task also counts a cancelled task as unsuccessful.
        return complete && exception == null;
    }

    /** Calls the queued listeners once the task is complete. */
    public void notifyListeners() {
        synchronized (this) {
            if (!complete) {
                return;
            }
        }
        for (ListenerEntry entry : listenerQueue.drain()) {
            entry.executor.execute(() -> entry.listener.onComplete(this));
        }
    }

    public PendingTask addSuccessListener(Executor executor, SuccessListener listener) {
        listenerQueue.enqueue(new ListenerEntry(executor, task -> {
            if (task.isSuccessful()) {
                listener.onSuccess(task.result);
            }
        }));
        notifyListeners();
        return this;
    }

    public PendingTask addFailureListener(Executor executor, FailureListener listener) {
        listenerQueue.enqueue(new ListenerEntry(executor, task -> {
            if (task.exception != null) {
                listener.onFailure(task.exception);
            }
        }));
        notifyListeners();
        return this;
    }
}
