// Stand-in for Firebase Messaging (not served here; no Google servers): records subscriptions.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Records topic subscriptions. */
public class FirebaseMessaging {
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private final Set<String> mTopics = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void subscribeToTopic(String topic) {
        mTopics.add(topic);
    }

    /** A copy of the topics subscribed so far (for tests). */
    public Set<String> getSubscribedTopics() {
        return new LinkedHashSet<>(mTopics);
    }
}
