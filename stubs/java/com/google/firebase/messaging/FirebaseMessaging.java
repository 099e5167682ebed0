// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the real one needs Google Play
// services and Google's servers. Topic subscriptions are only recorded in memory (readable via
// subscribedTopics() and cleared by clearSubscriptions() for tests) and always succeed at once.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Set<String> TOPICS = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Records the topic; the returned task has already succeeded. */
    public Task<Void> subscribeToTopic(String topic) {
        synchronized (TOPICS) {
            TOPICS.add(topic);
        }
        return Tasks.forResult(null);
    }

    /** The topics subscribed so far in this process (a read-only copy). */
    public static Set<String> subscribedTopics() {
        synchronized (TOPICS) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(TOPICS));
        }
    }

    /** Forgets the subscriptions, as on a fresh install (for tests). */
    public static void clearSubscriptions() {
        synchronized (TOPICS) {
            TOPICS.clear();
        }
    }
}
