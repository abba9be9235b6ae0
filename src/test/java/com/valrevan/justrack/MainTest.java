/*
 * Checks the Main menu after an account sign-in: the grid adapter's cells, the vehicle data loaded
 * into glob, the session heartbeat, the double back press and the switch-account button. The
 * heartbeat test moves the main looper's clock with idleFor and then sleeps in real time. It does
 * so because the heartbeat request is answered by a thread rather than within the looper.
 */
package com.valrevan.justrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTest {

	@Test
	public void menuShowsNineEntriesAndLoadsTheUsersVehicles() throws Exception {
		Main main = signIn("fleet", "fleet123");
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		assertEquals(9, grid.getAdapter().getCount());
		// Cell 3 is sampled to check that a cell pairs the Main_menu3 string with the menu_gaojin
		// drawable.
		android.view.View item = grid.getAdapter().getView(3, null, grid);
		assertEquals(main.getString(R.string.Main_menu3), ((TextView) item.findViewById(R.id.textView_ItemText)).getText().toString());
		assertEquals(R.drawable.menu_gaojin, shadowOf(((ImageView) item.findViewById(R.id.imageView_ItemImage)).getDrawable()).getCreatedFromResId());
		// For the fleet user, the loaded data gives two motorcade names and five system-number
		// entries.
		assertEquals(2, glob.motorcadeNameArray.length);
		assertEquals(5, glob.systemNoVehNoMap.size());
	}

	@Test
	public void heartbeatEveryMinuteAndBackTwiceExits() throws Exception {
		final Main main = signIn("fleet", "fleet123");
		// Sixty seconds of looper time is enough for one heartbeat request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.requests().contains("SessionHeartbeat");
			}
		});
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the logout warning, and the activity keeps running. The
		// second press finishes Main.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.SURETOLOGOUT), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		Thread.sleep(300); // the heartbeat thread has answered
		// Destroying Main must stop the heartbeat. The next 120 s would otherwise bring two more
		// requests at the 60 s rate, yet the count stays at one.
		new Instrumentation().callActivityOnDestroy(main); // as the system does once it has finished
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Collections.frequency(server.requests(), "SessionHeartbeat"));
	}

	@Test
	public void switchAccountReturnsToLoginWithoutAutoLogin() throws Exception {
		Main main = signIn("fleet", "fleet123");
		main.findViewById(R.id.main_switchAccountbtn).performClick();
		Login login = next(main, Login.class);
		assertFalse(glob.switchAutoLogin);
		assertTrue(main.isFinishing());
		// Because switchAutoLogin is now false, the new Login does not start Main by itself.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}
}
