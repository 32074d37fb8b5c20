/*
 * Drives the CV section screens under Robolectric against the service replacement from
 * ServiceTestBase. The setup signs a person in, then runs the main screen and the CV screen until
 * both have stored their preferences, and each test opens screens the way taps do. fromCv taps a
 * section and returns the started intent, start builds whatever activity an intent names and waits
 * for its loading dialog to close, and save, row and again move between an editor and its item
 * list. hidden, choose, custom and rename cover showing hidden sections and creating, renaming and
 * removing custom ones. send calls the service directly with the ids the screens use, to seed or
 * check data outside the screens.
 */
package com.quanelio.connectcvappandroid.cv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelio.ServiceTestBase;
import com.quanelio.connectcvappandroid.MainActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.CvCategoryDto;
import com.quanelio.enums.SharedParameters;
import com.quanelio.stub.Envelope;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * The CV's section screens, each opened as the app opens it, for a signed-in person whose CV the CV
 * screen has loaded.
 */
public class CvSectionScreensTest extends ServiceTestBase {
	/**
	 * Set once per test by the setup and added by send to every direct request.
	 */
	private String personId;

	@Before
	public void signInWithCv() throws Exception {
		personId = signedInPerson().getString("id");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waiting for the languages key means the main screen's startup load is done before the CV
		// screen is built.
		waitFor(() -> prefs().contains(SharedParameters.sharedLanguages.name()));
		Robolectric.buildActivity(CvMainActivity.class).setup();
		// The CV screen stores the layout id once its CV has loaded; send and the section screens
		// read it from preferences, so later steps need it present.
		waitFor(() -> prefs().contains(SharedParameters.sharedPrefId.name()));
	}

	/** A request as the screens send it, with the person, CV and layout ids; the reply. */
	private String send(String name, String... keyValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("personId", personId);
		// The resume and layout ids are read on each call, not at setup, so they follow whatever
		// the screens last stored; a missing key puts null in the map.
		map.put("resumeId", prefs().getString(SharedParameters.sharedResumeId.name(), null));
		map.put("prefId", prefs().getString(SharedParameters.sharedPrefId.name(), null));
		// keyValues holds key, value pairs, so ("stage", "getHidedItem") adds stage=getHidedItem;
		// a pair that reuses personId, resumeId or prefId overwrites the value set above.
		for (int i = 0; i < keyValues.length; i += 2)
			map.put(keyValues[i], keyValues[i + 1]);
		// The operation name becomes the path, so "resume-sorting" is sent to
		// HOST/resume-sorting.do.
		return HttpHelper.sendHttpGet(Constant.URL.HOST + "/" + name + ".do", map);
	}

	/** Opens the CV screen and taps its section named name; the intent it starts. */
	private static Intent fromCv(String name) {
		// A fresh CV screen is built on each call, so its list holds the service's current
		// sections, including a section that was just shown again.
		CvMainActivity main = Robolectric.buildActivity(CvMainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.cvCategoryList);
		waitFor(() -> list.getAdapter() != null);
		// The match is on the category's name from the adapter item, so the text must equal the
		// service's section name exactly; every matching row is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((CvCategoryDto) list.getAdapter().getItem(i)).getName().equals(name))
				list.performItemClick(null, i, i);
		return nextStarted(main);
	}

	/** Builds the screen the intent names, as Android would start it, loaded. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) {
		try {
			// The class is looked up from the intent's component, so one helper builds whatever
			// editor or list a tap chose; the cast to T is unchecked, so a wrong caller type fails
			// only where the result is used.
			T a = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
			// The screens show a dialog while they load, so the fields are filled once the latest
			// dialog is gone or hidden; a screen that shows no dialog passes at once.
			waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); // it loads
			return a;
		} catch (ClassNotFoundException e) {
			// A component naming an unknown class fails the test as an assertion.
			throw new AssertionError(e);
		}
	}

	/** The item list as the editors go back to it, loaded. */
	private static CvCategoryItemsActivity items(String categoryId) {
		// The title and tips extras are fixed texts; categoryId picks the section, as items("1")
		// lists the employment rows.
		CvCategoryItemsActivity list = start(new Intent(RuntimeEnvironment.getApplication(), CvCategoryItemsActivity.class)
				.putExtra("categoryId", categoryId).putExtra("title", "Section").putExtra("tips", "Tips"));
		waitFor(() -> ((ListView) list.findViewById(R.id.cvCategoryItemList)).getAdapter() != null);
		return list;
	}

