package com.quanelio.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.quanelio.connectcvappandroid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName: FileHelper
 * @Description: implements File and Uri Helper
 */

public class FileHelper {

	/**
	 * The path is read once, at class initialisation.
	 */
	public static String SDPATH = (Environment
			.getExternalStorageDirectory()).getAbsolutePath();
	public static String CV_FOLDER = SDPATH + "/" + Constant.URL.CV;
	
	/**
	 * Create a new, empty image file named after the current time, in the CV folder (created when missing)
	 * @return File
	 * */
	public static File createNewImageFile() throws Exception {
		checkCvFolder();
		Calendar calendar = Calendar.getInstance();
		// The name is the current time in milliseconds. A file already using that name is deleted
		// and recreated empty.
		File imageFile = new File(CV_FOLDER, calendar.getTimeInMillis()
				+ ".png");
		if (imageFile.exists()) {
			imageFile.delete();
		}
		imageFile.createNewFile();
		return imageFile;
	}

	/**
	 * Check that the file size does not exceed 2MB
	 * @param file
	 * @param context
	 * @return true: The file size is not more than 2M, or not
	 * */
	public static boolean checkFileSize(File file, Context context) {
		// The limit is 2 * 1024 * 1024 = 2,097,152 bytes. A file of exactly that size passes.
		if (file.length() > 2 * 1024 * 1024) {
			Tools.toastMsg(context, context.getString(R.string.error_fize_size),
					null);
			return false;
		}
		return true;
	}

	/**
	 * Get the path from the URI
	 * @param contentUri
	 * @param context
	 * @return String 
	 * */
	public static String getFilePath(Uri contentUri, Activity context) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context
				.getContentResolver()
				.query(contentUri, proj, null, null, null);

		String filePath = null;
		// When the resolver returns no cursor, the URI's own path is used as the file path.
		if (cursor == null) {
			filePath = contentUri.getPath();
		} else {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);
			cursor.close();
		}

		return filePath;
	}

	/**
	 * Replication file operations
	 * @param srcFile
	 * @param dstFile
	 * @throws Exception 
	 * @return void
	 * */
	public static void copyFile(File srcFile, File dstFile) throws Exception {
		// When external storage is not mounted, nothing is copied and no error is raised.
		// Otherwise the destination is overwritten.
		if (checkCvFolder()) {
			if (dstFile.exists())
				dstFile.delete();
			InputStream in = new FileInputStream(srcFile);
			OutputStream out = new FileOutputStream(dstFile);
			byte[] buf = new byte[1024];
			int len;

			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
	}

	/**
	 * Create the folder if it does not exist
	 * @return true: external storage is mounted, false: not mounted
	 * */
	public static boolean checkCvFolder() {
		// Returns true whenever storage is mounted, whatever mkdirs returns.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File newPath = new File(CV_FOLDER);
			if (!newPath.exists()) {
				newPath.mkdirs();
				return true;
			}
			return true;
		} else
			return false;
	}

	/**
	 * Determining whether there is a file
	 * @param localUrl
	 * @return Boolean: false: not exist, true: exist
	 * */
	public static boolean checkFileExist(String localUrl){
		boolean exists = false;
		// Only the last segment of localUrl is looked up in the CV folder. Different URLs ending
		// in the same name refer to the same file.
		if (checkCvFolder() && !StringUtils.isBlank(localUrl)) {
			String fileName = getFileName(localUrl);
			File localFile = new File(CV_FOLDER, fileName);
			if (localFile.exists())
				exists = true;
		}

		return exists;
	}

	/**
	 * Save the bitmap to sdcard
	 * @param localUrl
	 * @param bmp
	 * @throws Exception 
	 * @return File
	 * */
	public static File saveBitmapToFile(String localUrl, Bitmap bmp)
			throws Exception {
		FileOutputStream fileOutputStream = null;
		File file = null;

		try {
			if (checkCvFolder()) {
				// A blank localUrl or unmounted storage gives null.
				if (StringUtils.isBlank(localUrl)) {
					return file;
				}

				String fileName = getFileName(localUrl);

				file = new File(CV_FOLDER, fileName);
				fileOutputStream = new FileOutputStream(file);

				bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		} catch (Exception e) {
			// On any failure, the file with that name is removed and null is returned. A close
			// error here propagates to the caller.
			deleteFile(localUrl);
			file = null;
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		}

		return file;
	}

	/**
	 * Use bitmap to save a file, named after the current time
	 * @param bitmap
	 * @param context
	 * @throws Exception 
	 * @return File
	 * */
	public static File getFileFromBitmap(Bitmap bitmap, Context context)
			throws Exception {
		File targetFile = createNewImageFile();
		if (targetFile != null) {
			FileOutputStream fout = new FileOutputStream(targetFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.close();
			// An image over 2 MB shows a toast and returns null. The written file stays in the CV
			// folder.
			if (!checkFileSize(targetFile, context))
				return null;
		}

		return targetFile;
	}

	/**
	 * Delete file
	 * @param localUrl
	 * @return void
	 * */
	private static void deleteFile(String localUrl) {
		String fileName = getFileName(localUrl);

		File localFile = new File(CV_FOLDER, fileName);
		if (localFile.exists()) {
			localFile.delete();
		}
	}

	/**
	 * Get bitmap
	 * @param localUrl
	 * @return Bitmap
	 * */
	public static Bitmap getBitmapFromSdCard(String localUrl){
		String fileName = getFileName(localUrl);

		return BitmapFactory.decodeFile(CV_FOLDER + "/" + fileName);
	}

	/**
	 * Get the File objects
	 * @param localUrl
	 * @return File
	 * */
	public static File getFileFromSdCard(String localUrl){
		String fileName = getFileName(localUrl);

		return new File(CV_FOLDER, fileName);
	}

	/**
	 * Get the file name, eg: photo.jpg
	 * @param localUrl
	 * @return String
	 * */
	public static String getFileName(String localUrl){
		// StringUtils.split skips empty tokens, so "a/b/photo.jpg/" gives "photo.jpg". A null
		// argument, or a string made only of slashes, makes the array lookup throw.
		String[] urlArr = StringUtils.split(localUrl, "/");
		return urlArr[urlArr.length - 1];
	}
}
