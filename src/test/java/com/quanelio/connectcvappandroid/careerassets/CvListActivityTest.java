/*
 * Drives the CV list screen under Robolectric against the service prepared by ServiceTestBase,
 * reading back what the list adapter renders. The helpers open the list the way the dashboard
 * does, turn each adapter row into a "title subtitle" string with a marker for the main-CV star,
 * and long-press rows to pick a dialog option. The main test starts from an empty list, creates
 * three CVs, changes the main one, deletes rows and opens one. After most steps it compares the
 * live list with a freshly opened one, so a result must also be stored by the service to pass. The
 * second test makes the list request fail and checks that a CV created afterwards still appears.
 */
package com.quanelio.connectcvappandroid.careerassets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanelio.ServiceTestBase;
import com.quanelio.connectcvappandroid.DashboardActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.connectcvappandroid.cv.CvMainActivity;
import com.quanelio.enums.SharedParameters;
import com.quanelio.stub.Envelope;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The CV list: the person's CVs, creating, choosing the main one, deleting and opening one.
 */
public class CvListActivityTest extends ServiceTestBase {

	/** Opens the list as the dashboard's menuCvList entry does and waits for it. */
	private static CvListActivity open() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.menuCvList).performClick();
		// Builds the list from the intent nextStarted returns for the dashboard click, so the
		// screen receives whatever the dashboard puts into it.
		CvListActivity a = Robolectric.buildActivity(CvListActivity.class, nextStarted(dashboard)).setup().get();
		// The list loads in the background; waiting for a non-null adapter keeps the row helpers
		// below from reading a list that has not loaded yet.
		waitFor(() -> list(a).getAdapter() != null);
		return a;
	}

	private static ListView list(CvListActivity a) {
		return (ListView) a.findViewById(R.id.cvList);
	}

	private static View row(CvListActivity a, int i) {
		// A fresh row is built from the adapter with no view to reuse, so any position can be read
		// or clicked whether or not the ListView has laid it out.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	/** Each row as "name date", with " *" for the main CV (green star). */
	private static List<String> rows(CvListActivity a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			View v = row(a, i);
			// A row counts as main only when its icon was created from the star resource; any
			// other drawable reads as not main.
			boolean main = shadowOf(((ImageView) v.findViewById(R.id.itemMainIcon)).getDrawable())
					.getCreatedFromResId() == R.drawable.star_3ab54a_small;
			out.add(((TextView) v.findViewById(R.id.itemTitle)).getText() + " "
					+ ((TextView) v.findViewById(R.id.itemSubTitle)).getText() + (main ? " *" : ""));
		}
		return out;
	}

	/** Long-presses row i and picks option which ("Set Main CV", "Delete this CV"). */
	private static void longPress(CvListActivity a, int i, int which) {
		row(a, i).performLongClick();
		// The option is picked in whatever alert dialog was shown last, so the long press must
		// open one for the pick to land on this row's menu.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	@Test
	public void listsCreatesSetsMainDeletesAndOpensCvs() throws Exception {
		signedInPerson();
		CvListActivity a = open();
		// A newly signed-in person has no CVs, so the empty-state tips are shown with the CV-list
		// title.
		assertEquals(0, list(a).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.emptyListTips).getVisibility());
		assertEquals(a.getString(R.string.empty_list_cvlist_title),
				((TextView) a.findViewById(R.id.emptyListTitleTips)).getText().toString());

		for (int n = 1; n <= 3; n++) {
			shadowOf(a).clickMenuItem(R.id.item_check);
			// The lambda cannot capture the changing loop variable n, so its value is copied into
			// a local that stays fixed.
			int size = n;
			waitFor(() -> list(a).getAdapter().getCount() == size);
		}
		assertEquals(View.GONE, a.findViewById(R.id.emptyListTips).getVisibility());
		// Reopening the list and comparing rows checks that the three new CVs and their order come
		// back from the service.
		assertEquals(rows(open()), rows(a));

		longPress(a, 1, 0);
		waitFor(() -> rows(a).get(1).endsWith(" *"));
		longPress(a, 2, 0); // the main CV changes: the two swap their public names
		waitFor(() -> rows(a).get(2).endsWith(" *") && !rows(a).get(1).endsWith(" *"));
		assertEquals(rows(open()), rows(a));

		List<String> before = rows(a);
		longPress(a, 0, 1);
		waitFor(() -> list(a).getAdapter().getCount() == 2);
		// Deleting row 0 must leave the other two rows unchanged and in order; for rows [A, B, C
		// *], the list becomes [B, C *].
		assertEquals(before.subList(1, 3), rows(a));
		assertEquals(rows(a), rows(open()));

		row(a, 1).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		CvMainActivity cv = Robolectric.buildActivity(CvMainActivity.class, intent).setup().get();
		waitFor(() -> ((TextView) cv.findViewById(R.id.userName)).length() > 0);
		// Opening a CV from the list stores its id as the shared resume id that the CV screen
		// works with.
		assertEquals(intent.getStringExtra("resumeId"), prefs().getString(SharedParameters.sharedResumeId.name(), null));

		String kept = rows(a).get(0);
		longPress(a, 1, 1); // the main CV: the other one becomes main under its own name
		waitFor(() -> list(a).getAdapter().getCount() == 1);
		assertEquals(kept, rows(a).get(0));
		// The live row keeps its text without the star, while a reopened list shows it as main, so
		// the new main CV is only seen after reloading.
		assertEquals(kept + " *", rows(open()).get(0));
		row(a, 0).performLongClick(); // the last CV can only be made the main one
		// With one CV left, the long-press dialog holds a single option.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void aCvAddedAfterTheListFailedIsShown() throws Throwable {
		signedInPerson();
		// The resume-list handler is replaced by a failure envelope for the block, and its message
		// is expected as a toast.
		serving("resume-list", own -> r -> Envelope.fail("Down"), () -> {
			CvListActivity a = Robolectric.buildActivity(CvListActivity.class).setup().get();
			waitFor(() -> "Down".equals(ShadowToast.getTextOfLatestToast()));
			shadowOf(a).clickMenuItem(R.id.item_check);
			// After the failed load the adapter may still be null, so it is checked before its
			// count is read.
			waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == 1);
		});
	}
}