	/** The texts of a list's rows, each followed by "|". */
	private static String rows(Activity a, int list, int text) {
		ListView v = a.findViewById(list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.getAdapter().getCount(); i++)
			b.append(((TextView) v.getAdapter().getView(i, null, v).findViewById(text)).getText()).append('|');
		return b.toString();
	}

	private static String titles(Activity a) {
		return rows(a, R.id.cvCategoryItemList, R.id.itemTitle);
	}

	private static <T extends Activity> T row(Activity a, int n) {
		ListView v = a.findViewById(R.id.cvCategoryItemList);
		// The adapter's row view is clicked, and the screen it starts is built by start, which
		// waits for it to load.
		v.getAdapter().getView(n, null, v).performClick();
		return start(shadowOf(a).getNextStartedActivity());
	}

	private static Intent save(Activity a) {
		// On an editor the check item saves; on an item list it adds, starting an empty editor.
		// Either way the intent it starts is returned.
		shadowOf(a).clickMenuItem(R.id.item_check);
		return nextStarted(a);
	}

	private static <T extends Activity> T add(String categoryId) {
		return start(save(items(categoryId)));
	}

	/** Saves, back on the item list with the editor closed, and opens the first item again. */
	private static <T extends Activity> T again(Activity e, String categoryId) {
		// After saving, the editor must start the item list and finish itself. The list is then
		// rebuilt and its first row reopened, so the values read back come from the service;
		// callers therefore use sections that hold one item.
		assertEquals(CvCategoryItemsActivity.class.getName(), save(e).getComponent().getClassName());
		assertTrue(e.isFinishing());
		return row(items(categoryId), 0);
	}

	private static void refused(Activity a, int message) {
		shadowOf(a).clickMenuItem(R.id.item_check);
		// A refused save shows a toast whose text must equal the given string resource exactly.
		assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
	}

	private static void text(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static String text(Activity a, int id) {
		// The text is trimmed, so a field holding only spaces reads as "".
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	private static void pick(Activity a, int id, String name) {
		Spinner s = a.findViewById(id);
		// Every entry whose text matches is selected, so the last match wins; with no match the
		// selection stays as it was.
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).toString().equals(name))
				s.setSelection(i);
		// The condition is always true, so this call matters only for whatever waitFor runs before
		// it checks.
		waitFor(() -> true);
	}

	private static String picked(Activity a, int id) {
		return ((Spinner) a.findViewById(id)).getSelectedItem().toString();
	}

	private static void date(Activity a, int id, int year, int month) {
		a.findViewById(id).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The dialog's month is zero-based and the day is fixed at 15, so date(e, id, 2019, 2)
		// picks March 2019, which the screen later shows as 01/03/2019.
		d.updateDate(year, month, 15);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/** The add-section screen as the CV screen's button opens it, loaded. */
	private static ActivityController<CvCategoryAddActivity> hidden() {
		ActivityController<CvCategoryAddActivity> c = Robolectric.buildActivity(CvCategoryAddActivity.class).setup();
		waitFor(() -> ((ListView) c.get().findViewById(R.id.addCategoryListView)).getAdapter() != null);
		return c;
	}

	private static String names(Activity add) {
		// The leading bar puts a bar on both sides of every name, so contains("|Temp|") matches a
		// whole name and not part of a longer one.
		return "|" + rows(add, R.id.addCategoryListView, R.id.categoryName);
	}

	/** Taps the hidden section named name and chooses option n; the number of options offered. */
	private static int choose(Activity add, String name, int n) {
		ListView v = add.findViewById(R.id.addCategoryListView);
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			View row = v.getAdapter().getView(i, null, v);
			if (((TextView) row.findViewById(R.id.categoryName)).getText().toString().equals(name))
				row.performClick();
		}
		// The tap opens an options dialog, and option n is clicked in it.
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		d.clickOnItem(n);
		// Options other than 1 remove the section from this list, either by showing it on the CV
		// again or by deleting it, so the wait ends once the name is gone. Option 1 opens the
		// rename screen and leaves the name listed, so there is nothing to wait for.
		waitFor(() -> n == 1 || !names(add).contains("|" + name + "|"));
		// Built-in sections offer two options and custom sections offer three, which the tests use
		// to tell them apart.
		return d.getItems().length;
	}

