/*
 * Tests the portfolio screens against the service replacement. Server state is built quickly
 * through direct calls to portfolio.do (project, call) and read back with board(). The UI helpers
 * (choose, tap, upload, enter, result) work through the dialogs and activity results a user would
 * see. Native graphics mode is on, so bitmaps are real and their widths show which picture a row
 * holds. Width 40 is an album upload, 60 a camera picture and 198 a saved thumbnail. signIn runs
 * before each test, and most checks poll with waitFor because loading and uploads finish
 * asynchronously.
 */
package com.quanelio.connectcvappandroid.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelio.ServiceTestBase;
import com.quanelio.connectcvappandroid.DashboardActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.utils.Constant;
import com.quanelio.utils.FileHelper;
import com.quanelio.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The portfolio jobs: the projects board, a project's details, its selection categories, and its
 * images and videos, against the service replacement.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortfolioActivityTest extends ServiceTestBase {
	/**
	 * The id of the person signed in before each test. call() sends it as "personId" with every
	 * request.
	 */
	private String personId;

	@Before
	public void signIn() throws Exception {
		// External storage is marked mounted before any screen is built, so code that checks the
		// storage state finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		personId = signedInPerson().getString("id");
	}

	@Test
	public void boardShowsProjectsHidesShowsAndDeletesThemAndStartsANewOne() throws Exception {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.menuPortfolio).performClick();
		// The board is built from the intent the dashboard's portfolio button started.
		ActivityController<PortfolioActivity> controller = Robolectric.buildActivity(PortfolioActivity.class, nextStarted(dashboard)).setup();
		PortfolioActivity board = controller.get();
		View tips = board.findViewById(R.id.emptyListTips);
		// With no projects yet, the empty-list tips must show.
		waitFor(() -> tips.getVisibility() == View.VISIBLE);

		// Projects are made with status 0, 1 and 2, which the board labels "Draft", nothing (a
		// live project) and "Hidden".
		project("Garden", 0);
		String live = project("Bridge", 1);
		project("Tower", 2);
		// Pausing and resuming makes the board list the projects created through the service. The
		// width 198 in the wait means the saved thumbnails have also been drawn.
		controller.pause().resume();
		GridView grid = board.findViewById(R.id.portfolioGridView);
		waitFor(() -> grid.getChildCount() == 3 && width(grid.getChildAt(1)) == 198);
		assertEquals(View.GONE, tips.getVisibility());
		assertEquals(Arrays.asList("Draft", "", "Hidden"), labels(grid));

		// Menu option 1 on a live project hides it, which is status 2 at the service. The same
		// option on the now hidden row reads "Show" and restores status 1.
		choose(grid.getChildAt(1), 1);
		assertEquals("Bridge", menu().getTitle());
		waitFor(() -> labels(grid).get(1).equals("Hidden"));
		assertEquals(2, board().getJSONObject(1).getInt("status"));
		choose(grid.getChildAt(1), 1);
		assertEquals("Show", menu().getItems()[1]);
		waitFor(() -> labels(grid).get(1).isEmpty());
		assertEquals(1, board().getJSONObject(1).getInt("status"));

		// Option 2 deletes the draft in the first row. The live project then comes first on the
		// service board.
		choose(grid.getChildAt(0), 2);
		waitFor(() -> grid.getChildCount() == 2);
		assertEquals(Arrays.asList("", "Hidden"), labels(grid));
		assertEquals(live, board().getJSONObject(0).getString("id"));

		// The action item opens the details screen with no extras, which is how a new project is
		// started.
		shadowOf(board).clickMenuItem(R.id.item_check);
		Intent next = nextStarted(board);
		assertEquals(PortfolioDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertNull(next.getExtras());
	}

	@Test
	public void detailsAreSavedAndComeBackAndABlankTitleIsRefused() throws Exception {
		project("Bridge", 1);
		// A client category is added through the service first, so the details screen shows one
		// client checkbox to tick.
		call(null, "stage", "addSelectionCategory", "categoryType", "client", "categoryTitle", "Acme");
		PortfolioDetailsActivity details = editFirst();
		EditText title = details.findViewById(R.id.projectTitle);
		assertEquals("Bridge", title.getText().toString());
		// A title of one space counts as blank, and the save is refused.
		title.setText(" ");
		refused(details, R.string.error_project_title);

		title.setText("Long bridge");
		((EditText) details.findViewById(R.id.projectDesc)).setText("Steel and stone");
		((Spinner) details.findViewById(R.id.professionSpinner)).setSelection(3);
		((ViewGroup) details.findViewById(R.id.addClientsCheckBox)).getChildAt(0).performClick();
		save(details);

		details = editFirst();
		assertEquals("Long bridge", text(details, R.id.projectTitle));
		assertEquals("Steel and stone", text(details, R.id.projectDesc).trim());
		// Spinner position 3, chosen before the save, reads back as "Developer". The client box
		// comes back ticked, and saving with "Save" leaves the project at status 1.
		assertEquals("Developer", ((Spinner) details.findViewById(R.id.professionSpinner)).getSelectedItem());
		assertTrue(((CheckBox) ((ViewGroup) details.findViewById(R.id.addClientsCheckBox)).getChildAt(0)).isChecked());
		assertEquals(1, board().getJSONObject(0).getInt("status"));
	}

	@Test
	public void awardsClientsAndCollaboratorsAreAddedAsCheckBoxesAndStored() throws Exception {
		int[] lists = { R.id.addAwardsCheckBox, R.id.addClientsCheckBox, R.id.addCollaboratorsCheckBox };
		PortfolioDetailsActivity details = newProject();
		for (int i = 0; i < lists.length; i++) {
			ViewGroup list = details.findViewById(lists[i]);
			ViewGroup form = (ViewGroup) list.getParent();
			// The view right after each checkbox list in its parent opens an input dialog. enter()
			// submits the new name, and one checkbox appears.
			form.getChildAt(form.indexOfChild(list) + 1).performClick();
			enter("Acme " + i);
			waitFor(() -> list.getChildCount() == 1);
		}
		// A second new project shows all three entries, unticked. The entries outlive the project
		// screen they were added from.
		details = newProject();
		for (int i = 0; i < lists.length; i++) {
			CheckBox box = (CheckBox) ((ViewGroup) details.findViewById(lists[i])).getChildAt(0);
			assertEquals("Acme " + i, box.getText().toString());
			assertFalse(box.isChecked());
		}
	}

	@Test
	public void imagesAndVideosAreUploadedShownMadeThumbnailAndRemoved() throws Exception {
		PortfolioDetailsActivity details = newProject();
		GridView grid = images(details);
		album(details, grid);
		// The album upload is a 40x30 picture, so width 40 shows it has been drawn.
		waitFor(() -> width(grid.getChildAt(0)) == 40);

		// Upload entry 2 takes a video code. The new row shows the YouTube marker.
		upload(details, 2);
		enter("https://youtu.be/dQw4w9WgXcQ");
		waitFor(() -> grid.getChildCount() == 2);
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.portfolioThumbnailYoutube).getVisibility());

		// The camera entry works only while the device reports a camera. Its result carries a
		// 60x45 bitmap in the "data" extra.
		shadowOf(details.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		upload(details, 0);
		result(details, new Intent().putExtra("data", bitmap(60, 45)));
		waitFor(() -> grid.getChildCount() == 3 && width(grid.getChildAt(2)) == 60);

		// The picture just uploaded is cropped from its local copy, without a download.
		tap(grid, 2, 0);
		Intent crop = shadowOf(details).getNextStartedActivity();
		assertNotNull(crop);
		shadowOf(details).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(198, 198)));
		waitFor(() -> labels(grid).get(2).equals("Thumbnail"));

		// Option 1 on the first row removes the album picture. This leaves the video row first and
		// the thumbnail picture second, so the second row has no YouTube marker.
		tap(grid, 0, 1);
		waitFor(() -> grid.getChildCount() == 2);
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.portfolioThumbnailYoutube).getVisibility());
		assertEquals(Arrays.asList("", "Thumbnail"), labels(grid));

		((EditText) details.findViewById(R.id.projectTitle)).setText("Kitchen");
		save(details);
		// A fresh board shows the saved project with its 198-wide thumbnail.
		GridView projects = Robolectric.buildActivity(PortfolioActivity.class).setup().get().findViewById(R.id.portfolioGridView);
		waitFor(() -> projects.getChildCount() == 1 && width(projects.getChildAt(0)) == 198);
		// At the service, the project keeps two entries: the video code first, then the image
		// flagged as thumbnail.
		JSONArray images = call(null, "stage", "getProjectDetail", "projectId", board().getJSONObject(0).getString("id"))
				.getJSONObject("data").getJSONObject("project").getJSONArray("imageList");
		assertEquals(2, images.length());
		assertEquals("dQw4w9WgXcQ", images.getJSONObject(0).getString("imageOrVideo"));
		assertTrue(images.getJSONObject(1).getBoolean("isThumbnail"));
	}

	@Test
	public void saveNeedsAnImageAndAThumbnailAndRemovingTheThumbnailImageDropsIt() throws Exception {
		PortfolioDetailsActivity details = newProject();
		((EditText) details.findViewById(R.id.projectTitle)).setText("Kitchen");
		// With a title but no image, the save is refused for the missing image. With two images
		// but no thumbnail, it is refused for the thumbnail.
		refused(details, R.string.error_project_image);
		GridView grid = images(details);
		album(details, grid);
		album(details, grid);
		refused(details, R.string.error_project_thumbnail_image);

		tap(grid, 0, 0);
		// Option 0 crops the image. Handing the crop a 198x198 bitmap makes it the thumbnail, and
		// the board then holds a non-empty thumbnail path.
		result(details, new Intent().putExtra("data", bitmap(198, 198)));
		waitFor(() -> labels(grid).get(0).equals("Thumbnail"));
		assertFalse(board().getJSONObject(0).getString("thumbnail").isEmpty());
		// Removing the image that is the thumbnail empties the board's thumbnail, and the save is
		// again refused for the missing thumbnail.
		tap(grid, 0, 1);
		waitFor(() -> grid.getChildCount() == 1);
		assertEquals("", board().getJSONObject(0).getString("thumbnail"));
		refused(details, R.string.error_project_thumbnail_image);
	}

	@Test
	public void uploadsAreRefusedWithoutCameraOverTwoMegabytesAndForABlankOrBadVideoCode() throws Exception {
		PortfolioDetailsActivity details = newProject();
		// With no camera, the camera entry only shows a toast and starts no activity.
		shadowOf(details.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
		upload(details, 0);
		assertEquals(details.getString(R.string.camera_unavailable), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(details).getNextStartedActivity());

		File big = new File(details.getCacheDir(), "big.png");
		// A file one byte over 2 MiB is refused with the error_fize_size message.
		Files.write(big.toPath(), new byte[2 * 1024 * 1024 + 1]);
		upload(details, 1);
		result(details, new Intent().setData(Uri.fromFile(big)));
		assertEquals(details.getString(R.string.error_fize_size), ShadowToast.getTextOfLatestToast());

		// A blank code adds nothing. A code that is not a video is refused with the toast, and the
		// grid and the service board both stay empty.
		upload(details, 2);
		enter(" ");
		upload(details, 2);
		enter("not a video");
		waitFor(() -> "Please enter a valid YouTube video code.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((GridView) details.findViewById(R.id.gridview)).getCount());
		assertEquals(0, board().length());
	}

	@Test
	public void anImageNotOnTheCardIsFetchedFullSizeBeforeItIsCropped() throws Exception {
		project("Bridge", 1);
		PortfolioDetailsActivity details = editFirst();
		GridView grid = images(details);
		waitFor(() -> grid.getChildCount() == 1);
		tap(grid, 0, 0);
		// The image exists only at the service, so cropping must start on a downloaded file. Its
		// name has no "thumb_", and it decodes at the full 40-pixel width.
		Uri crop = nextStarted(details).getData();
		assertTrue(crop.getLastPathSegment().indexOf("thumb_") < 0);
		assertEquals(40, BitmapFactory.decodeFile(crop.getPath()).getWidth());
	}

	@Test
	public void aRecycledBoardRowShowsNoPictureOfTheProjectItShowedBefore() throws Exception {
		project("Bridge", 1);
		call(png(40, 30), "stage", "uploadProjectImage"); // a project with no thumbnail yet
		// The first row is the project with the 198 thumbnail, the second the project without one.
		GridView grid = Robolectric.buildActivity(PortfolioActivity.class).setup().get().findViewById(R.id.portfolioGridView);
		waitFor(() -> grid.getChildCount() == 2 && width(grid.getChildAt(0)) == 198);
		View row = grid.getAdapter().getView(0, null, grid); // from the card
		// The row view filled for the first project is reused for the second, which has no
		// thumbnail, so it must end up blank.
		grid.getAdapter().getView(1, row, grid);
		assertEquals(0, width(row));
		// The cached thumbnail file is deleted so the first project's picture must be downloaded.
		// After the download finishes, it must not land in the row reused for the second project.
		new File(FileHelper.CV_FOLDER, FileHelper.getFileName(board().getJSONObject(0).getString("thumbnail"))).delete();
		row = grid.getAdapter().getView(0, null, grid); // downloaded
		grid.getAdapter().getView(1, row, grid);
		tasksDone();
		assertEquals(0, width(row));
	}

	@Test
	public void aRecycledImageRowShowsNoPictureOfTheImageItShowedBefore() throws Exception {
		String id = project("Bridge", 1);
		call(png(60, 45), "stage", "uploadProjectImage", "projectId", id);
		JSONArray images = call(null, "stage", "getProjectDetail", "projectId", id).getJSONObject("data").getJSONObject("project")
				.getJSONArray("imageList");
		GridView grid = images(editFirst());
		waitFor(() -> grid.getChildCount() == 2 && width(grid.getChildAt(0)) > 0 && width(grid.getChildAt(1)) == 60);
		// The first image's cached file is deleted, so its row loads by download. The row is then
		// reused for the 60-wide image from the card, and after every task has run it must still
		// show width 60.
		new File(FileHelper.CV_FOLDER, FileHelper.getFileName(images.getJSONObject(0).getString("path"))).delete();
		View row = grid.getAdapter().getView(0, null, grid); // downloaded
		grid.getAdapter().getView(1, row, grid); // from the card
		tasksDone();
		assertEquals(60, width(row));
	}

	/** Waits until the tasks started so far have run and handed their results to the screen. */
	private static void tasksDone() {
		// AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so the marker runs only
		// after the tasks queued before it. The later wait with a condition that is always true is
		// there for the results those tasks hand back to the screen.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		waitFor(() -> true);
	}

	/** The save is refused with that message, without the save dialog. */
	private static void refused(PortfolioDetailsActivity details, int message) {
		// The latest dialog is compared by identity before and after, so any dialog opened by the
		// refused save fails the check.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(details).clickMenuItem(R.id.item_check);
		assertEquals(details.getString(message), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Saves with "Save" and waits for the screen to close. */
	private static void save(PortfolioDetailsActivity details) {
		shadowOf(details).clickMenuItem(R.id.item_check);
		menu().clickOnItem(1);
		waitFor(details::isFinishing);
	}

	/** Opens the images tab; its grid. */
	private static GridView images(PortfolioDetailsActivity details) {
		details.findViewById(R.id.projectImages).performClick();
		return details.findViewById(R.id.gridview);
	}

	/** Uploads a 40x30 picture from the album and waits for it in the grid. */
	private static void album(PortfolioDetailsActivity details, GridView grid) throws Exception {
		// The expected count is taken before the upload, because the grid grows by one row.
		int count = grid.getCount() + 1;
		upload(details, 1);
		result(details, new Intent().setData(Uri.fromFile(png(40, 30))));
		waitFor(() -> grid.getChildCount() == count);
	}

	/** Hands the screen's pending pick (album, camera or crop) its result. */
	private static void result(PortfolioDetailsActivity details, Intent data) {
		shadowOf(details).receiveResult(nextStarted(details), Activity.RESULT_OK, data);
	}

	private static String text(PortfolioDetailsActivity details, int id) {
		return ((EditText) details.findViewById(id)).getText().toString();
	}

	/** The visible status labels of the rows of a board or image grid, "" when hidden. */
	private static List<String> labels(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView t = grid.getChildAt(i).findViewById(R.id.portfolioThumbnailStatus);
			out.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "");
		}
		return out;
	}

	/** The width of the picture a row shows, 0 when none. */
	private static int width(View row) {
		Drawable d = ((ImageView) row.findViewById(R.id.portfolioThumbnail)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	/** The latest menu or input dialog. */
	private static ShadowAlertDialog menu() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Taps a board row and picks an action of its menu. */
	private static void choose(View row, int action) {
		row.performClick();
		menu().clickOnItem(action);
	}

	/** Taps an image of the grid and picks an option of its menu. */
	private static void tap(GridView grid, int position, int option) {
		grid.performItemClick(grid.getChildAt(position), position, position);
		menu().clickOnItem(option);
	}

	/** Picks an entry of the upload dialog: 0 camera, 1 album, 2 video code. */
	private static void upload(PortfolioDetailsActivity details, int item) {
		((ViewGroup) details.findViewById(R.id.initProjectImages)).getChildAt(0).performClick();
		menu().clickOnItem(item);
	}

	/** Types into the latest input dialog and presses Save. */
	private static void enter(String text) {
		((EditText) menu().getView()).setText(text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The details screen the board's action item opens, loaded. */
	private static PortfolioDetailsActivity newProject() {
		PortfolioActivity board = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		shadowOf(board).clickMenuItem(R.id.item_check);
		return loaded(nextStarted(board));
	}

	/** The details screen of the board's first project, opened with Edit, loaded. */
	private static PortfolioDetailsActivity editFirst() {
		PortfolioActivity board = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		GridView grid = board.findViewById(R.id.portfolioGridView);
		waitFor(() -> grid.getChildCount() > 0);
		choose(grid.getChildAt(0), 0);
		return loaded(nextStarted(board));
	}

	/**
	 * The profession spinner gets its adapter once the screen's data has loaded. The wait uses
	 * this as the sign that the details screen is ready.
	 */
	private static PortfolioDetailsActivity loaded(Intent intent) {
		PortfolioDetailsActivity details = Robolectric.buildActivity(PortfolioDetailsActivity.class, intent).setup().get();
		Spinner profession = details.findViewById(R.id.professionSpinner);
		waitFor(() -> profession.getAdapter() != null);
		return details;
	}

	/** The board as the service sends it. */
	private JSONArray board() throws Exception {
		return call(null, "stage", "initPortfolioBoard").getJSONArray("data");
	}

	/** A request to portfolio.do as the signed-in person, with a file when given; the reply. */
	private JSONObject call(File file, String... keyValues) throws Exception {
		// keyValues is read in pairs, key then value, so an odd count throws
		// ArrayIndexOutOfBoundsException. "personId" is put first, so a pair with that key would
		// replace it.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("personId", personId);
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		String url = Constant.URL.HOST + "/portfolio.do";
		// A file switches the request from a GET to an upload. Any reply whose "success" is not
		// "true" fails the test, with the whole reply as the message.
		JSONObject reply = new JSONObject(file == null ? HttpHelper.sendHttpGet(url, map) : HttpHelper.uploadFile(url, map, file));
		assertEquals(reply.toString(), "true", reply.getString("success"));
		return reply;
	}

	/** A project stored through the service with one image made its thumbnail; status 0, 1 or 2. */
	private String project(String title, int status) throws Exception {
		// An image uploaded without a projectId yields a new project's id and its image. That
		// image then gets a 198x198 thumbnail. saveType is "0" for a draft and "1" otherwise, so
		// status 2 is stored as "1" and then changed to hidden.
		JSONObject data = call(png(40, 30), "stage", "uploadProjectImage").getJSONObject("data");
		String id = data.getString("projectId");
		call(png(198, 198), "stage", "saveThumbnail", "projectId", id, "imageId", data.getJSONObject("projectImage").getString("id"));
		call(null, "stage", "submitProjectInfo", "projectId", id, "title", title, "saveType", status == 0 ? "0" : "1");
		if (status == 2) {
			call(null, "stage", "changeProjectStatus", "projectId", id, "status", "2");
		}
		return id;
	}

	private static Bitmap bitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		return bitmap;
	}

	/** A PNG file of that size. */
	private static File png(int width, int height) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap(width, height).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		// The PNG is written to a temporary file in the app's cache directory. Files.write returns
		// the path, which becomes the returned File.
		return Files.write(File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir()).toPath(), bytes.toByteArray()).toFile();
	}
}
