// Stand-in for Firebase's indexed runnable: index 10 puts the push token into the task source.
package app.ui;

import app.tasks.TaskSource;

import com.google.firebase.messaging.FirebaseMessaging;

public final class IndexedRunnable implements Runnable {
    private final FirebaseMessaging messaging;
    private final int index;
    private final TaskSource source;

    public IndexedRunnable(FirebaseMessaging messaging, int index, TaskSource source) {
        this.messaging = messaging;
        this.index = index;
        this.source = source;
    }

    @Override
    public void run() {
        if (index == 10) {
            source.setResult(messaging.token);
        }
    }
}
