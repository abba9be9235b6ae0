/*
 * Base class for the Robolectric tests. Before each test it starts a fresh TrackingServer and
 * points both the "host" preference and ValreVanClient.host at it, and it stops the server
 * afterwards. The helpers drive the app as a user would: sign in through Login, tap an entry in
 * Main's menu, and take the activity each screen started. waitFor pumps the main looper so that
 * results posted by worker threads get handled.
 */
package com.valrevan.justrack;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valrevan.stub.TrackingServer;
import com.valrevan.util.ValreVanClient;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app against a fresh tracking-server stand-in, reached through the "host" preference. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected TrackingServer server;
	protected SWApplication glob;

	@Before
	public void startServer() throws Exception {
		server = TrackingServer.start(0);
		glob = (SWApplication) RuntimeEnvironment.getApplication();
		glob.getSharedPreferences("UserInfo", 0).edit().putString("host", server.url()).commit();
		// Both are set, so code that reads either the preference or the static field reaches this
		// server.
		ValreVanClient.host = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (worker threads post their results to it). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Tries up to 500 rounds, 20 ms apart, which is about ten seconds plus idle time, before
		// the test fails.
		for (int i = 0; i < 500; i++) {
			// idle runs the tasks already queued on the main looper, and the condition is checked
			// after each round.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The activity that from started last (waiting for it), created and resumed. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		final Intent[] intent = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so each started activity is taken
				// only once. The assignment inside the check records that intent.
				return (intent[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		assertNotNull(intent[0].getComponent());
		if (!intent[0].getComponent().getClassName().equals(type.getName())) {
			fail("started " + intent[0].getComponent().getClassName());
		}
		// Builds a new activity from the captured intent so its extras reach onCreate. setup takes
		// it through create, start and resume.
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	protected Login login(String user, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((TextView) login.findViewById(R.id.username)).setText(user);
		((TextView) login.findViewById(R.id.psw)).setText(password);
		login.findViewById(R.id.dologin).performClick();
		return login;
	}

	/** Signs in through Login and waits for Main to load the user's vehicles. */
	protected Main signIn(String user, String password) throws Exception {
		Main main = next(login(user, password), Main.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A non-empty vehicleListData marks that Main has finished loading the vehicles.
				return !glob.vehicleListData.isEmpty();
			}
		});
		return main;
	}

	/** Taps entry i of Main's menu grid. */
	protected void menu(Main main, int i) {
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		// performItemClick needs a view, so one is built from the adapter. i serves as both
		// position and id.
		View item = grid.getAdapter().getView(i, null, grid);
		grid.performItemClick(item, i, i);
	}
}
