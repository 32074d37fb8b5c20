/*
 * Checks the launcher screen while the service is down, and builds every activity in the manifest
 * to see that each one sets a layout.
 */
package com.quanelio.connectcvappandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.quanelio.ServiceTestBase;
import com.quanelio.stub.ServiceStub;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher screen, and that every screen of the manifest shows its layout.
 */
public class MainActivityTest extends ServiceTestBase {

	@Test
	public void withoutServiceShowsSignUpAndLogInButtonsThatOpenTheirScreens() throws Exception {
		// The port is kept so the replacement can be restarted on it, because the app's domain,
		// read once from quanelio.domain, still points there for later tests.
		int port = service.getPort();
		service.stop();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			View buttons = activity.findViewById(R.id.signUpLogInLayout);
			waitFor(() -> buttons.getVisibility() == View.VISIBLE);
			assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

			Set<String> opened = new HashSet<String>();
			ViewGroup group = (ViewGroup) buttons;
			for (int i = 0; i < group.getChildCount(); i++) {
				// performClick returns true only for children that have a click listener, so only
				// real buttons add the screen they started.
				if (group.getChildAt(i).performClick()) {
					opened.add(nextStarted(activity).getComponent().getClassName());
				}
			}
			assertEquals(new HashSet<String>(Arrays.asList(SignUpActivity.class.getName(),
					SignInActivity.class.getName())), opened);
		} finally {
			// Restarting in finally keeps the service up for the other tests even when an
			// assertion fails.
			service = ServiceStub.start("127.0.0.1", port);
		}
	}

	@Test
	public void everyActivityOfTheManifestShowsItsLayout() throws Exception {
		PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
				RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES);
		for (ActivityInfo a : info.activities) {
			// The CV screens are always started with the section they show.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(a.name))
					.putExtra("categoryId", "1").putExtra("title", "Title").putExtra("tips", "Tips");
			ActivityController<?> controller = Robolectric.buildActivity(
					Class.forName(a.name).asSubclass(android.app.Activity.class), intent).setup();
			ViewGroup content = (ViewGroup) controller.get().findViewById(android.R.id.content);
			// A child under the content frame shows that the activity set a layout; the activity
			// name labels any failure.
			assertTrue(a.name, content.getChildCount() > 0);
			// Each activity is torn down before the next one is built.
			controller.pause().stop().destroy();
		}
	}
}
