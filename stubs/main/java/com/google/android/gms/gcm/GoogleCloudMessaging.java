/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging from Google's Cloud Messaging
 * library (play-services-gcm), which is not reachable from these builds. It is not that library:
 * it holds only what GcmIntentService and AppDelegate call. getMessageType reads the message type
 * from the intent's "message_type" extra and gives MESSAGE_TYPE_MESSAGE when there is none, as
 * a GCM data message carries no such extra. register gives this install a new token of its own.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }

    /** Blocks like the library's call; a token is made for this install, as no GCM server is reached. */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return senderIds[0] + ":" + UUID.randomUUID();
    }
}
