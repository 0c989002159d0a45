/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging from Google's Cloud Messaging
 * library (play-services-gcm), which no package registry this project uses serves. It is not
 * that library: it holds only what GcmIntentService calls. getMessageType reads the message type
 * from the intent's "message_type" extra and gives MESSAGE_TYPE_MESSAGE when there is none, as
 * a GCM data message carries no such extra.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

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
}
