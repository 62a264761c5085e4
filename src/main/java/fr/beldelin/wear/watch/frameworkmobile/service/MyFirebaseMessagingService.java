package fr.beldelin.wear.watch.frameworkmobile.service;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Receives the push messages of the topic that the welcome carousel subscribes to.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Push messages arrive only when they are sent to this exact topic name.
     */
    public static final String TOPIC_SUBSCRIPTION_NAME = "news";
}
