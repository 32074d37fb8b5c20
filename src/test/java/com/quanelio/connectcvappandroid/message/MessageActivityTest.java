package com.quanelio.connectcvappandroid.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelio.ServiceTestBase;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * The inbox as the dashboard opens it: its rows and marks, paging, opening and deleting a message,
 * against the service replacement.
 */
public class MessageActivityTest extends ServiceTestBase {

	/** Runs a msg.do stage for the signed-in person on the service and returns the reply. */
	static JSONObject msg(String stage, String msgId) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("stage", stage);
		// This is the person id the app stored. msgId may be null, and the page is always 1.
		map.put("personId", prefs().getString("sharedPersonId", null));
		map.put("msgId", msgId);
		map.put("pageNo", "1");
		return new JSONObject(HttpHelper.sendHttpGet(Constant.URL.HOST + "/msg.do", map));
	}

	/** The stored messages of a person, newest last, as the service holds them. */
	static List<JSONObject> stored(String personId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		// The store is read under its own lock, the same lock held while messages are put in
		// below.
		synchronized (service.getStore()) {
			for (JSONObject m : service.getStore().table("messages").values()) {
				if (personId.equals(m.optString("personId"))) {
					out.add(m);
				}
			}
		}
		return out;
	}

	/** The inbox started as the dashboard starts it, once its first page is shown. */
	static ActivityController<MessageActivity> openInbox() {
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup();
		XListView list = c.get().findViewById(R.id.messagesList);
		// The wait also holds while the screen is finishing.
		waitFor(() -> list.getAdapter() != null && !c.get().isFinishing());
		return c;
	}

	/** The shown row of the given message, laid out by the list. */
	static View row(MessageActivity activity, String subject) {
		// Only laid-out rows are searched, so a row that is not shown returns null. The tests use
		// that null to assert a deletion.
		XListView list = activity.findViewById(R.id.messagesList);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView s = list.getChildAt(i).findViewById(R.id.messageSubject);
			if (s != null && subject.equals(s.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static int icon(View row, int id) {
		// The resource id the drawable was made from, for comparing with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int messageCount(MessageActivity activity) {
		XListView list = activity.findViewById(R.id.messagesList);
		// The load-more footer is not a message.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Long-presses the row and picks the dialog's delete. */
	static void delete(MessageActivity activity, String subject) {
		row(activity, subject).performLongClick();
		// Item 0 of the row dialog is delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	/** Leaves the screen for another and comes back, as the Home key and a return do. */
	static void leaveAndReturn(ActivityController<MessageActivity> inbox) {
		inbox.pause().resume();
		// The condition is already true, so this only lets the work queued by resume run.
		waitFor(() -> true);
	}

	/** Shows the message screen for the intent, then presses back, which closes it. */
	static void readAndGoBack(Intent intent) {
		MessageViewActivity view = Robolectric.buildActivity(MessageViewActivity.class, intent).setup().get();
		// Back is pressed only once the subject is shown.
		waitFor(() -> ((TextView) view.findViewById(R.id.messageDetailSubject)).length() > 0);
		view.onBackPressed();
		waitFor(view::isFinishing);
	}

	@Test
	public void inboxShowsMessagesWithMarksPagesOnAndOpensOne() throws Exception {
		String pid = signedInPerson().getString("id");
		// These 8 plus the four seeded messages make 12: ten on the first page and two more after
		// the footer. The store keeps them newest last, so index 11 is the top row and index 10 is
		// the invitation.
		synchronized (service.getStore()) {
			// Eight older messages from other parties, before the seeded ones reach the person.
			for (int i = 0; i < 8; i++) {
				String id = service.getStore().nextId();
				service.getStore().table("messages").put(id, new JSONObject().put("msgId", id).put("personId", pid)
						.put("subject", "Earlier " + i).put("from", "HR").put("date", "01/01/2020").put("read", true));
			}
		}
		MessageActivity activity = openInbox().get();
		XListView list = activity.findViewById(R.id.messagesList);
		assertEquals(10, messageCount(activity));
		View comment = list.getChildAt(0);
		assertEquals("New comment on your CV", text(comment, R.id.messageSubject));
		assertEquals("Quanelio", text(comment, R.id.messageFrom));
		assertEquals(stored(pid).get(11).getString("date"), text(comment, R.id.messageDate));
		assertEquals(R.drawable.bell_3ab54a_small, icon(comment, R.id.messageRead));
		assertEquals(R.drawable.star_808180_small, icon(comment, R.id.messageStar));
		assertEquals(R.drawable.envelope_3ab54a_small, icon(list.getChildAt(1), R.id.messageRead));

		// The footer is the adapter's last position, and it is removed once page 2 has loaded.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		waitFor(() -> messageCount(activity) == 12);
		assertEquals(0, list.getFooterViewsCount());

		row(activity, "Interview invitation: Junior Graphic Designer").performClick();
		Intent opened = nextStarted(activity);
		assertEquals(MessageViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(stored(pid).get(10).getString("msgId"), opened.getStringExtra("msgId"));
	}

	@Test
	public void deleteFromTheRowDialogRemovesTheMessageOnTheService() throws Exception {
		String pid = signedInPerson().getString("id");
		MessageActivity activity = openInbox().get();
		String comment = stored(pid).get(3).getString("msgId");
		delete(activity, "New comment on your CV");
		waitFor(() -> messageCount(activity) == 3);
		assertNull(row(activity, "New comment on your CV"));
		// The four seeded messages drop to three on the service as well.
		assertEquals(3, stored(pid).size());
		assertFalse(msg("messageList", null).toString().contains(comment));
	}

	@Test
	public void onResumeTheInboxTakesBackOnlyTheMessageJustOpenedFromIt() throws Exception {
		String pid = signedInPerson().getString("id");
		ActivityController<MessageActivity> inbox = openInbox();
		leaveAndReturn(inbox);
		assertNotNull(row(inbox.get(), "New comment on your CV"));

		// Opened from its row and back: the row takes the fresh status once, so deleting it stays.
		String invitation = "Interview invitation: Junior Graphic Designer";
		row(inbox.get(), invitation).performClick();
		readAndGoBack(nextStarted(inbox.get()));
		leaveAndReturn(inbox);
		delete(inbox.get(), invitation);
		waitFor(() -> messageCount(inbox.get()) == 3);
		leaveAndReturn(inbox);
		assertNull(row(inbox.get(), invitation));
		assertEquals(3, messageCount(inbox.get()));

		// Read from a notification before the inbox was opened: not put into the new inbox.
		readAndGoBack(new Intent(RuntimeEnvironment.getApplication(), MessageViewActivity.class)
				.putExtra("msgId", stored(pid).get(0).getString("msgId")));
		ActivityController<MessageActivity> again = openInbox();
		leaveAndReturn(again);
		XListView list = again.get().findViewById(R.id.messagesList);
		assertEquals("New comment on your CV", text(list.getChildAt(0), R.id.messageSubject));
	}

	@Test
	public void withoutMessagesTheInboxShowsTheEmptyListTips() throws Exception {
		String pid = signedInPerson().getString("id");
		// The service is asked for the list before its store is read and emptied.
		msg("messageList", null);
		for (JSONObject m : stored(pid)) {
			msg("deleteMessage", m.getString("msgId"));
		}
		MessageActivity activity = openInbox().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyListTips).getVisibility());
		assertEquals("No messages", ((TextView) activity.findViewById(R.id.emptyListTitleTips)).getText().toString());
		assertEquals(0, messageCount(activity));
	}

	@Test
	public void aMessageGoneFromTheServiceStaysInTheListWithTheServiceMessage() throws Exception {
		String pid = signedInPerson().getString("id");
		MessageActivity activity = openInbox().get();
		msg("deleteMessage", stored(pid).get(3).getString("msgId"));
		delete(activity, "New comment on your CV");
		waitFor(() -> "Message not found.".equals(ShadowToast.getTextOfLatestToast()));
		// The refused delete keeps all four rows.
		assertEquals(4, messageCount(activity));
	}
}
