package com.quanelio.service;

import android.content.Context;
import android.os.AsyncTask;

import com.quanelio.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * @ClassName: DownloadTask
 * @Description: Downloads a file into a folder on the SD card, showing the
 *               download progress in a notification.
 */
public class DownloadTask extends AsyncTask<Context, Integer, Integer> {

	private Map<String, String> mMapDoc;
	private String mSdCardfileDir;
	private String mFileName;
	private String mPath;
	private NotificationHelper mNotificationHelper;
	private Context mContext;

	public DownloadTask(String path, Map<String, String> mapDoc,
			String sdCardfileDir, String fileName, Context context) {
		this.mPath = path;
		this.mContext = context;

		this.mMapDoc = mapDoc;
		this.mSdCardfileDir = sdCardfileDir;
		this.mFileName = fileName;

		// The helper is only constructed here. Its notification is posted in onPreExecute, on the
		// UI thread, before the download starts.
		mNotificationHelper = new NotificationHelper(context, mFileName,
				this.mSdCardfileDir);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mNotificationHelper.createNotification();
	}

	@Override
	protected Integer doInBackground(Context... params) {
		StringBuilder pathSB = new StringBuilder(this.mPath);
		// Keys and values are appended as given, without URL encoding, in the map's iteration
		// order. For example, {a=1, b=2} gives path?a=1&b=2.
		if (this.mMapDoc != null && !this.mMapDoc.isEmpty()) {
			pathSB.append("?");
			for (Map.Entry<String, String> entry : this.mMapDoc.entrySet()) {
				pathSB.append(entry.getKey());
				pathSB.append("=");
				pathSB.append(entry.getValue());
				pathSB.append("&");
			}
			// Drops the trailing "&" left by the loop.
			pathSB.deleteCharAt(pathSB.length() - 1);
		}

		try {
			URL url = new URL(pathSB.toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			// Get Content Length
			int fileLength = conn.getContentLength();
			InputStream input = conn.getInputStream();

			// Output file saved to the SD card
			File exportFile = new File(this.mSdCardfileDir, this.mFileName);

			// Prepare output stream
			OutputStream output = new FileOutputStream(exportFile);
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {

				// total is a long so that total * 100 cannot overflow for large files. For
				// example, 512 of 2048 bytes gives 25%. When the length is unknown (-1 or 0), no
				// progress is published.
				total += count;
				// Notify the system to pass the current progress value
				if (fileLength > 0)
					publishProgress((int) (total * 100 / fileLength));
				// Write to file
				output.write(data, 0, count);
			}

			// output closed and release resources
			output.flush();
			output.close();
			input.close();
			conn.disconnect();
		} catch (Exception e) {
			// Any failure yields null, which onPostExecute treats as a network error. 100 marks
			// success.
			return null;
		}
		return 100;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// Update the update progress bar progress value in the status bar.
		mNotificationHelper.progressUpdate(progress[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		// A null result means the download failed: the progress notification is removed and a
		// network error is shown.
		if (result == null) {
			mNotificationHelper.completed();
			Tools.networkError(mContext);
			return;
		}

		mNotificationHelper.progressUpdate(100);
		Tools.toastMsg(this.mContext,
				this.mFileName + " " + "download is complete.", null);

	}
}
