/*
 * Tests the profile screens reached from the CV screen against the service replacement. Each test
 * signs in a new person, opens a screen with an empty intent, fills its views by id and saves
 * through the action item. Each test then checks both the person's stored record and a freshly
 * opened copy of the screen. The record is the store's own object, so it reflects a save without
 * being fetched again. signInWithRole first saves key information, giving the basic information
 * screen a role to show. Loading and saving run asynchronously, so checks poll with waitFor.
 */
package com.quanelio.connectcvappandroid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelio.ServiceTestBase;
import com.quanelio.connectcvappandroid.DashboardActivity;
import com.quanelio.connectcvappandroid.MainActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.stub.Envelope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile screens opened from the CV screen, each against the service replacement: basic and
 * contact information, elevator pitch, skills, employment and internship preferences.
 */
public class ProfileJobsTest extends ServiceTestBase {

	/** A new signed-in person, with the dictionaries loaded by the launcher screen; its record on the service. */
	private static JSONObject signIn() throws Exception {
		// The launcher screen loads the dictionaries. Countries appearing in the prefs is taken as
		// the sign that the spinners will have entries.
		String id = signedInPerson().getString("id");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> prefs().contains("sharedCountries"));
		return service.getStore().table("persons").get(id);
	}

	/** A new signed-in person whose key information was saved through its own screen, filled by fill. */
	private static JSONObject signInWithRole(Consumer<Activity> fill) throws Exception {
		JSONObject person = signIn();
		ProfileKeyInfoActivity key = Robolectric.buildActivity(ProfileKeyInfoActivity.class).setup().get();
		// The postcode is typed before fill sets the role. Saving key information must lead on to
		// the dashboard.
		type(key, R.id.postcode, "2000");
		fill.accept(key);
		clickButton(key, R.string.save);
		assertEquals(DashboardActivity.class.getName(), started(key));
		return person;
	}

	private static void employee(Activity a) {
		// Tapping the role's layout selects that role and shows its fields.
		a.findViewById(R.id.employeeLayout).performClick();
		type(a, R.id.employeeJobTitle, "Engineer");
		type(a, R.id.employeeCompany, "Acme");
		type(a, R.id.employeeStartDate, "05/03/2020");
		select(a, R.id.industrySpinner, "Education and Training");
	}

	private static void student(Activity a) {
		a.findViewById(R.id.studentLayout).performClick();
		type(a, R.id.schoolName, "Uni");
		type(a, R.id.courseName, "Law");
		type(a, R.id.studentStartDate, "01/02/2021");
		type(a, R.id.studentEndDate, "30/11/2024");
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent()).setup().get();
	}

	/** The screen from started with the intent it sent. */
	private static <T extends Activity> T openFrom(Class<T> screen, Activity from) {
		return Robolectric.buildActivity(screen, nextStarted(from)).setup().get();
	}

	private static String started(Activity from) {
		return nextStarted(from).getComponent().getClassName();
	}

	private static void save(Activity activity) {
		shadowOf(activity).clickMenuItem(R.id.item_check);
	}

	private static void saved(Activity activity) {
		save(activity);
		waitFor(activity::isFinishing);
	}

	private static void clickButton(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// Buttons are found by their shown text rather than by id. The first match is clicked, and
		// no match throws IndexOutOfBoundsException.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static Object selected(Activity a, int spinner) {
		return ((Spinner) a.findViewById(spinner)).getSelectedItem();
	}

	private static void select(Activity a, int spinner, String item) {
		Spinner s = (Spinner) a.findViewById(spinner);
		// The scan does not stop at a match, so with duplicate entries the last one is selected.
		// An item not in the adapter selects nothing, and the wait is never met.
		for (int i = 0; i < s.getCount(); i++) {
			if (item.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
			}
		}
		waitFor(() -> item.equals(s.getSelectedItem()));
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** The add (or remove) button at the end of a contact row. */
	private static void rowButton(Activity a, int field) {
		// The button is the last child of the row that holds the field. Whether it adds or removes
		// depends on the row's state.
		ViewGroup row = (ViewGroup) a.findViewById(field).getParent();
		row.getChildAt(row.getChildCount() - 1).performClick();
	}

	@Test
	public void basicInformationShowsTheKeyInformationRoleAndSavesEdits() throws Exception {
		JSONObject person = signInWithRole(ProfileJobsTest::employee);
		ProfileBasicInfoActivity basic = open(ProfileBasicInfoActivity.class);
		// The wait covers both the loaded name and the industry, because the spinner fills after
		// its dictionary.
		waitFor(() -> text(basic, R.id.firstName).equals("Ann") && "Education and Training".equals(selected(basic, R.id.industrySpinner)));
		assertEquals(View.VISIBLE, visibility(basic, R.id.employeeDetails));
		assertEquals("Engineer Acme 05/03/2020", text(basic, R.id.employeeJobTitle) + " " + text(basic, R.id.employeeCompany)
				+ " " + text(basic, R.id.employeeStartDate));

		type(basic, R.id.lastName, "Lee-Smith");
		// Switching to the job seeker role and saving stores employStatus "jobSeeker". The
		// postcode from key information is kept.
		basic.findViewById(R.id.jobSeekerLayout).performClick();
		type(basic, R.id.jobSeekerJobTitle, "Analyst");
		type(basic, R.id.jobSeekerStartDate, "01/02/2019");
		saved(basic);
		assertEquals("Lee-Smith jobSeeker 2000", person.getString("lastName") + " " + person.getString("employStatus") + " "
				+ person.getString("postCode"));

		ProfileBasicInfoActivity again = open(ProfileBasicInfoActivity.class);
		waitFor(() -> text(again, R.id.lastName).equals("Lee-Smith") && "Education and Training".equals(selected(again, R.id.industrySpinner)));
		assertEquals(View.VISIBLE, visibility(again, R.id.jobSeekerDetails));
		assertEquals(View.GONE, visibility(again, R.id.employeeDetails));
		// The end date was left empty, hence the trailing space.
		assertEquals("Analyst 01/02/2019 ", text(again, R.id.jobSeekerJobTitle) + " " + text(again, R.id.jobSeekerStartDate)
				+ " " + text(again, R.id.jobSeekerEndDate));

		// A first name of one space is refused with error_first_name, and the screen stays open.
		// Its contact information button still opens the contact screen.
		type(again, R.id.firstName, " ");
		save(again);
		assertEquals(again.getString(R.string.error_first_name), ShadowToast.getTextOfLatestToast());
		clickButton(again, R.string.edit_contact_information);
		assertEquals(ProfileContactInfoActivity.class.getName(), started(again));
		assertFalse(again.isFinishing());
	}

	@Test
	public void contactDetailsAreSavedAsAWholeRecord() throws Exception {
		JSONObject person = signInWithRole(ProfileJobsTest::employee);
		ProfileContactInfoActivity contact = open(ProfileContactInfoActivity.class);
		waitFor(() -> text(contact, R.id.email).equals(person.optString("email")));
		// The postcode typed on the key information screen shows here too.
		assertEquals("2000", text(contact, R.id.postcode));
		type(contact, R.id.townCity, "Sydney");
		type(contact, R.id.addressLine1, "1 George St");
		select(contact, R.id.countrySpinner, "Australia");
		select(contact, R.id.stateSpinner, "Victoria");
		type(contact, R.id.phone1, "0400 000 001");
		select(contact, R.id.phone1Spinner, "Work");
		// Each add button opens a second row for phone, website and social, which are then filled.
		rowButton(contact, R.id.phone1);
		type(contact, R.id.phone2, "0400 000 002");
		type(contact, R.id.im1, "ann.lee");
		select(contact, R.id.im1Spinner, "Skype");
		rowButton(contact, R.id.website1);
		type(contact, R.id.website2, "blog.example.com");
		rowButton(contact, R.id.social1);
		type(contact, R.id.social2, "annlee");
		select(contact, R.id.social2Spinner, "Linkedin");
		// Show All ticks every show box. This is why contactEmailChecked is stored as true and the
		// second social box reads back ticked.
		contact.findViewById(R.id.cboxShowAll).performClick();
		saved(contact);
		assertEquals("Sydney 1307 true", person.getString("cityName") + " " + person.getString("stateId") + " "
				+ person.getBoolean("contactEmailChecked"));

		ProfileContactInfoActivity again = open(ProfileContactInfoActivity.class);
		waitFor(() -> text(again, R.id.townCity).equals("Sydney"));
		assertTrue(((CheckBox) again.findViewById(R.id.cboxSocial2)).isChecked());
		assertEquals("[Australia, Victoria, Work, Skype, Linkedin]", Arrays.asList(selected(again, R.id.countrySpinner),
				selected(again, R.id.stateSpinner), selected(again, R.id.phone1Spinner), selected(again, R.id.im1Spinner),
				selected(again, R.id.social2Spinner)).toString());
		assertEquals("0400 000 002 blog.example.com", text(again, R.id.phone2) + " " + text(again, R.id.website2));
		// Only two phone rows were used, so the third stays hidden.
		assertEquals(View.GONE, visibility(again, R.id.addPhone3Layout));

		// The second phone row's button now removes it. The stored value becomes empty, and on
		// reopening the second phone row is hidden while the second website row stays.
		rowButton(again, R.id.phone2);
		saved(again);
		assertEquals("", person.getJSONObject("phoneDto2").getString("phValue"));
		ProfileContactInfoActivity third = open(ProfileContactInfoActivity.class);
		waitFor(() -> text(third, R.id.townCity).equals("Sydney"));
		assertEquals(View.GONE, visibility(third, R.id.addPhone2Layout));
		assertEquals(View.VISIBLE, visibility(third, R.id.addWebsite2Layout));
	}

	@Test
	public void elevatorPitchShowsTipsAndSavesTheText() throws Exception {
		JSONObject person = signIn();
		ProfileElevatorPitchActivity pitch = open(ProfileElevatorPitchActivity.class);
		// The expected tips text comes from the store's seed, which the screen shows after
		// loading.
		String tips = service.getStore().seed.getJSONObject("profileTips").getString("elevatorPitch");
		waitFor(() -> text(pitch, R.id.tips).equals(tips));
		type(pitch, R.id.elevatorPitchTitle, "Builder of things");
		type(pitch, R.id.elevatorPitchDesc, "I build apps & sites.");
		saved(pitch);
		assertEquals("Builder of things", person.getString("summaryProfileTitle"));

		ProfileElevatorPitchActivity again = open(ProfileElevatorPitchActivity.class);
		waitFor(() -> text(again, R.id.elevatorPitchTitle).equals("Builder of things"));
		assertEquals("I build apps & sites.", text(again, R.id.elevatorPitchDesc).trim());
	}

	@Test
	public void skillsAreAddedRenamedAndDeleted() throws Throwable {
		JSONObject person = signIn();
		ActivityController<ProfileSkillsOverviewActivity> controller = Robolectric
				.buildActivity(ProfileSkillsOverviewActivity.class, new Intent()).setup();
		ProfileSkillsOverviewActivity overview = controller.get();
		ListView list = (ListView) overview.findViewById(R.id.skillsListView);
		waitFor(() -> list.getAdapter() != null);
		for (String name : new String[] { "Java", "Sql" }) {
			// The action item on the overview opens the add screen. A blank name keeps that screen
			// open, and the wait with an always-true condition gives any reaction a turn before
			// the check.
			save(overview);
			ProfileSkillsRenameActivity add = openFrom(ProfileSkillsRenameActivity.class, overview);
			save(add);
			waitFor(() -> true);
			assertFalse("a blank name is not sent", add.isFinishing());
			type(add, R.id.rename, name);
			saved(add);
		}
		// The overview reloads on resume and so lists both new skills.
		controller.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 2);

		list.getAdapter().getView(0, null, list).performClick();
		// Option 1 is rename, and the screen opens with the current name filled in.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ProfileSkillsRenameActivity rename = openFrom(ProfileSkillsRenameActivity.class, overview);
		assertEquals("Java", text(rename, R.id.rename));
		type(rename, R.id.rename, "Kotlin");
		saved(rename);

		// Inside the block, user_profile requests are answered with a failure envelope carrying
		// "Down". The delete (option 0) of the second skill fails with that toast, and the list
		// keeps both rows.
		serving("user_profile", own -> r -> Envelope.fail("Down"), () -> {
			list.getAdapter().getView(1, null, list).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			waitFor(() -> "Down".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertEquals("a skill the service kept stays", 2, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Outside the block the same delete succeeds, and only the renamed skill stays in the
		// record and on the reloaded list.
		waitFor(() -> person.optJSONArray("skills").length() == 1);
		assertEquals("Kotlin", person.getJSONArray("skills").getJSONObject(0).getString("name"));
		controller.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 1 && "Kotlin".equals(
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.itemTitle)).getText().toString()));
	}

	@Test
	public void employmentPreferencesAreShownAndSaved() throws Exception {
		JSONObject person = signIn();
		ProfileEmploymentPreferencesActivity prefs = open(ProfileEmploymentPreferencesActivity.class);
		waitFor(() -> ((Spinner) prefs.findViewById(R.id.lookingForSpinner)).getCount() > 0);
		((CheckBox) prefs.findViewById(R.id.workInAus)).setChecked(true);
		type(prefs, R.id.preferredJobTitle, "Designer");
		int[] spinners = { R.id.lookingForSpinner, R.id.salaryExpectationSpinner, R.id.availabilitySpinner, R.id.countrySpinner,
				R.id.stateSpinner };
		String[] choices = { "Part time", "50-60k", "1 month", "New Zealand", "Otago" };
		for (int i = 0; i < spinners.length; i++) {
			select(prefs, spinners[i], choices[i]);
		}
		saved(prefs);
		JSONObject stored = person.getJSONObject("employmentProfile");
		assertEquals("1 15303", stored.getInt("rightToWork") + " " + stored.getString("stateId"));

		ProfileEmploymentPreferencesActivity again = open(ProfileEmploymentPreferencesActivity.class);
		waitFor(() -> text(again, R.id.preferredJobTitle).equals("Designer"));
		assertTrue(((CheckBox) again.findViewById(R.id.workInAus)).isChecked());
		for (int i = 0; i < spinners.length; i++) {
			assertEquals(choices[i], selected(again, spinners[i]));
		}
	}

	@Test
	public void internshipPreferencesAreBuiltSavedAndLeadToEmploymentPreferences() throws Exception {
		JSONObject person = signInWithRole(ProfileJobsTest::student);
		ProfileInternshipPreferencesActivity prefs = open(ProfileInternshipPreferencesActivity.class);
		LinearLayout rows = (LinearLayout) prefs.findViewById(R.id.intershipPref);
		// The screen builds two child views per seeded internship preference, so the expected
		// count follows from the seed.
		int children = 2 * service.getStore().seed.getJSONArray("internshipPreferences").length();
		waitFor(() -> rows.getChildCount() == children);
		// Free text goes into the hand-built URL, '&' and '=' kept in its value.
		type(prefs, 1 + 1024, "R&D = Génie logiciel");
		// Child 3 is the duration spinner. Its position 2 is stored under answer "2" and reads
		// back as "6 to 12 months".
		Spinner duration = (Spinner) rows.getChildAt(3);
		duration.setSelection(2);
		waitFor(() -> duration.getSelectedItemPosition() == 2);
		saved(prefs);
		JSONObject answers = person.getJSONObject("internshipAnswers");
		assertEquals("R&D = Génie logiciel 203", answers.getString("1") + " " + answers.getString("2"));

		ProfileInternshipPreferencesActivity again = open(ProfileInternshipPreferencesActivity.class);
		LinearLayout rows2 = (LinearLayout) again.findViewById(R.id.intershipPref);
		waitFor(() -> rows2.getChildCount() == children);
		assertEquals("R&D = Génie logiciel", text(again, 1 + 1024));
		assertEquals("6 to 12 months", ((Spinner) rows2.getChildAt(3)).getSelectedItem());
		// For a student, the employment button shows and opens the employment preferences screen.
		assertEquals(View.VISIBLE, visibility(again, R.id.editEmploymentPref));
		again.findViewById(R.id.editEmploymentPref).performClick();
		assertEquals(ProfileEmploymentPreferencesActivity.class.getName(), started(again));
	}

	@Test
	public void basicInformationShowsAStudentAndRefusesAnEmptyCourse() throws Exception {
		JSONObject person = signInWithRole(ProfileJobsTest::student);
		ProfileBasicInfoActivity basic = open(ProfileBasicInfoActivity.class);
		waitFor(() -> text(basic, R.id.schoolName).equals("Uni"));
		assertEquals(View.VISIBLE, visibility(basic, R.id.studentDetails));
		assertEquals("01/02/2021 30/11/2024", text(basic, R.id.studentStartDate) + " " + text(basic, R.id.studentEndDate));
		// An empty course is refused with error_course. The screen stays open, and the record
		// keeps the course saved from key information.
		type(basic, R.id.courseName, "");
		save(basic);
		assertEquals(basic.getString(R.string.error_course), ShadowToast.getTextOfLatestToast());
		waitFor(() -> true);
		assertFalse(basic.isFinishing());
		assertEquals("Law", person.getString("courseName"));
	}

	@Test
	public void contactDetailsNeedATownAndAValidEmail() throws Exception {
		JSONObject person = signIn();
		ProfileContactInfoActivity contact = open(ProfileContactInfoActivity.class);
		waitFor(() -> text(contact, R.id.email).equals(person.optString("email")));
		// With no town, the save is refused at once with error_town_city.
		save(contact);
		assertEquals(contact.getString(R.string.error_town_city), ShadowToast.getTextOfLatestToast());
		type(contact, R.id.townCity, "Perth");
		type(contact, R.id.email, "ann@");
		save(contact);
		// The email message is a literal text that is waited for rather than read at once. The
		// screen stays open, and the stored town stays empty.
		waitFor(() -> "Please enter a valid contact e-mail address".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(contact.isFinishing());
		assertEquals("", person.getString("cityName"));
	}

	@Test
	public void internshipPreferencesHideTheEmploymentButtonFromOtherRoles() throws Exception {
		signInWithRole(ProfileJobsTest::employee);
		ProfileInternshipPreferencesActivity prefs = open(ProfileInternshipPreferencesActivity.class);
		LinearLayout rows = (LinearLayout) prefs.findViewById(R.id.intershipPref);
		waitFor(() -> rows.getChildCount() > 0);
		// With the employee role, the employment button stays hidden once the rows are built.
		assertEquals(View.GONE, visibility(prefs, R.id.editEmploymentPref));
	}
}
