// Stand-in for Firebase Cloud Messaging's client. No push service can be reached here: the token is
// made once on this device and topic subscriptions are kept in memory.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    /** Runs the token work off the main thread. */
    public final Executor tokenExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "messaging");
        thread.setDaemon(true);
        return thread;
    });
    public final String token = UUID.randomUUID().toString();
    public final Set<String> topics = ConcurrentHashMap.newKeySet();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Only records the topic in memory; the real one registers it with FCM and returns a Task.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
