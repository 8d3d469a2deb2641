// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage: the data
// map and the optional notification part of one push message. Public constructors let a caller
// (a test) make a message to hand to FirebaseMessagingService.onMessageReceived.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data != null ? new HashMap<String, String>(data) : new HashMap<String, String>();
        this.notification = notification;
    }

    public Map<String, String> getData() { return data; }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String body;
        private final String sound;

        public Notification(String body, String sound) {
            this.body = body;
            this.sound = sound;
        }

        public String getBody() { return body; }

        public String getSound() { return sound; }
    }
}
