/*
 * Drives the account screens with Robolectric against the service replacement from
 * ServiceTestBase. Each test builds an activity, fills its fields and clicks by visible text or
 * menu item, then waits for the next started activity, the latest toast or a stored preference.
 * Accounts come from signedInPerson, and completeKeyInfo finishes their key information directly
 * on the service, so a test can choose which screen a start or sign-in should reach. Several tests
 * wrap a call in queries to check that a login or signup request carries no URL query. Push
 * delivery is traced from the broadcast, through the intent service, to the posted notification.
 */
package com.quanelio.connectcvappandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelio.ServiceTestBase;
import com.quanelio.connectcvappandroid.careerassets.CoverLetterActivity;
import com.quanelio.connectcvappandroid.careerassets.CvListActivity;
import com.quanelio.connectcvappandroid.cv.CvMainActivity;
import com.quanelio.connectcvappandroid.jobs.ApplicationsActivity;
import com.quanelio.connectcvappandroid.message.MessageActivity;
import com.quanelio.connectcvappandroid.message.MessageViewActivity;
import com.quanelio.connectcvappandroid.portfolio.PortfolioActivity;
import com.quanelio.connectcvappandroid.profile.ProfileKeyInfoActivity;
import com.quanelio.enums.SharedParameters;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * The account jobs: start, sign up, sign in, forgot password, key information, dashboard and
 * sliding menu, push message.
 */
public class AccountJobsTest extends ServiceTestBase {

	/** Clicks the view of the activity that shows the given text. */
	private static void clickText(Activity activity, int text) {
		// Searches the whole window from the decor view, so the click lands on whichever view
		// first shows the string; the assertion message names the text when nothing matches.
		View view = findText(activity.getWindow().getDecorView(), activity.getString(text));
		assertNotNull(activity.getString(text), view);
		view.performClick();
	}

	/**
	 * Depth-first search in child order that returns the first TextView (buttons included, as they
	 * extend it) whose text equals the string. contentEquals compares against any CharSequence,
	 * such as styled text, and null comes back when no view matches.
	 */
	private static View findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Waits for the next intent the activity started and gives its target class name. Each call
	 * consumes that intent, so a later call sees only newer starts.
	 */
	private static String started(Activity activity) {
		return nextStarted(activity).getComponent().getClassName();
	}

	/**
	 * Service replies arrive from background work, so the toast is polled with the main looper
	 * running instead of being read once.
	 */
	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Fills in the key information directly on the service, with a user name and a home postcode,
	 * without going through the app. The tests use it to make a start or sign-in reach the
	 * dashboard instead of key information.
	 */
	private static void completeKeyInfo(String personId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("stage", "updateBasicInfo");
		map.put("personId", personId);
		map.put("userName", "u" + personId);
		map.put("homePostCode", "2000");
		HttpHelper.sendHttpGet(Constant.URL.HOST + "/update_user_details.do", map);
	}

