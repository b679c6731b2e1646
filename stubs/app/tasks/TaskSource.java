// Stand-in for Play services' TaskCompletionSource: the side that completes a PendingTask.
package app.tasks;

public final class TaskSource {
    public final PendingTask task = new PendingTask();

    public void setResult(Object result) {
        task.complete(result, null);
        task.notifyListeners();
    }
}
