/*
 * Shows one download notification with a 0–100 progress bar whose tap opens the downloaded file.
 * createNotification must run first, since it builds mBuilder and gets mNotificationManager, which
 * progressUpdate and completed both use. All three post under the same id, so each call replaces
 * or removes that one entry.
 */
package com.quanelio.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.io.File;

/**
 * @ClassName: NotificationHelper
 * @Description: Notification with a download progress bar
 */
public class NotificationHelper {

	private Context mContext;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	private String mFileName;
	private String mFileDir;
	private int NOTIFICATION_ID = 1;

	/**
	 * Update the update progress bar constructor
	 * 
	 * @param context
	 */
	public NotificationHelper(Context context, String fileName, String fileDir) {
		mContext = context;
		mFileName = fileName;
		mFileDir = fileDir;
	}

	/**
	 * Create notices
	 */
	public void createNotification() {
		mBuilder = new NotificationCompat.Builder(mContext);
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
		mBuilder.setContentText("0% complete");
		mBuilder.setProgress(100, 0, false);
		mBuilder.setAutoCancel(true);
		mBuilder.setTicker("Downloading " + mFileName);
		mBuilder.setContentIntent(null);

		Intent resultIntent = new Intent();
		resultIntent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(mFileDir, mFileName);
		// Names ending in pdf open as application/pdf, for example report.pdf; any other name,
		// such as cv.docx, is offered as application/msword.
		if (mFileName.endsWith("pdf"))
			resultIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
		else
			resultIntent
					.setDataAndType(Uri.fromFile(file), "application/msword");
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the tap
		// carries this file's Uri.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,
				0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		mBuilder.setOngoing(false);
		mBuilder.setContentTitle(mFileName);

		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Update the download progress
	 * 
	 * @param percentageComplete
	 */
	public void progressUpdate(int percentageComplete) {
		mBuilder.setContentText(percentageComplete + "% complete");
		// The maximum is 100, so callers pass a percentage; 45 fills 45% of the bar.
		mBuilder.setProgress(100, percentageComplete, false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Remove the download notification
	 */
	public void completed() {
		// Removes the entry entirely; DownloadTask calls this when the download fails.
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
