/*
 * Tests the cover letter list and its editor against the service replacement. Letters are set up
 * through direct coverletter-mgt.do calls, and results are checked both on screen and on the
 * service. Rows are built straight from the list's wrapped adapter, and a row's main mark is read
 * from its star drawable. Moving to the editor is played out step by step: the list is paused and
 * stopped, the details screen is built from the intent the list started, and the list is restarted
 * once that screen finishes, so the list's return handling runs as it would on a device.
 */
package com.quanelio.connectcvappandroid.careerassets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quanelio.ServiceTestBase;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;

import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cover letter list, its editor and its long-press actions, against the service replacement. */
public class CoverLetterActivityTest extends ServiceTestBase {

	/** A coverletter-mgt.do request; returns the reply. */
	private static JSONObject call(String... kv) throws Exception {
		// Arguments are read as key, value pairs; an odd count throws when kv[i + 1] runs past the
		// end.
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return new JSONObject(HttpHelper.sendHttpGet(Constant.URL.HOST + "/coverletter-mgt.do", map));
	}

	/** Saves a new letter for the person; returns its id. */
	private static String letter(String pid, String name) throws Exception {
		// The new letter's id is read from the data object of the reply.
		return call("stage", "saveOrUpdateCoverLetter", "personId", pid, "name", name, "content", "<p>Text of " + name + "</p>")
				.getJSONObject("data").getString("id");
	}

	/** The first page of the person's letters on the service. */
	private static JSONArray stored(String pid) throws Exception {
		// Only page 1 is read, and the tests index into it for letters near the top.
		return call("stage", "coverLetterList", "personId", pid, "pageNo", "1").getJSONArray("data");
	}

	private static ActivityController<CoverLetterActivity> openList() {
		ActivityController<CoverLetterActivity> c = Robolectric.buildActivity(CoverLetterActivity.class).setup();
		XListView list = c.get().findViewById(R.id.coverLetterList);
		// Waits until the list has an adapter before any test reads its rows.
		waitFor(() -> list.getAdapter() != null);
		return c;
	}

