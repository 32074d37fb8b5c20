package com.quanelio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.quanelio.connectcvappandroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Small helpers shared by the screens: toasts, input checks, sizes and the packed "id-name;" lists
 * kept in the shared preferences (countries, industries, languages, states). None of them throws a
 * checked exception.
 */
public class Tools {

	private static final String TAG = "Tools";

	/**
	 * Placeholder put first by getNameList(idNames, true); it has no id.
	 */
	private static final String SELECT = "Please select";

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+\\-']+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * Shows msg as a short toast and logs e when given. Safe from any thread: off the main thread
	 * the toast is posted to the main looper.
	 */
	public static void toastMsg(final Context ctx, final String msg, Exception e) {
		if (e != null) {
			// String.valueOf logs a null msg as "null".
			Log.e(TAG, String.valueOf(msg), e);
		}
		// The exception is logged before this check, so it is recorded even without a context.
		if (ctx == null) {
			return;
		}
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		};
		// On the main thread the toast shows at once. From any other thread it is posted to the
		// main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	/**
	 * Toast shown when a reply is blank, i.e. the request failed.
	 */
	public static void networkError(Context ctx) {
		if (ctx == null) {
			return;
		}
		toastMsg(ctx, ctx.getString(R.string.network_error), null);
	}

	/**
	 * E-mail syntax check; null or blank is invalid.
	 */
	public static boolean checkEmail(String email) {
		if (StringUtils.isBlank(email)) {
			return false;
		}
		return EMAIL_PATTERN.matcher(email.trim()).matches();
	}

	/**
	 * True when the device has a camera; otherwise tells the user and returns false.
	 */
	public static boolean checkCamera(Context ctx) {
		if (ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
			return true;
		}
		toastMsg(ctx, ctx.getString(R.string.camera_unavailable), null);
		return false;
	}

	public static int convertDpToPixel(int dp, Context ctx) {
		float density = ctx.getResources().getDisplayMetrics().density;
		// Rounded, not truncated: 10 dp at density 1.5 gives 15, and 3 dp gives 4.5, which becomes
		// 5.
		return Math.round(dp * density);
	}

	/**
	 * Display width in pixels.
	 */
	public static int getDeviceWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * Blank or invalid text gives 0.
	 */
	public static int parseStringToInt(String str) {
		if (StringUtils.isBlank(str)) {
			return 0;
		}
		try {
			// Text out of int range, e.g. "3000000000", also throws NumberFormatException and so
			// gives 0.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Names of a packed "id-name;id-name;" list in order; a null list gives an empty list.
	 */
	public static List<String> getNameList(String idNames) {
		return getNameList(idNames, false);
	}

	/**
	 * Same as getNameList(idNames), with the "Please select" placeholder first when addSelect.
	 */
	public static List<String> getNameList(String idNames, boolean addSelect) {
		List<String> names = new ArrayList<String>();
		if (addSelect) {
			names.add(SELECT);
		}
		// Names keep the order of the packed list, and duplicates are kept.
		for (String[] entry : parse(idNames)) {
			names.add(entry[1]);
		}
		return names;
	}

	/**
	 * Id of the first entry whose name equals name; null when not found (e.g. the placeholder).
	 */
	public static String getIdByName(String name, String idNames) {
		if (name == null) {
			return null;
		}
		for (String[] entry : parse(idNames)) {
			// With duplicate names, the first entry's id wins.
			if (name.equals(entry[1])) {
				return entry[0];
			}
		}
		return null;
	}

	/**
	 * Position of id in getNameList(idNames); 0 when id or the list is null or id is unknown.
	 */
	public static int getIndexById(String id, String idNames) {
		return getIndexById(id, idNames, false);
	}

	/**
	 * Position of id in getNameList(idNames, addSelect): shifted by one with the placeholder; 0
	 * (the placeholder or the first entry) when id is not found.
	 */
	public static int getIndexById(String id, String idNames, boolean addSelect) {
		if (id == null) {
			return 0;
		}
		List<String[]> entries = parse(idNames);
		for (int i = 0; i < entries.size(); i++) {
			if (id.equals(entries.get(i)[0])) {
				// With the placeholder the names list is one longer, so the position moves by one.
				return addSelect ? i + 1 : i;
			}
		}
		// Without the placeholder, 0 cannot tell "not found" from the first entry.
		return 0;
	}

	/**
	 * Position of the entry named name (compared ignoring case); 0 when not found.
	 */
	public static int getLanguageIndexByName(String name, String idNames) {
		if (name == null) {
			return 0;
		}
		List<String[]> entries = parse(idNames);
		for (int i = 0; i < entries.size(); i++) {
			if (name.equalsIgnoreCase(entries.get(i)[1])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Splits a packed list into {id, name} pairs. Entries are separated by ";" and split on their
	 * first "-" only, since names may contain "-"; empty entries and entries without "-" are
	 * skipped.
	 */
	private static List<String[]> parse(String idNames) {
		List<String[]> entries = new ArrayList<String[]>();
		if (StringUtils.isEmpty(idNames)) {
			return entries;
		}
		// Example: "1-Ann-Marie;2-Bob;;x;3-" gives {1, Ann-Marie}, {2, Bob} and {3, ""}. The empty
		// item and "x" are skipped.
		for (String item : idNames.split(";")) {
			int dash = item.indexOf('-');
			if (dash < 0) {
				continue;
			}
			entries.add(new String[] { item.substring(0, dash), item.substring(dash + 1) });
		}
		return entries;
	}
}
