/*
 * Robolectric tests of the CV screen and the screens reached from its show-more panel, run against
 * the service prepared by ServiceTestBase. Before each test a person is signed in with external
 * storage mounted. Most tests open the CV screen the way the dashboard does and act through menus,
 * dialogs and buttons found by their text. They then check the result in the views, in a freshly
 * opened screen, and over HTTP through the resume list, the public CV page or the service's store
 * tables. Helpers wait for loads, read list rows and check boxes in layout order, and store
 * section content directly the way the section editors do.
 */
package com.quanelio.connectcvappandroid.cv;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.quanelio.ServiceTestBase;
import com.quanelio.connectcvappandroid.DashboardActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.connectcvappandroid.WebViewActivity;
import com.quanelio.connectcvappandroid.careerassets.CvListActivity;
import com.quanelio.connectcvappandroid.jobs.ApplicationsActivity;
import com.quanelio.dto.CvCategoryDto;
import com.quanelio.enums.SharedParameters;
import com.quanelio.stub.Envelope;
import com.quanelio.utils.Constant;
import com.quanelio.utils.FileHelper;
import com.quanelio.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The CV screen, opened from the dashboard, and the screens of its show-more panel.
 */
public class CvMainActivityTest extends ServiceTestBase {
	private static final String SUMMARY = "Calm designer of print work";
	/**
	 * Set by signIn before each test and used by resumes and submit to address this person's data
	 * on the service.
	 */
	private String personId;

	@Before
	public void signIn() throws Exception {
		// Downloads need mounted storage; the storage test unmounts it for one step and mounts it
		// again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		personId = signedInPerson().getString("id");
	}

	/** Opens the CV screen as the dashboard's menuCv entry does. */
	private static CvMainActivity openCv() {
		DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		d.findViewById(R.id.menuCv).performClick();
		return load(nextStarted(d));
	}

	private static CvMainActivity load(Intent intent) {
		CvMainActivity a = Robolectric.buildActivity(CvMainActivity.class, intent).setup().get();
		// The template spinner gets its adapter once the CV data has loaded, so a non-null adapter
		// marks the screen as ready.
		waitFor(() -> spinner(a).getAdapter() != null);
		return a;
	}