	private static CvCategoryRenameActivity rename(Intent intent, String name) {
		CvCategoryRenameActivity r = start(intent);
		text(r, R.id.rename, name);
		shadowOf(r).clickMenuItem(R.id.item_check);
		// A blank name should leave the screen open, so for a name of only spaces the wait ends at
		// once and the caller checks isFinishing.
		waitFor(() -> r.isFinishing() || name.trim().isEmpty());
		return r;
	}

	/** "+" on the add screen and a name; back on the add screen, which lists the new section. */
	private static Activity custom(ActivityController<CvCategoryAddActivity> c, String name) {
		shadowOf(c.get()).clickMenuItem(R.id.item_check);
		// "+" starts the rename screen, and the name is entered there.
		rename(shadowOf(c.get()).getNextStartedActivity(), name);
		// Pausing and resuming is what happens when the add screen is returned to; the wait below
		// then requires the new name in its list.
		c.pause().resume();
		waitFor(() -> names(c.get()).contains("|" + name + "|"));
		return c.get();
	}

	@Test
	public void hiddenSectionIsShownAgainAndCustomSectionIsRemoved() {
		ActivityController<CvCategoryAddActivity> c = hidden();
		assertTrue(names(c.get()).contains("|Certificates|Publications|"));
		// Certificates starts hidden; option 0 of its two shows it, and the CV screen then opens
		// the certificate editor for it.
		assertEquals(2, choose(c.get(), "Certificates", 0));
		assertEquals(CvCertificateActivity.class.getName(), fromCv("Certificates").getComponent().getClassName());
		// The custom section Temp offers three options, and option 2 removes it, so the service's
		// hidden-item list no longer names it.
		assertEquals(3, choose(custom(c, "Temp"), "Temp", 2));
		assertFalse(send("resume-sorting", "stage", "getHidedItem").contains("Temp"));
	}

	@Test
	public void customSectionIsRenamedButNotToNothingAndShownOnTheCv() {
		ActivityController<CvCategoryAddActivity> c = hidden();
		choose(custom(c, "Volunteering"), "Volunteering", 1);
		Intent intent = shadowOf(c.get()).getNextStartedActivity();
		// A name of one space is refused and leaves the rename screen open; the same intent is
		// then reused with a real name.
		assertFalse(rename(intent, " ").isFinishing());
		rename(intent, "Charity");
		c.pause().resume();
		waitFor(() -> names(c.get()).contains("|Charity|"));
		choose(c.get(), "Charity", 0);
		assertEquals("Charity", start(fromCv("Charity")).getActionBar().getTitle());
	}