	/**
	 * Builds a fresh sign-in screen on each call, so one call never sees another's fields. The
	 * returned activity lets the caller check what it started or toasted.
	 */
	private static SignInActivity signIn(String email, String password) {
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.signInEmail)).setText(email);
		((EditText) activity.findViewById(R.id.signInPassword)).setText(password);
		clickText(activity, R.string.sign_in);
		return activity;
	}

	@Test
	public void startStoresTokenAndListsAndSignsTheSavedPersonIn() throws Throwable {
		// A saved person whose key information is complete is what sends the start screen straight
		// to the dashboard.
		JSONObject person = signedInPerson();
		completeKeyInfo(person.getString("id"));

		MainActivity[] activity = new MainActivity[1];
		// The password goes in the body, out of the URL.
		assertEquals("[null]", queries("login", () -> {
			activity[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals(DashboardActivity.class.getName(), started(activity[0]));
		}).toString());
		// The token and the lists are stored by background requests that may finish after the
		// dashboard starts, so the token is waited for. A ";" in each list shows that at least one
		// packed id-name entry, in the form Tools parses, was saved.
		waitFor(() -> !prefs().getString(SharedParameters.sharedToken.name(), "").isEmpty());
		assertTrue(prefs().getString(SharedParameters.sharedCountries.name(), "").contains(";"));
		assertTrue(prefs().getString(SharedParameters.sharedIndustries.name(), "").contains(";"));
		assertTrue(prefs().getString(SharedParameters.sharedLanguages.name(), "").contains(";"));
	}

	@Test
	public void startWithIncompleteKeyInfoShowsTheButtons() throws Exception {
		// Without completeKeyInfo the person has no key information, so the start screen shows its
		// sign-up and log-in buttons and starts nothing.
		signedInPerson();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View buttons = activity.findViewById(R.id.signUpLogInLayout);
		waitFor(() -> buttons.getVisibility() == View.VISIBLE);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void signUpCreatesTheAccountAndOpensKeyInformation() throws Throwable {
		String email = uniqueEmail();
		SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.userFirstName)).setText("Ann");
		((EditText) activity.findViewById(R.id.userLastName)).setText("Lee");
		((EditText) activity.findViewById(R.id.signUpEmail)).setText("not-an-email");
		((EditText) activity.findViewById(R.id.signUpPassword)).setText("secret1");
		// The malformed e-mail is refused before any request is sent, which is why the toast is
		// checked at once without waiting.
		clickText(activity, R.string.create_account);
		assertEquals(activity.getString(R.string.error_email_format), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.signUpEmail)).setText(email);
		// "[null]" means exactly one signup request was made and it had no URL query.
		assertEquals("[null]", queries("signup", () -> {
			clickText(activity, R.string.create_account);
			assertEquals(ProfileKeyInfoActivity.class.getName(), started(activity));
		}).toString());
		// The new account's e-mail is kept in the preferences as the signed-in user.
		assertEquals(email, prefs().getString(SharedParameters.sharedEmail.name(), null));

		// Submitting the same e-mail a second time gets the service's duplicate-account message.
		clickText(activity, R.string.create_account);
		waitForToast("An account with the e-mail " + email + " already exists");
	}

	@Test
	public void signInOpensDashboardOrKeyInformation() throws Throwable {
		JSONObject person = signedInPerson();
		// Before the key information is complete, one login request with no URL query leads to the
		// key information screen.
		assertEquals("[null]", queries("login", () -> assertEquals(ProfileKeyInfoActivity.class.getName(),
				started(signIn(person.getString("email"), "secret1")))).toString());
		completeKeyInfo(person.getString("id"));
		// After completeKeyInfo the same sign-in reaches the dashboard, and the person id is
		// stored.
		assertEquals(DashboardActivity.class.getName(), started(signIn(person.getString("email"), "secret1")));
		assertEquals(person.getString("id"), prefs().getString(SharedParameters.sharedPersonId.name(), null));
	}

	@Test
	public void signInOfAnAccountNotLinkedShowsTheDialogThenTheDashboard() {
		// This e-mail belongs to no account the test set up. The dialog appears only after the
		// reply, so it is waited for, and its positive button then leads to the dashboard.
		SignInActivity activity = signIn("unlinked@example.com", "secret1");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(DashboardActivity.class.getName(), started(activity));
	}

	@Test
	public void signInRefusesWrongPasswordAndEmptyFields() throws Exception {
		JSONObject person = signedInPerson();
		SignInActivity activity = signIn(person.getString("email"), "wrong");
		// A wrong password is refused by the service, so its message is awaited and no screen is
		// started.
		waitForToast("Invalid email or password");
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Blank fields are rejected on the spot, so each toast is read right after the click.
		activity = signIn("", "secret1");
		assertEquals(activity.getString(R.string.error_email), ShadowToast.getTextOfLatestToast());
		activity = signIn(person.getString("email"), "");
		assertEquals(activity.getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPasswordFromSignIn() throws Exception {
		JSONObject person = signedInPerson();
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// The link only starts the forgot-password screen. The test then builds that screen itself
		// instead of using the started intent.
		signIn.findViewById(R.id.forgotPassword).performClick();
		assertEquals(ForgotPasswordActivity.class.getName(), started(signIn));

		ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		EditText field = (EditText) activity.findViewById(R.id.forgotPassword);
		// An empty field gives the local error at once.
		shadowOf(activity).clickMenuItem(R.id.item_check);
		assertEquals(activity.getString(R.string.error_username_email), ShadowToast.getTextOfLatestToast());

		field.setText("nobody@example.com");
		shadowOf(activity).clickMenuItem(R.id.item_check);
		// An unknown e-mail gets the service's message and leaves the user on this screen.
		waitForToast("No account found for nobody@example.com");
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The person's user name is accepted in place of an e-mail, and success leads back to
		// sign-in.
		field.setText(person.getString("userName"));
		shadowOf(activity).clickMenuItem(R.id.item_check);
		assertEquals(SignInActivity.class.getName(), started(activity));
	}

	@Test
	public void keyInformationIsSavedAndOpensTheDashboard() throws Exception {
		JSONObject person = signedInPerson();
		// Running the start screen first fills the stored country list that the spinner is built
		// from. The start screen is finished once that list is there.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !prefs().getString(SharedParameters.sharedCountries.name(), "").isEmpty());
		main.finish();

		ProfileKeyInfoActivity activity = Robolectric.buildActivity(ProfileKeyInfoActivity.class).setup().get();
		// The key information screen is prefilled with the user name from the stored sign-up data.
		assertEquals(person.getString("userName"), ((EditText) activity.findViewById(R.id.userName)).getText().toString());
		Spinner countries = (Spinner) activity.findViewById(R.id.countrySpinner);
		// At least two items are needed so that position 1 exists to select.
		assertTrue(countries.getCount() > 1);
		countries.setSelection(1);
		((EditText) activity.findViewById(R.id.postcode)).setText("2000");
		clickText(activity, R.string.save);
		// With a country and a postcode but no job type chosen, saving stops on the school or
		// university error.
		assertEquals(activity.getString(R.string.error_school_uni), ShadowToast.getTextOfLatestToast());

		// Choosing the job seeker option and giving a job title is enough for the save to go
		// through.
		activity.findViewById(R.id.jobSeekerLayout).performClick();
		((EditText) activity.findViewById(R.id.jobSeekerJobTitle)).setText("Baker");
		clickText(activity, R.string.save);
		assertEquals(DashboardActivity.class.getName(), started(activity));
	}

	@Test
	public void dashboardAndSlidingMenuEntriesOpenTheirScreens() throws Exception {
		signedInPerson();
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		int[] entries = { R.id.menuCv, R.id.menuCvList, R.id.menuCoverLetters, R.id.menuPortfolio,
				R.id.menuApplications, R.id.menuMessages };
		Class<?>[] screens = { CvMainActivity.class, CvListActivity.class, CoverLetterActivity.class,
				PortfolioActivity.class, ApplicationsActivity.class, MessageActivity.class };
		// Entries and screens are paired by index. Because started consumes each intent, every
		// check sees only the click just made.
		for (int i = 0; i < entries.length; i++) {
			dashboard.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), started(dashboard));
		}

		// The CV screen's cancel opens the sliding menu, which holds the same entries.
		CvMainActivity cv = Robolectric.buildActivity(CvMainActivity.class).setup().get();
		// Clicking home opens the sliding menu as a dialog.
		shadowOf(cv).clickMenuItem(android.R.id.home);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		((Button) menu.findViewById(R.id.menuMessages)).performClick();
		assertEquals(MessageActivity.class.getName(), started(cv));
	}

	@Test
	public void pushMessageForTheSignedInPersonOpensTheMessage() throws Exception {
		JSONObject person = signedInPerson();
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// A push addressed to another person id posts no notification.
		deliverPush(context, new JSONObject().put("title", "News").put("msgId", "77")
				.put("personId", "someone-else").put("msg", "Hello").toString());
		assertEquals(0, shadowOf(notifications).size());

		deliverPush(context, new JSONObject().put("title", "News").put("msgId", "77")
				.put("personId", person.getString("id")).put("msg", "Hello").toString());
		// The notification posted under id 103 carries a pending intent, and its saved intent
		// shows which screen opens and with which message id.
		Intent open = shadowOf(shadowOf(notifications).getNotification(103).contentIntent).getSavedIntent();
		assertEquals(MessageViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("77", open.getStringExtra("msgId"));
	}

	/** A push intent goes through the receiver, which hands it on to the intent service. */
	private static void deliverPush(Context context, String msgMap) {
		// The broadcast uses the receive action and puts the message JSON in the msgMap extra.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msgMap", msgMap);
		context.sendBroadcast(push);
		// The condition is always true, so this runs the main looper once; that delivers the
		// broadcast before the started service is looked up.
		waitFor(() -> true);
		Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
		// onHandleIntent is called directly on the test thread, so the notification has been
		// posted by the time it returns.
		Robolectric.buildIntentService(GcmIntentService.class, handed).create().get().onHandleIntent(handed);
		// The intent handed to the service still carries its extras.
		assertFalse(handed.getExtras().isEmpty());
	}
}
