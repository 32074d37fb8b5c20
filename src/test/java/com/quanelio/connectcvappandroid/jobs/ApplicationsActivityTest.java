/*
 * Checks the applications list and detail screens under Robolectric against the service
 * replacement. Applications are created by calling the service's send-CV operation the way sharing
 * does, with the save-to-applications flag on or off, and the stored list is read back from the
 * same service to compare with what the screens show. The list helpers unwrap the footer adapter
 * so that counts and row indexes cover applications only. detail opens a row and waits until its
 * content or a toast appears.
 */
package com.quanelio.connectcvappandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quanelio.ServiceTestBase;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;

import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The job applications list and an application's details, against the service replacement. */
public class ApplicationsActivityTest extends ServiceTestBase {

	/** A request to the service; returns the reply. */
	private static JSONObject call(String op, String... kv) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			// kv holds key, value pairs, so ("stage", "applicationList") adds
			// stage=applicationList.
			map.put(kv[i], kv[i + 1]);
		}
		try {
			return new JSONObject(HttpHelper.sendHttpGet(Constant.URL.HOST + "/" + op + ".do", map));
		} catch (JSONException e) {
			// A reply that is not JSON fails the test, with the parse error as its cause.
			throw new IllegalStateException(e);
		}
	}

	/** Shares the person's CV by e-mail as CvShareActivity does, with "save to applications" or not. */
	private static void sendCv(String pid, String subject, boolean save) throws Exception {
		// The overview stage supplies the resume id that the send stage needs.
		String resumeId = call("resume-function", "stage", "overView", "personId", pid).getJSONObject("data").getString("resumeId");
		// applyJobSave decides whether the sent CV is also stored as an application; the service
		// must report success as the string "true".
		assertEquals("true", call("resume-function", "stage", "sendEmail", "personId", pid, "resumeId", resumeId,
				"sendEmailAddress", "hr@acme.example", "messageSubject", subject, "personMessage", "<p>Please find my CV.</p>",
				"resumeExpiredDate", "31/12/2030", "applyJobSave", String.valueOf(save), "attachPdf", "true",
				"attachWord", "false").getString("success"));
	}

	/** The first page of the person's applications on the service. */
	private static JSONArray stored(String pid) {
		// optJSONArray yields null when the reply has no data array.
		return call("application-mgt", "stage", "applicationList", "personId", pid, "pageNo", "1").optJSONArray("data");
	}

	private static ApplicationsActivity openList() {
		ApplicationsActivity a = Robolectric.buildActivity(ApplicationsActivity.class).setup().get();
		XListView list = a.findViewById(R.id.applicationsList);
		waitFor(() -> list.getAdapter() != null);
		return a;
	}

	/** The list's own adapter, without the footer. */
	private static ListAdapter applications(ApplicationsActivity a) {
		ListAdapter ad = ((XListView) a.findViewById(R.id.applicationsList)).getAdapter();
		// XListView wraps its adapter in a HeaderViewListAdapter when it has a footer; unwrapping
		// leaves only the application rows, so index 10 here is the eleventh application and not
		// the footer.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	private static View row(ApplicationsActivity a, int i) {
		return applications(a).getView(i, null, a.findViewById(R.id.applicationsList));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens the detail screen of row i and waits for its details. */
	private static ApplicationDetailActivity detail(ApplicationsActivity a, int i) {
		row(a, i).performClick();
		Intent intent = nextStarted(a);
		ApplicationDetailActivity d = Robolectric.buildActivity(ApplicationDetailActivity.class, intent).setup().get();
		// The wait ends on either a filled overview title or any toast, so the not-found case
		// returns as well.
		waitFor(() -> !text(d.getWindow().getDecorView(), R.id.overviewTitle).isEmpty()
				|| ShadowToast.getTextOfLatestToast() != null);
		return d;
	}

	@Test
	public void listShowsSavedAndSeededApplicationsNewestFirstPageByPageAndADeletedOneIsGone() throws Exception {
		String pid = signedInPerson().getString("id");
		// The unsaved send adds nothing, and the nine saved ones join the seeded applications. The
		// first page shows 10 rows, newest first, so Job 9 is on top and row 9 is a seeded one.
		sendCv(pid, "Not saved", false);
		for (int i = 1; i <= 9; i++) {
			sendCv(pid, "Job " + i, true);
		}
		ApplicationsActivity a = openList();
		XListView list = a.findViewById(R.id.applicationsList);
		assertEquals(10, applications(a).getCount());
		assertEquals("Job 9", text(row(a, 0), R.id.itemTitle));
		assertEquals(stored(pid).getJSONObject(9).getString("applyDate"), text(row(a, 9), R.id.itemSubTitle));
		assertEquals("Marketing Intern", text(row(a, 9), R.id.itemTitle));
		// On the list's own adapter, index 10 is the footer; clicking it loads page 2, which
		// brings the total to 11 rows and removes the footer.
		list.getAdapter().getView(10, null, list).performClick();
		waitFor(() -> applications(a).getCount() == 11);
		assertEquals("Junior Graphic Designer", text(row(a, 10), R.id.itemTitle));
		assertEquals(0, list.getFooterViewsCount());

		assertTrue(row(a, 0).performLongClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> applications(a).getCount() == 10);
		assertEquals("Job 8", text(row(a, 0), R.id.itemTitle));
		// After Job 9 is deleted, the service's newest stored entry is Job 8 and its first page
		// still holds 10.
		waitFor(() -> stored(pid).optJSONObject(0).optString("libCatName").equals("Job 8"));
		assertEquals(10, stored(pid).length());
	}

	@Test
	public void aLaterPageWithoutNextPageStillShowsItsItems() throws Throwable {
		String pid = signedInPerson().getString("id");
		for (int i = 1; i <= 9; i++) {
			sendCv(pid, "Job " + i, true);
		}
		serving("application-mgt", own -> r -> {
			JSONObject reply = (JSONObject) own.handle(r);
			// Only page 2's reply loses nextPage; on other pages the key "" is removed, which
			// changes nothing.
			reply.remove("2".equals(r.get("pageNo")) ? "nextPage" : "");
			return reply;
		}, () -> {
			ApplicationsActivity a = openList();
			XListView list = a.findViewById(R.id.applicationsList);
			// A one-element array lets the anonymous observer count notifications into a variable
			// the test can read.
			int[] changes = { 0 };
			applications(a).registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					changes[0]++;
				}
			});
			list.getAdapter().getView(10, null, list).performClick();
			// Even without nextPage, page 2's row is added and the general error toast shows.
			waitFor(() -> a.getString(R.string.error_general).equals(ShadowToast.getTextOfLatestToast()));
			// The list view learns of the added row, as it must before its next layout.
			assertEquals(1, changes[0]);
			assertEquals("Junior Graphic Designer", text(row(a, 10), R.id.itemTitle));
		});
	}

	@Test
	public void detailShowsTheStoredApplicationAndHidesBlankLines() throws Exception {
		String pid = signedInPerson().getString("id");
		sendCv(pid, "Designer at Acme", true);
		View d = detail(openList(), 0).getWindow().getDecorView();
		assertEquals("hr@acme.example", text(d, R.id.emailAddress));
		assertEquals("Designer at Acme", text(d, R.id.emailSubject));
		assertEquals("31/12/2030", text(d, R.id.expiry));
		assertEquals("Message", text(d, R.id.overviewTitle));
		// The HTML message is shown as plain text, and the blank company and location lines are
		// hidden.
		assertEquals("Please find my CV.", text(d, R.id.overview).trim());
		assertEquals(View.GONE, d.findViewById(R.id.companyName).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.location).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.emailAddress).getVisibility());
	}

	@Test
	public void anApplicationDeletedElsewhereShowsTheServiceMessage() throws Exception {
		String pid = signedInPerson().getString("id");
		ApplicationsActivity a = openList();
		// The application is deleted on the service after the list has loaded, so its row is still
		// shown; resetting the toasts makes only the detail screen's toast count.
		call("application-mgt", "stage", "deleteApplication", "applicationId", stored(pid).getJSONObject(0).getString("id"));
		ShadowToast.reset();
		View d = detail(a, 0).getWindow().getDecorView();
		assertEquals("Application not found.", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(d, R.id.details));
	}
}
