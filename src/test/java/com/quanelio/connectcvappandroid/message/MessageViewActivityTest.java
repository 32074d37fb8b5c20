/*
 * Tests the message screen end to end against the service replacement. Each test signs a person
 * in, requests the message list, takes a stored message by its position and opens the screen with
 * that message's msgId. openMessage returns only once the web view has been given a URL, so later
 * checks see the loaded details. pick drives the action item's popup as a user would and returns
 * the item's title from before the click. The checks read both the screen and the stored records
 * through msg and stored, so a read or star change is confirmed at the service and not only on
 * screen.
 */
package com.quanelio.connectcvappandroid.message;

import static com.quanelio.connectcvappandroid.message.MessageActivityTest.icon;
import static com.quanelio.connectcvappandroid.message.MessageActivityTest.leaveAndReturn;
import static com.quanelio.connectcvappandroid.message.MessageActivityTest.msg;
import static com.quanelio.connectcvappandroid.message.MessageActivityTest.openInbox;
import static com.quanelio.connectcvappandroid.message.MessageActivityTest.row;
import static com.quanelio.connectcvappandroid.message.MessageActivityTest.stored;
import static com.quanelio.connectcvappandroid.message.MessageActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.quanelio.ServiceTestBase;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Reading a message, its read and star marks, and the reply, against the service replacement.
 */
public class MessageViewActivityTest extends ServiceTestBase {

