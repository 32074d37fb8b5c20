// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging from
// Play services), written for this app. The GCM service has been shut down, so nothing is sent
// over the network: register hands back a local id and messages arrive only as intents.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Gives registration ids and reads the type of a received push intent.
 */
public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		// Each call makes a new object, unlike Play services, which hands back one shared
		// instance.
		return new GoogleCloudMessaging(context);
	}

	/**
	 * Returns an id derived from the package name and sender ids, so the same app and senders
	 * always get the same id. No sender id is an error, as it was for the real service.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("INVALID_PARAMETERS");
		}
		StringBuilder key = new StringBuilder(context.getPackageName());
		for (String senderId : senderIds) {
			key.append(':').append(senderId);
		}
		return UUID.nameUUIDFromBytes(key.toString().getBytes(StandardCharsets.UTF_8)).toString();
	}

	/**
	 * The intent's "message_type" extra; an intent without one is a regular message.
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
