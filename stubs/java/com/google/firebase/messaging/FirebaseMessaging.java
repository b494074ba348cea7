// Stand-in for Firebase's FirebaseMessaging (Firebase is not available here): keeps the set of
// subscribed topics.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }
}