	/** The list's own adapter, without the footer. */
	private static ListAdapter letters(CoverLetterActivity a) {
		ListAdapter ad = ((XListView) a.findViewById(R.id.coverLetterList)).getAdapter();
		// With a footer the list wraps its adapter, so it is unwrapped to count only letters and
		// never the footer row.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	private static View row(CoverLetterActivity a, int i) {
		// A null convert view makes the adapter build a fresh row that shows the current data.
		return letters(a).getView(i, null, a.findViewById(R.id.coverLetterList));
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.itemTitle)).getText().toString();
	}

	private static boolean main(View row) {
		// A row is main when its icon was made from the star drawable.
		return shadowOf(((ImageView) row.findViewById(R.id.itemMainIcon)).getDrawable())
				.getCreatedFromResId() == R.drawable.star_3ab54a_small;
	}

	/** Opens the details screen the list started, saves it there and comes back. */
	private static void saveInDetails(ActivityController<CoverLetterActivity> c, String headline, String text) {
		Intent intent = nextStarted(c.get());
		// The list is paused and stopped, as it would be when a new screen covers it.
		c.pause().stop();
		CoverLetterDetailsActivity d = Robolectric.buildActivity(CoverLetterDetailsActivity.class, intent).setup().get();
		// Waits for the details screen's dialog to close before typing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) d.findViewById(R.id.headLine)).setText(headline);
		((EditText) d.findViewById(R.id.desc)).setText(text);
		shadowOf(d).clickMenuItem(R.id.item_check);
		// Saving finishes the details screen, and only then is the list restarted.
		waitFor(d::isFinishing);
		c.restart().resume();
	}

	private static void longPress(CoverLetterActivity a, int i, int action) {
		assertTrue(row(a, i).performLongClick());
		// action is the index of the dialog item; the tests use 0 to make a letter main and 1 to
		// delete it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	@Test
	public void listShowsLettersWithTheMainOneAndTheFooterLoadsPagesUntilTheLast() throws Exception {
		String pid = signedInPerson().getString("id");
		// Twenty letters fill two pages, and letter 2 is made the main one.
		for (int i = 1; i <= 20; i++) {
			String id = letter(pid, "Letter " + i);
			if (i == 2) {
				call("stage", "setMainCoverLetter", "personId", pid, "coverLetterId", id);
			}
		}
		CoverLetterActivity a = openList().get();
		XListView list = a.findViewById(R.id.coverLetterList);
		// The first page holds ten letters in the order they were made.
		assertEquals(10, letters(a).getCount());
		View row = row(a, 1);
		assertEquals("Letter 2", title(row));
		// The subtitle shows the service's updateDateStr for that letter.
		assertEquals(stored(pid).getJSONObject(1).get("updateDateStr"),
				((TextView) row.findViewById(R.id.itemSubTitle)).getText().toString());
		assertTrue(main(row));
		assertFalse(main(row(a, 0)));

		// Position 10 is the footer after the ten rows, and clicking it loads the next page.
		list.getAdapter().getView(10, null, list).performClick();
		// The second page is full and the last one: no footer, no third page.
		waitFor(() -> letters(a).getCount() == 20);
		assertEquals("Letter 20", title(row(a, 19)));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void newLetterIsStoredAndAddedOnceOnReturnAndAnEditShowsInItsRowKeepingTheMainMark() throws Exception {
		String pid = signedInPerson().getString("id");
		ActivityController<CoverLetterActivity> c = openList();
		CoverLetterActivity a = c.get();
		View tips = a.findViewById(R.id.emptyListTips);
		// With no letters, the empty-list tips are shown.
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals(a.getString(R.string.empty_list_cover_letter_title),
				((TextView) a.findViewById(R.id.emptyListTitleTips)).getText().toString());

		shadowOf(a).clickMenuItem(R.id.item_check);
		saveInDetails(c, "For Acme", "I would like to join Acme.");
		// A second return must not add the saved letter again.
		c.pause().stop().restart().resume(); // the saved letter is applied once
		assertEquals(1, letters(a).getCount());
		assertEquals("For Acme", title(row(a, 0)));
		assertEquals(View.GONE, tips.getVisibility());
		String id = stored(pid).getJSONObject(0).getString("id");
		assertTrue(call("stage", "coverLetterDetail", "personId", pid, "coverLetterId", id).getJSONObject("data")
				.getString("text").contains("I would like to join Acme."));

		// Action 0 marks this letter as the main one.
		longPress(a, 0, 0);
		waitFor(() -> main(row(a, 0)));
		row(a, 0).performClick();
		Intent edit = nextStarted(a);
		assertEquals(id, edit.getStringExtra("id"));
		c.pause().stop();
		CoverLetterDetailsActivity d = Robolectric.buildActivity(CoverLetterDetailsActivity.class, edit).setup().get();
		EditText headLine = d.findViewById(R.id.headLine);
		// The editor fills its fields only after loading the letter, so the headline is awaited.
		waitFor(() -> headLine.getText().toString().equals("For Acme"));
		assertEquals("I would like to join Acme.", ((EditText) d.findViewById(R.id.desc)).getText().toString().trim());
		headLine.setText("For Acme Ltd");
		shadowOf(d).clickMenuItem(R.id.item_check);
		waitFor(d::isFinishing);
		c.restart().resume();
		assertEquals(1, letters(a).getCount());
		assertEquals("For Acme Ltd", title(row(a, 0)));
		// The renamed row keeps its main mark.
		assertTrue(main(row(a, 0)));
		assertEquals("For Acme Ltd", stored(pid).getJSONObject(0).getString("name"));
	}

	@Test
	public void longPressMakesAnotherLetterTheMainOneAndDeletesALetter() throws Exception {
		String pid = signedInPerson().getString("id");
		String first = letter(pid, "First");
		letter(pid, "Second");
		call("stage", "setMainCoverLetter", "personId", pid, "coverLetterId", first);
		CoverLetterActivity a = openList().get();

		longPress(a, 1, 0);
		waitFor(() -> main(row(a, 1)));
		assertFalse(main(row(a, 0)));
		// The service agrees that only the second letter is main.
		assertFalse(stored(pid).getJSONObject(0).getBoolean("mainCoverLetter"));
		assertTrue(stored(pid).getJSONObject(1).getBoolean("mainCoverLetter"));

		// Action 1 deletes the first letter.
		longPress(a, 0, 1);
		waitFor(() -> letters(a).getCount() == 1);
		assertEquals("Second", title(row(a, 0)));
		assertEquals(1, stored(pid).length());
		assertEquals("Second", stored(pid).getJSONObject(0).getString("name"));
	}

	@Test
	public void aBlankHeadlineIsNotSentAndDeletingALetterGoneElsewhereFails() throws Exception {
		String pid = signedInPerson().getString("id");
		String id = letter(pid, "Gone soon");
		CoverLetterActivity a = openList().get();
		shadowOf(a).clickMenuItem(R.id.item_check);
		CoverLetterDetailsActivity d = Robolectric.buildActivity(CoverLetterDetailsActivity.class, nextStarted(a)).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) d.findViewById(R.id.desc)).setText("No headline");
		shadowOf(d).clickMenuItem(R.id.item_check);
		// Runs the main looper once. The screen stays open and nothing new is stored.
		waitFor(() -> true);
		assertFalse(d.isFinishing());
		assertEquals(1, stored(pid).length());

		// The letter is deleted on the service without the app knowing, so deleting it from the
		// list fails with the service's message and the row stays.
		call("stage", "deleteCoverLetter", "coverLetterId", id);
		longPress(a, 0, 1);
		waitFor(() -> "Cover letter not found.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, letters(a).getCount());
	}
}