	/** The message screen as the inbox opens it, once its details are shown. */
	static MessageViewActivity openMessage(Intent intent) {
		// setup() takes the screen through create, start and resume, so its load begins here. The
		// wait on the web view's last URL holds until the details have come back and the body page
		// was requested.
		MessageViewActivity activity = Robolectric.buildActivity(MessageViewActivity.class, intent).setup().get();
		WebView web = activity.findViewById(R.id.messageWebview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		return activity;
	}

	/**
	 * The screen is told which message to show only through the "msgId" extra.
	 */
	static Intent intentFor(String msgId) {
		return new Intent(RuntimeEnvironment.getApplication(), MessageViewActivity.class).putExtra("msgId", msgId);
	}

	/** Opens the action item's popup and picks the item, returning its title as shown. */
	static String pick(MessageViewActivity activity, int itemId) {
		// Every popup item (read, star, reply) hangs off the R.id.item_check action item. The
		// title is read before the listener runs, so it reports the label as it stood before the
		// action, for example "Add star" on a message not yet starred.
		shadowOf(activity).clickMenuItem(R.id.item_check);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem item = popup.getMenu().findItem(itemId);
		String title = item.getTitle().toString();
		// The shadow hands over the popup's listener, which is invoked directly with the found
		// item instead of clicking a view.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
		return title;
	}

	@Test
	public void openingAMessageShowsItsDetailsAndBodyAndMarksItRead() throws Exception {
		String pid = signedInPerson().getString("id");
		// The list is requested before stored(pid) is read. Element 2 is the message whose
		// subject, date and title the assertions below expect.
		msg("messageList", null);
		JSONObject invitation = stored(pid).get(2);
		MessageViewActivity activity = openMessage(intentFor(invitation.getString("msgId")));

		View screen = activity.getWindow().getDecorView();
		assertEquals("Interview invitation: Junior Graphic Designer", text(screen, R.id.messageDetailSubject));
		assertEquals(invitation.getString("date"), text(screen, R.id.messageDetailDate));
		assertEquals("Interview invitation", activity.getActionBar().getTitle().toString());
		String url = shadowOf((WebView) activity.findViewById(R.id.messageWebview)).getLastLoadedUrl();
		// The loaded URL is fetched again over HTTP, and the page must contain the stored
		// bodyHtml. This ties the shown body to the service record.
		assertTrue(HttpHelper.sendHttpGet(url, null).contains(invitation.getString("bodyHtml")));
		// Only opening happened, so the read flag at the service proves that the screen marks a
		// message read by itself.
		assertTrue(msg("getMessageStatus", invitation.getString("msgId")).getJSONObject("data").getBoolean("read"));
	}

	@Test
	public void popupMarksUnreadAndStarsAndTheInboxRowShowsItOnReturn() throws Exception {
		String pid = signedInPerson().getString("id");
		ActivityController<MessageActivity> inbox = openInbox();
		row(inbox.get(), "Interview invitation: Junior Graphic Designer").performClick();
		// The screen is built from the intent the inbox row actually started, not from intentFor.
		MessageViewActivity activity = openMessage(nextStarted(inbox.get()));

		// The read item offers "Mark as unread" because opening already marked the message read.
		// The star item offers "Add star" because the message is not starred yet.
		assertEquals("Mark as unread", pick(activity, R.id.read));
		assertEquals("Add star", pick(activity, R.id.star));
		JSONObject invitation = stored(pid).get(2);
		// invitation is the record the service updates in place, so polling it waits out the
		// asynchronous status request.
		waitFor(() -> invitation.optBoolean("isStar"));
		assertFalse(invitation.getBoolean("read"));
		activity.onBackPressed();
		waitFor(activity::isFinishing);

		// The inbox must be left and re-entered so its rows are redrawn from the new unread and
		// starred state.
		leaveAndReturn(inbox);
		View shown = row(inbox.get(), "Interview invitation: Junior Graphic Designer");
		assertEquals(R.drawable.envelope_3ab54a_small, icon(shown, R.id.messageRead));
		assertEquals(R.drawable.star_3ab54a_small, icon(shown, R.id.messageStar));
		// Reopening shows "Remove star", and picking it clears the stored star flag.
		assertEquals("Remove star", pick(openMessage(intentFor(invitation.getString("msgId"))), R.id.star));
		waitFor(() -> !invitation.optBoolean("isStar"));
	}

	@Test
	public void replyWritesToTheSenderWithReSubject() throws Exception {
		String pid = signedInPerson().getString("id");
		msg("messageList", null);
		MessageViewActivity activity = openMessage(intentFor(stored(pid).get(2).getString("msgId")));
		assertEquals("Reply", pick(activity, R.id.reply));
		Intent mail = nextStarted(activity);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The reply is an ACTION_SENDTO mailto intent to the sender's address. The subject is the
		// message subject prefixed with "Re: " and percent-encoded, so the colon becomes %3A and
		// each space becomes %20.
		assertEquals("mailto:sarah.mitchell@brightline.example?subject=Re%3A%20Interview%20invitation%3A%20Junior%20Graphic%20Designer",
				mail.getData().toString());
	}

	@Test
	public void aMessageGoneFromTheServiceShowsTheServiceMessageAndNoBodyAndBackCloses() throws Exception {
		String pid = signedInPerson().getString("id");
		msg("messageList", null);
		String id = stored(pid).get(0).getString("msgId");
		// The message is deleted at the service before the screen asks for it, so its detail
		// request fails.
		msg("deleteMessage", id);
		// openMessage is not used here because it waits for a loaded URL, which never comes when
		// the message is gone.
		MessageViewActivity activity = Robolectric.buildActivity(MessageViewActivity.class, intentFor(id)).setup().get();
		waitFor(() -> "Message not found.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf((WebView) activity.findViewById(R.id.messageWebview)).getLastLoadedUrl());
		activity.onBackPressed(); // its status cannot be had either
		waitFor(activity::isFinishing);
	}

	@Test
	public void anotherPersonsMessageCannotBeReadChangedOrDeleted() throws Exception {
		String pid = signedInPerson().getString("id");
		msg("messageList", null);
		JSONObject welcome = stored(pid).get(0);
		String id = welcome.getString("msgId");
		// Calling signedInPerson again signs in a different person, so the requests below go out
		// as someone who does not own the message.
		signedInPerson();
		// Every stage must answer "Message not found.". The stage name is the assertion message,
		// so a failure names the stage.
		for (String stage : new String[] {"messageView", "updateMessageStatus", "getMessageStatus", "deleteMessage"}) {
			JSONObject reply = msg(stage, id);
			assertEquals(stage, "Message not found.", reply.getString("msg"));
		}
		// The body page is requested directly with the current person's id taken from
		// "sharedPersonId".
		String page = HttpHelper.sendHttpGet(Constant.URL.HOST + "/msg.do?device=android&personId="
				+ prefs().getString("sharedPersonId", null) + "&stage=messageWebview&msgId=" + id, null);
		assertFalse(page.contains(welcome.getString("bodyHtml")));
		// The owner's record is untouched. It stays unread and still holds all four messages, so
		// the delete attempt had no effect.
		assertFalse(welcome.getBoolean("read"));
		assertEquals(4, stored(pid).size());
	}
}
