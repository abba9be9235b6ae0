/*
 * Covers the Login screen. Empty fields are rejected before any request, and account and
 * vehicle-number sign-ins leave different global state. Server refusals and dropped connections
 * give different toasts. Stored auto-login and saved-password flags decide whether a new Login
 * starts Main without input, and glob.switchAutoLogin can override that.
 */
package com.valrevan.justrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.TextView;

import com.valrevan.util.ValreVanClient;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	/**
	 * Blocks until any toast has been shown, for cases where the toast follows a server reply
	 * rather than the click itself.
	 */
	private void waitForToast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	@Test
	public void emptyFieldShowsNotNullAndStartsNothing() throws Exception {
		Login login = login("fleet", "");
		// This toast is checked with no waiting, so the empty-field check happens on the click
		// itself.
		assertEquals(login.getString(R.string.Login_notNull), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		login = login("", "fleet123");
		assertNull(shadowOf(login).getNextStartedActivity());
		// Neither rejected attempt reached the server.
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void accountUserSignsInToMain() throws Exception {
		signIn("fleet", "fleet123");
		// A sign-in points ValreVanClient at the test server's URL.
		assertEquals(server.url(), ValreVanClient.host);
		assertEquals("fleet", glob.username);
		assertFalse(glob.vehNoFLogin);
		assertEquals("速达物流", glob.account.getNiceName());
	}

	@Test
	public void vehicleNumberUserSignsInWithoutAccount() throws Exception {
		signIn("ABC-2001", "abc2001");
		assertTrue(glob.vehNoFLogin);
		// A vehicle-number sign-in leaves no account object.
		assertNull(glob.account);
	}

	@Test
	public void wrongPasswordShowsTheServersReason() throws Exception {
		Login login = login("fleet", "nope");
		waitForToast();
		// This only requires the toast to differ from CONNECT_FAIL, so any reason text from the
		// server passes.
		assertFalse(ShadowToast.getTextOfLatestToast().equals(login.getString(R.string.CONNECT_FAIL)));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void droppedConnectionShowsNetworkFailure() throws Exception {
		// The server is stopped before the click, so the request fails to connect at all.
		server.stop();
		Login login = login("fleet", "fleet123");
		waitForToast();
		assertEquals(login.getString(R.string.CONNECT_FAIL), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rememberedPasswordLogsInAutomaticallyUnlessSwitchingAccount() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((CheckBox) login.findViewById(R.id.autologin)).performClick();
		// Ticking auto-login also ticks save-password.
		assertTrue(((CheckBox) login.findViewById(R.id.savepsw)).isChecked());
		((TextView) login.findViewById(R.id.username)).setText("fleet");
		((TextView) login.findViewById(R.id.psw)).setText("fleet123");
		login.findViewById(R.id.dologin).performClick();
		next(login, Main.class);

		// A fresh Login with both flags stored goes straight to Main.
		login = Robolectric.buildActivity(Login.class).setup().get();
		next(login, Main.class);

		// With switchAutoLogin cleared, which MainTest shows the switch-account button doing, the
		// saved password is still filled in but no activity starts.
		glob.switchAutoLogin = false;
		login = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("fleet123", ((TextView) login.findViewById(R.id.psw)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