	@Test
	public void itemsAreListedOpenedAddedAndDeleted() throws Throwable {
		// Two employment items are seeded straight on the service under category 1 before the list
		// is opened.
		send("resume-details-submit", "categoryId", "1", "jobTitle", "Cook", "companyName", "Inn");
		send("resume-details-submit", "categoryId", "1", "jobTitle", "Waiter", "companyName", "Inn");
		CvCategoryItemsActivity list = start(fromCv("Employment History"));
		ListView v = list.findViewById(R.id.cvCategoryItemList);
		waitFor(() -> v.getAdapter() != null);
		assertEquals("Cook – Inn|Waiter – Inn|", titles(list));
		assertEquals("Waiter", text(row(list, 1), R.id.jobTitle));
		// The list's check item starts an empty employment editor, with no itemId extra.
		Intent add = save(list);
		assertEquals(CvEmploymentHistoryActivity.class.getName(), add.getComponent().getClassName());
		assertNull(add.getStringExtra("itemId"));
		// While the delete operation answers with a failure, the toast shows the reply's message
		// and both rows stay.
		serving("resume-details-delete", own -> r -> Envelope.fail("Down"), () -> {
			v.getAdapter().getView(0, null, v).performLongClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			waitFor(() -> "Down".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertEquals("Cook – Inn|Waiter – Inn|", titles(list));
		v.getAdapter().getView(0, null, v).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> v.getAdapter().getCount() == 1);
		assertEquals("Waiter – Inn|", titles(items("1")));
	}

	@Test
	public void employmentIsAddedWithDatesCountryAndStateThenUpdated() {
		CvEmploymentHistoryActivity e = add("1");
		text(e, R.id.jobTitle, "Chef");
		text(e, R.id.jobCompany, "Bistro");
		text(e, R.id.jobCity, "Perth");
		text(e, R.id.jobDesc, "Cooked");
		date(e, R.id.startDate, 2019, 2);
		// With a start date but no end date, the save is refused; March 2019 to November 2021 then
		// reads back as 01/03/2019 and 01/11/2021.
		refused(e, R.string.error_end_date);
		date(e, R.id.endDate, 2021, 10);
		pick(e, R.id.countrySpinner, "Australia");
		pick(e, R.id.stateSpinner, "Western Australia");
		e = again(e, "1");
		assertEquals("01/03/2019", text(e, R.id.startDate));
		assertEquals("01/11/2021", text(e, R.id.endDate));
		assertEquals("Western Australia", picked(e, R.id.stateSpinner));
		((Checkable) e.findViewById(R.id.jobEmployed)).setChecked(true);
		text(e, R.id.jobTitle, "Head Chef");
		e = again(e, "1");
		assertEquals("", text(e, R.id.endDate));
		assertEquals("Head Chef – Bistro|", titles(items("1")));
	}

	@Test
	public void educationKeepsItsStatus() {
		CvEducationActivity e = add("2");
		text(e, R.id.eduTitle, "BSc");
		text(e, R.id.eduSchool, "UWA");
		// The title and school are not enough: the town is required before the entry saves.
		refused(e, R.string.error_town_city);
		text(e, R.id.eduCity, "Perth");
		pick(e, R.id.eduWhenSpinner, "Enrolled");
		assertEquals("Enrolled", picked(again(e, "2"), R.id.eduWhenSpinner));
	}

	@Test
	public void certificateNeedsItsInstitute() {
		CvCertificateActivity e = add("5");
		text(e, R.id.certificate_title_resume_cert, "First Aid");
		refused(e, R.string.error_issuing_institute);
		text(e, R.id.issuing_institute_resume_cert, "Red Cross");
		text(e, R.id.city_resume_cert, "London");
		assertEquals("Red Cross", text(again(e, "5"), R.id.issuing_institute_resume_cert));
	}

	@Test
	public void languageKeepsLanguageAndLevel() {
		CvLanguageActivity e = add("20");
		pick(e, R.id.languageSpinner, "Japanese");
		pick(e, R.id.profiSpinner, "Fluent");
		e = again(e, "20");
		assertEquals("Japanese", picked(e, R.id.languageSpinner));
		assertEquals("Fluent", picked(e, R.id.profiSpinner));
	}

	@Test
	public void publicationKeepsTypeAndCountry() {
		CvPubliActivity e = add("4");
		text(e, R.id.pubTitle, "On Soup");
		text(e, R.id.pubAuthor, "Ann Lee");
		text(e, R.id.publisher, "Penguin");
		refused(e, R.string.error_publication_place);
		text(e, R.id.pubPlace, "Sydney");
		pick(e, R.id.typeSpinner, "Journal");
		pick(e, R.id.countrySpinner, "Canada");
		e = again(e, "4");
		assertEquals("Journal", picked(e, R.id.typeSpinner));
		assertEquals("Canada", picked(e, R.id.countrySpinner));
	}

	@Test
	public void referenceChecksTheEmailAndKeepsTheContactChoice() {
		CvReferenceActivity e = add("10");
		text(e, R.id.refFullName, "Bob Ray");
		text(e, R.id.refJobTitle, "Manager");
		text(e, R.id.refCompany, "Inn");
		text(e, R.id.refCity, "Austin");
		text(e, R.id.refEmail, "bob@");
		// An address with nothing after "@" is refused with the format error.
		refused(e, R.string.error_email_format);
		text(e, R.id.refEmail, "bob@example.com");
		e.findViewById(R.id.refRadioContact).performClick();
		assertTrue(((Checkable) again(e, "10").findViewById(R.id.refRadioContact)).isChecked());
	}

	@Test
	public void immigrationKeepsEligibilityAndExpiry() {
		CvImmigrationActivity e = add("6");
		pick(e, R.id.workSpinner, "Work Visa Holder");
		pick(e, R.id.countrySpinner, "Australia");
		// Month 11 is December, so the expiry reads back as 01/12/2027, and the list row shows
		// "country: status".
		date(e, R.id.startDate, 2027, 11);
		e = again(e, "6");
		assertEquals("Work Visa Holder", picked(e, R.id.workSpinner));
		assertEquals("01/12/2027", text(e, R.id.startDate));
		assertEquals("Australia: Work Visa Holder|", titles(items("6")));
	}

	@Test
	public void titleAndDescriptionItemNeedsATitleAndStaysInItsSectionAndTheFormWhenSavingFails() {
		CvTitleDescCategoryActivity e = add("21");
		text(e, R.id.desc, "Honours");
		refused(e, R.string.error_title);
		text(e, R.id.headLine, "BA");
		e = again(e, "21");
		assertEquals("Honours", text(e, R.id.desc));
		// Category 22 stays empty, so the item saved under 21 does not appear in another section.
		assertEquals("", titles(items("22")));
		// The item is deleted behind the open editor, so the next save gets the service's
		// not-found message and the editor starts nothing.
		send("resume-details-delete", "itemId", e.getIntent().getStringExtra("itemId"));
		shadowOf(e).clickMenuItem(R.id.item_check);
		waitFor(() -> "This entry no longer exists.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(e).getNextStartedActivity());
	}

	@Test
	public void cancelAndBackGoToTheItemListOnlyWhenOpenedFromIt() {
		Activity e = start(fromCv("Languages"));
		// Opened from the CV screen, the editor's home button closes it without starting the item
		// list.
		shadowOf(e).clickMenuItem(android.R.id.home);
		assertTrue(e.isFinishing());
		assertNull(shadowOf(e).getNextStartedActivity());
		e = add("20");
		e.onBackPressed();
		// The same kind of editor opened from an item list goes back to that list.
		assertEquals(CvCategoryItemsActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		CvSkillItemsActivity skills = start(new Intent(e, CvSkillItemsActivity.class).putExtra("categoryId", "3"));
		ViewGroup v = (ViewGroup) skills.findViewById(R.id.skillSummary).getParent();
		// The view that follows the summary field is clicked, and it starts a skill editor.
		v.getChildAt(v.indexOfChild(skills.findViewById(R.id.skillSummary)) + 1).performClick();
		e = start(shadowOf(skills).getNextStartedActivity());
		e.onBackPressed();
		assertEquals(CvSkillItemsActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		// Going back starts the skill list once and nothing after it.
		assertNull(shadowOf(e).getNextStartedActivity());
	}

	@Test
	public void skillIsAddedAndEditedAndTheSummarySaved() {
		CvSkillDetailsActivity s = start(fromCv("Skills"));
		text(s, R.id.skillName, "Java");
		pick(s, R.id.skillSpinner, "Advanced");
		((SeekBar) s.findViewById(R.id.skillSeekBar)).setProgress(7);
		CvSkillItemsActivity list = start(save(s));
		assertTrue(s.isFinishing());
		waitFor(() -> titles(list).equals("Java – Advanced|"));
		text(list, R.id.skillSummary, "Backend work");
		// The summary is saved from the skill list's own check item, which closes that list.
		shadowOf(list).clickMenuItem(R.id.item_check);
		waitFor(list::isFinishing);
		s = row(list, 0);
		assertEquals("3.5", text(s, R.id.experienceYears));
		((SeekBar) s.findViewById(R.id.skillSeekBar)).setProgress(21);
		pick(s, R.id.skillSpinner, "Expert");
		CvSkillItemsActivity again = start(save(s));
		waitFor(() -> titles(again).equals("Java – Expert|"));
		// Saving a skill again keeps the summary that the list stored earlier.
		assertEquals("Backend work", text(again, R.id.skillSummary));
		assertEquals("10+", text(row(again, 0), R.id.experienceYears));
	}

	@Test
	public void descriptionIsShownAndSaved() {
		// Statement starts hidden, so it is shown on the CV first.
		choose(hidden().get(), "Statement", 0);
		CvDescCategoryActivity d = start(fromCv("Statement"));
		text(d, R.id.headLine, "Chef");
		text(d, R.id.desc, "Keen cook");
		shadowOf(d).clickMenuItem(R.id.item_check);
		waitFor(d::isFinishing);
		d = start(fromCv("Statement"));
		assertEquals("Chef", text(d, R.id.headLine));
		assertEquals("Keen cook", text(d, R.id.desc));
		// The Summary section's screen hides the headline field that Statement shows.
		assertEquals(View.GONE, start(fromCv("Summary")).findViewById(R.id.headLineLayout).getVisibility());
	}
}
