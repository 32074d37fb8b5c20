/*
 * Handles push intents handed over by the broadcast receiver. For regular messages, it parses the
 * msgMap extra as JSON. If the message's personId matches the person id saved in shared
 * preferences, it posts a notification whose tap opens the message view for that msgId. Send-error
 * and deleted types, and intents with no extras, post nothing. After the message branches, the
 * receiver's wake lock is released.
 */
package com.quanelio.connectcvappandroid;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.quanelio.connectcvappandroid.message.MessageViewActivity;
import com.quanelio.enums.SharedParameters;
import com.quanelio.utils.Constant;
import com.quanelio.utils.Tools;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

	/**
	 * Reopened for each message from the preference file named by Constant.URL.FILENAME.
	 */
	private SharedPreferences shared;

	/**
	 * IntentService needs a name for its worker thread; queued intents are handled there one at a
	 * time.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; only regular messages
			 * are shown, all other types are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				String msgMapStr = intent.getStringExtra("msgMap");
				try {
					// A missing msgMap extra or any of the four keys throws into the catch below,
					// so no notification is posted.
					JSONObject json = new JSONObject(msgMapStr);
					String title = json.getString("title");
					String msgId = json.getString("msgId");
					String personId = json.getString("personId");
					String msg = json.getString("msg");

					shared = getSharedPreferences(Constant.URL.FILENAME,
							Activity.MODE_PRIVATE);
					// If no person id is saved, the stored value is null and never equals the
					// parsed id, so messages are shown only to the matching signed-in person.
					if (StringUtils.equals(personId, shared.getString(SharedParameters.sharedPersonId.name(), null))) {
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
								this);
						mBuilder.setSmallIcon(R.drawable.ic_launcher);
						mBuilder.setAutoCancel(true);
						mBuilder.setTicker(msg);
						mBuilder.setContentTitle(title);
						mBuilder.setContentText(msg);
						// DEFAULT_ALL turns on the default sound, vibration and lights.
						mBuilder.setDefaults(Notification.DEFAULT_ALL);
						mBuilder.setOngoing(false);

						Intent resultIntent = new Intent(this,
								MessageViewActivity.class);
						resultIntent.putExtra("msgId", msgId);

						// With request code 0 and FLAG_UPDATE_CURRENT, a later message overwrites
						// the extras of the existing pending intent, so a tap opens the newest
						// msgId.
						PendingIntent resultPendingIntent = PendingIntent
								.getActivity(this, 0, resultIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						mBuilder.setContentIntent(resultPendingIntent);
						// Notifying under the fixed id 103 makes each new message replace the one
						// already shown instead of adding another.
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// mId allows you to update the notification later on.
						mNotificationManager.notify(103, mBuilder.build());
					}
				} catch (Exception e) {
					Tools.toastMsg(getApplication(), this.getString(R.string.error_general), e);
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

}