	/** Opens a screen and waits until the progress dialog of its first request closes. */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		// The latest dialog right after setup is taken to be the progress dialog of the first
		// request; if none was shown it is null and the wait ends at once.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> progress == null || !progress.isShowing());
		return a;
	}

	private static Spinner spinner(CvMainActivity a) {
		return (Spinner) a.findViewById(R.id.templateSpinner);
	}

	private static DragSortListView sectionList(CvMainActivity a) {
		return (DragSortListView) a.findViewById(R.id.cvCategoryList);
	}

	private static CvCategoryDto section(CvMainActivity a, int i) {
		return (CvCategoryDto) sectionList(a).getItemAtPosition(i);
	}

	private static List<String> sections(CvMainActivity a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < sectionList(a).getInputAdapter().getCount(); i++)
			out.add(section(a, i).getName());
		return out;
	}

	/** The picked photo (blue), not the grey default avatar, is shown. */
	private static boolean hasPhoto(CvMainActivity a) {
		Drawable shown = ((ImageView) a.findViewById(R.id.photoLogo)).getDrawable();
		if (!(shown instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
		// The centre pixel must match the colour the photo test fills its picked bitmap with; a
		// drawable that is not a bitmap never counts as a photo.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == 0xff3366cc;
	}

	/** Taps a button of the show-more panel (the action bar's check item). */
	private static void showMore(CvMainActivity a, int button) {
		shadowOf(a).clickMenuItem(R.id.item_check);
		// The panel is the dialog the check item just opened, and button is a view id inside it.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private static void dialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		waitFor(() -> true); // the listener runs from the main looper
	}

	private static void dialogItem(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/** All views of a type under v, in layout order. */
	private static <V extends View> List<V> views(View v, Class<V> type, List<V> into) {
		// The search is depth-first with a parent before its children, so the order of the
		// returned views follows the layout. Results collect in the list passed in, which is also
		// returned.
		if (type.isInstance(v))
			into.add(type.cast(v));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			views(((ViewGroup) v).getChildAt(i), type, into);
		return into;
	}

	/** Clicks the button showing string res (the android:onClick buttons have no id). */
	private static void click(Activity a, int res) {
		// Every TextView whose text equals the string is clicked, so each match gets a click.
		// contentEquals compares the characters, since getText may return a styled CharSequence
		// rather than a String.
		for (TextView t : views(a.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()))
			if (a.getString(res).contentEquals(t.getText()))
				t.performClick();
	}

	private static List<String> rowTexts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// The adapter count includes header and footer views, so they are skipped; with 1 header,
		// 3 rows and no footer, the count is 4 and i runs from 1 to 3.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return out;
	}

	private JSONArray resumes() throws Exception {
		// Asks the service over HTTP for this person's CVs; index 0 is read as the first CV in the
		// tests below.
		return new JSONObject(HttpHelper.sendHttpGet(Constant.URL.HOST + "/resume-list.do?personId=" + personId, null))
				.getJSONArray("data");
	}

	private String link() throws Exception {
		// The public page address is the domain followed by the first CV's resume name.
		return Constant.URL.DOMAIN + "/" + resumes().getJSONObject(0).getString("resumeName");
	}

	/** Stores CV content as the section editors do. */
	private void submit(String... keysAndValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("personId", personId);
		map.put("resumeId", prefs().getString(SharedParameters.sharedResumeId.name(), null));
		// Arguments are read in pairs, each key followed by its value: submit("rcpId", x,
		// "content", y) puts rcpId=x and content=y. With an odd count, the last key has no value
		// and the array read fails.
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		// The store counts as successful only when the response body contains the quoted text
		// "true".
		assertTrue(HttpHelper.sendHttpGet(Constant.URL.HOST + "/resume-details-submit.do", map).contains("\"true\""));
	}

	private void writeSummary(CvMainActivity a) {
		// Section 0 is Summary in the seeded order; the text is stored wrapped in a paragraph tag
		// as markup.
		submit("rcpId", section(a, 0).getRcpId(), "content", "<p dir=\"ltr\">" + SUMMARY + "</p>");
	}

	@Test
	public void overviewShowsTheSectionsInStoredOrderAndKeepsADraggedOrder() throws Exception {
		CvMainActivity a = openCv();
		assertEquals("Ann Lee", ((TextView) a.findViewById(R.id.userName)).getText().toString());
		List<String> order = new ArrayList<String>(
				Arrays.asList("Summary", "Employment History", "Education", "Skills", "Languages", "References")); // seeded
		assertEquals(order, sections(a));

		// Dragging the first section to index 2 is mirrored on the expected list: [Summary,
		// Employment History, Education, ...] becomes [Employment History, Education, Summary,
		// ...].
		sectionList(a).moveItem(0, 2);
		order.add(2, order.remove(0));
		assertEquals(order, sections(a));
		assertEquals(order, sections(openCv()));
	}

	@Test
	public void tappingASectionOpensItsScreenAndAHiddenOneLeavesListAndCvAndIsOfferedByAddSection() throws Exception {
		writeSummary(openCv());
		submit("categoryId", "1", "jobTitle", "Designer", "companyName", "Inkwell");
		CvMainActivity a = openCv();
		Class<?>[] opens = { CvDescCategoryActivity.class, CvCategoryItemsActivity.class, CvEducationActivity.class };
		for (int i = 0; i < 3; i++) { // Education has no entry yet: its editor opens
			// A click on the list position with no row view; each started intent is checked for
			// its target screen and the section's categoryId extra.
			sectionList(a).performItemClick(null, i, i);
			Intent screen = nextStarted(a);
			assertEquals(opens[i].getName(), screen.getComponent().getClassName());
			assertEquals(section(a, i).getCategoryId(), screen.getStringExtra("categoryId"));
		}

		assertTrue(HttpHelper.sendHttpGet(link(), null).contains(SUMMARY));
		String hidden = section(a, 0).getName();
		// The long-click listener is called directly instead of long-pressing a row view; option 0
		// of its dialog hides the section.
		sectionList(a).getOnItemLongClickListener().onItemLongClick(sectionList(a), null, 0, 0);
		dialogItem(0);
		waitFor(() -> !sections(a).contains(hidden));
		assertFalse(sections(openCv()).contains(hidden));
		// Once hidden, the section's text is gone from the public page as well as from both lists.
		assertFalse(HttpHelper.sendHttpGet(link(), null).contains(SUMMARY));

		click(a, R.string.add_section);
		CvCategoryAddActivity add = open(CvCategoryAddActivity.class, nextStarted(a));
		assertTrue(rowTexts((ListView) add.findViewById(R.id.addCategoryListView), R.id.categoryName).contains(hidden));
	}

	@Test
	public void aTemplateChosenInTheSpinnerIsStoredAndShownChosenNextTime() {
		CvMainActivity a = openCv();
		Object loaded = spinner(a).getAdapter();
		String chosen = (String) spinner(a).getItemAtPosition(2);
		spinner(a).setSelection(2, false); // as a pick from the drop-down: the listener runs after the next layout
		// The selection listener starts a template change, and a new adapter instance marks the
		// reload that follows it.
		waitFor(() -> spinner(a).getAdapter() != loaded); // reloaded after changeTemplate
		assertEquals(chosen, spinner(a).getSelectedItem());
		assertEquals(chosen, spinner(openCv()).getSelectedItem());
	}

	@Test
	public void aPhotoFromTheAlbumIsCroppedUploadedAndShownAndCanBeRemoved() throws Exception {
		CvMainActivity a = openCv();
		click(a, R.string.change_photo);
		// With no photo yet the dialog has two items; once a photo is shown, item 2 is the one
		// that removes it.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		dialogItem(1);
		Intent album = nextStarted(a);
		File png = new File(a.getCacheDir(), "pick.png");
		// The same filled bitmap is written as the album file and later returned as the crop
		// result.
		Bitmap picked = Bitmap.createBitmap(198, 198, Bitmap.Config.ARGB_8888);
		picked.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(png)) {
			picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The first result answers the album pick with the file's URI, which starts a crop; the
		// second answers the crop with the bitmap in its "data" extra.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().putExtra("data", picked));
		waitFor(() -> hasPhoto(a));
		// The uploaded image is fetched from the path stored for the person, and it must carry the
		// picked colour, so the upload itself is checked and not only the view.
		String path = service.getStore().table("persons").get(personId).getString("imagePath");
		assertEquals(0xff3366cc, HttpHelper.sendHttpGetImg(Constant.URL.DOMAIN + path, null).getPixel(5, 5));

		CvMainActivity again = openCv();
		waitFor(() -> hasPhoto(again));
		click(again, R.string.change_photo);
		dialogItem(2);
		waitFor(() -> !hasPhoto(again));
		assertFalse(hasPhoto(openCv()));
	}

	@Test
	public void theCameraIsOfferedOnlyWhereTheDeviceHasOneAndAFirstShotIsCropped() throws Exception {
		CvMainActivity a = openCv();
		click(a, R.string.change_photo);
		dialogItem(0);
		// By default the package manager reports no camera, so a toast appears and nothing is
		// started.
		assertEquals(a.getString(R.string.camera_unavailable), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		click(a, R.string.change_photo);
		dialogItem(0);
		Intent camera = nextStarted(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The CV folder is removed deepest path first (reverse order lists files before their
		// folders), so handling the shot must create it again.
		File folder = new File(FileHelper.CV_FOLDER); // no CV folder yet
		if (folder.exists())
			try (java.util.stream.Stream<java.nio.file.Path> f = Files.walk(folder.toPath())) {
				f.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		// The crop started after the shot reads its image from a file inside the CV folder.
		assertEquals(FileHelper.CV_FOLDER, new File(nextStarted(a).getData().getPath()).getParent());
	}

	@Test
	public void pdfAndWordAreDownloadedWithAProgressNotification() throws Exception {
		CvMainActivity a = openCv();
		String name = resumes().getJSONObject(0).getString("resumeName");
		for (String type : new String[] { "pdf", "doc" }) {
			showMore(a, type.equals("pdf") ? R.id.showMorePdf : R.id.showMoreWord);
			dialogButton(BUTTON_POSITIVE);
			// The expected toast is built from the resume name: a name "n" gives "n.pdf download
			// is complete." for the first pass.
			waitFor(() -> (name + "." + type + " download is complete.").equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(new File(FileHelper.CV_FOLDER, name + "." + type).length() > 0);
			// Both downloads use notification id 1, so the Word download replaces the PDF one. A
			// progress of 100 marks a finished download, and the content intent's type matches the
			// file format.
			Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getNotification(1);
			assertEquals(name + "." + type, n.extras.getString(Notification.EXTRA_TITLE));
			assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS));
			assertEquals(type.equals("pdf") ? "application/pdf" : "application/msword",
					shadowOf(n.contentIntent).getSavedIntent().getType());
		}
	}

	@Test
	public void withoutStorageOrWithTheCvGoneNothingIsDownloaded() throws Exception {
		CvMainActivity a = openCv();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		showMore(a, R.id.showMorePdf);
		assertEquals(a.getString(R.string.error_sdcard), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the resume removed from the store, the download request fails and the network error
		// toast appears.
		service.getStore().table("resumes").remove(prefs().getString(SharedParameters.sharedResumeId.name(), null));
		showMore(a, R.id.showMorePdf);
		dialogButton(BUTTON_POSITIVE);
		waitFor(() -> a.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void previewOpensThePublicPageAndShareHandsTheChooserItsLink() throws Exception {
		CvMainActivity a = openCv();
		showMore(a, R.id.showMorePreview);
		WebViewActivity web = open(WebViewActivity.class, nextStarted(a));
		assertEquals(link(), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		showMore(a, R.id.showMoreShare);
		Intent chooser = nextStarted(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the fixed prefix followed by the CV's public link.
		assertEquals("View my CCV: " + link(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareByEmailIsPrefilledRefusesABadAddressAndIsSavedToApplications() throws Exception {
		CvMainActivity a = openCv();
		showMore(a, R.id.showMoreEmail);
		CvShareActivity share = open(CvShareActivity.class, nextStarted(a));
		TextView address = (TextView) share.findViewById(R.id.emailAddress);
		assertEquals("CV of Ann Lee", ((TextView) share.findViewById(R.id.emailSubject)).getText().toString());
		// An address without a dot after the @ is refused with the error_email toast, and the
		// screen stays open.
		address.setText("boss@example");
		shadowOf(share).clickMenuItem(R.id.item_check);
		assertEquals(share.getString(R.string.error_email), ShadowToast.getTextOfLatestToast());

		address.setText("boss@example.com");
		((TextView) share.findViewById(R.id.personalMessage)).setText("Hello");
		share.findViewById(R.id.startDate).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2031, 4, 9);
		dialogButton(BUTTON_POSITIVE);
		((CheckBox) share.findViewById(R.id.saveToApplicatin)).setChecked(true);
		shadowOf(share).clickMenuItem(R.id.item_check);
		// The share screen finishes only after the send completes, so waiting for it orders the
		// checks of applications after the send.
		waitFor(share::isFinishing);

		ListView apps = (ListView) open(ApplicationsActivity.class, null).findViewById(R.id.applicationsList);
		assertEquals("CV of Ann Lee", rowTexts(apps, R.id.itemTitle).get(0));
		// The saved application holds the expiry picked in the dialog and the personal message in
		// its overview.
		assertTrue(service.getStore().table("applications").values().stream()
				.anyMatch(o -> o.optString("expiry").equals("09/05/2031") && o.optString("overview").contains("Hello")));
	}

	private static List<Boolean> boxes(Activity v) {
		List<Boolean> out = new ArrayList<Boolean>();
		// Boxes are read in the same layout order as the list built in the visibility test, so
		// indexes in that list match positions here.
		for (CheckBox c : views(v.getWindow().getDecorView(), CheckBox.class, new ArrayList<CheckBox>()))
			out.add(c.isChecked());
		return out;
	}

	@Test
	public void visibilityChangesAndNoOneAreStoredAndShownNextVisit() throws Exception {
		CvMainActivity a = openCv();
		showMore(a, R.id.showMoreVisibility);
		Intent intent = nextStarted(a);
		CvVisibilityActivity v = open(CvVisibilityActivity.class, intent);
		List<CheckBox> all = views(v.getWindow().getDecorView(), CheckBox.class, new ArrayList<CheckBox>());
		CheckBox cvWeb = (CheckBox) v.findViewById(R.id.checkBoxLevel4Cv), noOne = (CheckBox) v.findViewById(R.id.checkBoxNoOne);
		List<Boolean> state = boxes(v);
		assertTrue(cvWeb.isChecked() && !noOne.isChecked());
		v.findViewById(R.id.checkBoxLevel2Cv).performClick();
		// A tap on a box first asks for confirmation; choosing the negative button leaves every
		// box as it was.
		dialogButton(BUTTON_NEGATIVE);
		assertEquals(state, boxes(v));
		for (CheckBox box : Arrays.asList(cvWeb, noOne)) {
			box.performClick();
			// Cancelling the dialog also leaves every box unchanged, for the CV-on-web box and for
			// the no-one box.
			ShadowAlertDialog.getLatestAlertDialog().cancel(); // back or a tap outside
			waitFor(() -> true);
			assertEquals(state, boxes(v));
		}
		cvWeb.performClick();
		dialogButton(BUTTON_POSITIVE);
		// After confirming, only the CV-on-web box turns off; its index in all is the same as its
		// position in boxes.
		state.set(all.indexOf(cvWeb), false);
		waitFor(() -> boxes(v).equals(state));
		assertEquals(state, boxes(open(CvVisibilityActivity.class, intent)));
		// With that box off, the public page reads as not public.
		assertTrue(HttpHelper.sendHttpGet(link(), null).contains("This CV is not public."));

		noOne.performClick();
		dialogButton(BUTTON_POSITIVE);
		// Confirming no-one clears every other box and leaves only no-one checked.
		List<Boolean> none = new ArrayList<Boolean>(Collections.nCopies(all.size(), false));
		none.set(all.indexOf(noOne), true);
		waitFor(() -> boxes(v).equals(none));
		// Tapping the checked no-one box again leaves it checked.
		noOne.performClick();
		assertTrue(noOne.isChecked());
		assertEquals(none, boxes(open(CvVisibilityActivity.class, intent)));
	}

	@Test
	public void aBoxTappedWhenTheSettingsFailedToLoadStillAsksFirst() throws Throwable {
		CvMainActivity a = openCv();
		showMore(a, R.id.showMoreVisibility);
		Intent intent = nextStarted(a);
		// Only the getVisibility stage of resume-function fails; any other stage is passed on to
		// the service's own handler.
		serving("resume-function", own -> r -> "getVisibility".equals(r.get("stage")) ? Envelope.fail("Down") : own.handle(r), () -> {
			CheckBox box = (CheckBox) open(CvVisibilityActivity.class, intent).findViewById(R.id.checkBoxLevel2Cv);
			boolean before = box.isChecked();
			box.performClick();
			dialogButton(BUTTON_NEGATIVE);
			// Even when the settings failed to load, the tap opens the confirm dialog, and the
			// negative button leaves the box as it was.
			assertEquals(before, box.isChecked());
		});
	}

	@Test
	public void theCommentsOnTheCvAreListed() {
		CvMainActivity a = openCv();
		showMore(a, R.id.showMoreComments);
		ListView list = (ListView) open(CvCommentsActivity.class, nextStarted(a)).findViewById(R.id.commentsList);
		// Each row's comment name is followed by its section in brackets, in the order the list
		// shows them.
		assertEquals("[Career adviser(Summary), Career adviser(Employment History)]", rowTexts(list, R.id.commentName).toString());
	}

	@Test
	public void aDuplicateOpensOnTheCvScreenAndDeletingItReturnsToTheList() throws Exception {
		CvMainActivity a = openCv();
		shadowOf(a).clickMenuItem(R.id.item_check);
		// Delete is disabled while the person has a single CV, and the panel is dismissed so that
		// the next showMore opens a new one.
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.showMoreDelete).isEnabled()); // the only CV
		ShadowDialog.getLatestDialog().dismiss();
		// The summary is written before duplicating, so the copy's public page must contain it
		// too.
		writeSummary(a);
		showMore(a, R.id.showMoreDuplicate);
		CvMainActivity copy = load(nextStarted(a));
		// The duplicate opens on a new CV screen and the old one finishes; the shared resume id
		// moves to the new CV at index 1.
		assertTrue(a.isFinishing());
		JSONObject made = resumes().getJSONObject(1);
		assertEquals(made.getString("resumeId"), prefs().getString(SharedParameters.sharedResumeId.name(), null));
		assertTrue(HttpHelper.sendHttpGet(Constant.URL.DOMAIN + "/" + made.getString("resumeName"), null).contains(SUMMARY));

		showMore(copy, R.id.showMoreDelete);
		dialogButton(BUTTON_POSITIVE);
		// Deleting the CV leads to the list screen, finishes the copy's screen and leaves one
		// resume.
		assertEquals(CvListActivity.class.getName(), nextStarted(copy).getComponent().getClassName());
		assertTrue(copy.isFinishing());
		assertEquals(1, resumes().length());
	}
}
