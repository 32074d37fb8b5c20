package com.quanelio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.quanelio.stub.Endpoint;
import com.quanelio.stub.ServiceStub;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

/**
 * Starts the service replacement once for the JVM on a free loopback port and points the app at it
 * through the quanelio.domain setting, before the app's Constant class reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
	protected static ServiceStub service;
	private static final AtomicInteger counter = new AtomicInteger();

	@BeforeClass
	public static void startService() throws Exception {
		// service is static, so one replacement serves every test class in the JVM. Port 0 lets
		// the system choose a free port.
		if (service == null) {
			service = ServiceStub.start("127.0.0.1", 0);
			System.setProperty("quanelio.domain", service.getDomain());
		}
	}

	/** Serves name.do through wrap(the service's own endpoint) while body runs, then puts the own one back. */
	protected static void serving(String name, UnaryOperator<Endpoint> wrap, ThrowingRunnable body) throws Throwable {
		Endpoint own = service.endpoint(name);
		service.on(name, wrap.apply(own));
		try {
			body.run();
		} finally {
			// Restored in finally, so a failing body does not leave the wrapper in place for later
			// tests.
			service.on(name, own);
		}
	}

	/** The raw URL query of each request to name.do while body runs (null for one with none). */
	protected static List<String> queries(String name, ThrowingRunnable body) throws Throwable {
		// Requests may be recorded on another thread than the test's, so a copy-on-write list is
		// used.
		List<String> queries = new CopyOnWriteArrayList<String>();
		serving(name, own -> r -> {
			queries.add(r.query);
			return own.handle(r);
		}, body);
		return queries;
	}

	/** Runs the main looper until the condition holds, while the app's tasks work in the background. */
	protected static void waitFor(BooleanSupplier condition) {
		// Gives up after 15 seconds. The condition is checked after each idle, so work posted to
		// the main looper has run.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				// The short sleep gives the app's background tasks time between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the given one started, waiting for it. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] found = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so it is kept in the array as
		// soon as it appears.
		waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return found[0];
	}

	protected static String uniqueEmail() {
		return "user" + System.nanoTime() + "x" + counter.incrementAndGet() + "@example.com";
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.URL.FILENAME, Context.MODE_PRIVATE);
	}

	/** Signs a new person up on the service and stores it as the app's signed-in user; returns the reply's data. */
	protected static JSONObject signedInPerson() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("firstName", "Ann");
		map.put("lastName", "Lee");
		map.put("email", uniqueEmail());
		map.put("password", "secret1");
		JSONObject data = new JSONObject(HttpHelper.sendHttpGet(Constant.URL.HOST + "/signup.do", map))
				.getJSONObject("data");
		// The stored password matches the one sent to signup.do, so later sign-ins with "secret1"
		// succeed.
		JsonHelper.saveUserInfo(data, prefs().edit(), "secret1");
		return data;
	}
}
