/*
 * Tests the settings screen, menu entry 8, for both sign-in kinds. It covers the push switch that
 * polls GetAlarmList and posts one notification per alarm, the feedback form with its three
 * outcomes, the about dialog, and the terms page chosen by locale. Push polling goes through
 * glob.pushthread, which is replaced every 10 s of looper time. The tests count GetAlarmList
 * requests to prove that switching push off stops further polls, even when the switch happens
 * before the first reply.
 */
package com.valrevan.justrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTest {

	/**
	 * Signs in, opens menu 8 and returns the Setting screen that was started.
	 */
	private Setting setting(String user, String password) throws Exception {
		Main main = signIn(user, password);
		menu(main, 8);
		return next(main, Setting.class);
	}

	private int polls() {
		return Collections.frequency(server.requests(), "GetAlarmList");
	}

	@Test
	public void pushPostsANotificationPerAlarmAndOffStopsThePoll() throws Exception {
		Setting setting = setting("fleet", "fleet123");
		final ShadowNotificationManager nm = shadowOf((NotificationManager) glob.getSystemService(Context.NOTIFICATION_SERVICE));
		setting.findViewById(R.id.settin_pushnews).performClick();
		// The switch state is stored as IsPush in glob.sp.
		assertTrue(glob.sp.getBoolean("IsPush", false));
		// Waits until every server alarm has a notification and the push runnable exists.
		waitFor(() -> nm.size() == server.data().getJSONArray("alarms").size() && glob.pushthread != null);
		// Each notification's content intent opens AlarmList.
		assertEquals(AlarmList.class.getName(), shadowOf(nm.getNotification(0).contentIntent).getSavedIntent().getComponent().getClassName());
		final Runnable first = glob.pushthread;
		// Ten seconds later a second poll has run and pushthread holds a different Runnable, so
		// every cycle schedules a fresh one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> polls() == 2 && glob.pushthread != first);
		setting.findViewById(R.id.settin_pushnews).performClick();
		assertFalse(glob.sp.getBoolean("IsPush", true));
		// At the 10 s rate, 25 s would allow two more polls, yet the count stays at 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, polls());
	}

	@Test
	public void pushOffDuringAPollEndsItAndANewSettingScreenNotifiesTheNewAlarms() throws Exception {
		Main main = signIn("fleet", "fleet123");
		menu(main, 8);
		Setting first = next(main, Setting.class);
		final ShadowNotificationManager nm = shadowOf((NotificationManager) glob.getSystemService(Context.NOTIFICATION_SERVICE));
		first.findViewById(R.id.settin_pushnews).performClick();
		first.findViewById(R.id.settin_pushnews).performClick(); // off before the first poll has answered
		// The poll already in flight still notifies the four alarms, but it schedules no next
		// poll, so only one request is seen.
		waitFor(() -> nm.size() == 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, polls());

		// After one alarm is added on the server, a fresh Setting screen brings the notification
		// count to five.
		first.finish();
		JSONObject alarm = new JSONObject();
		alarm.put("SystemNo", "8800001");
		alarm.put("AlarmType", "断电报警");
		alarm.put("TimeOffset", -2);
		server.data().getJSONArray("alarms").add(alarm);
		menu(main, 8);
		Setting second = next(main, Setting.class);
		second.findViewById(R.id.settin_pushnews).performClick();
		waitFor(() -> nm.size() == 5);
		second.findViewById(R.id.settin_pushnews).performClick();
	}

	/**
	 * Fills the text box, presses send and returns the same screen, so calls can be chained.
	 */
	private Feedback post(final Feedback feedback, String text) throws Exception {
		((EditText) feedback.findViewById(R.id.feedback_edittext)).setText(text);
		feedback.findViewById(R.id.feedback_post).performClick();
		return feedback;
	}

	private JSONObject lastFeedback() throws Exception {
		// Waits until at least one feedback is stored on the server, then returns the last entry.
		waitFor(() -> !server.data().getJSONArray("feedback").isEmpty());
		List<JSONObject> all = server.data().getJSONArray("feedback").toJavaList(JSONObject.class);
		return all.get(all.size() - 1);
	}

	@Test
	public void feedbackRefusesEmptyTextReportsFailureAndSendsUnderTheNiceName() throws Exception {
		Setting setting = setting("fleet", "fleet123");
		setting.findViewById(R.id.feedback).performClick();
		final Feedback feedback = post(next(setting, Feedback.class), "");
		// Empty text is stopped on the screen with Feedback_nodata and is never sent.
		assertEquals(setting.getString(R.string.Feedback_nodata), ShadowToast.getTextOfLatestToast());
		assertFalse(server.requests().contains("AddFeedback"));
		post(feedback, "   "); // sent, and refused by the server
		waitFor(() -> setting.getString(R.string.Feedback_fail).equals(ShadowToast.getTextOfLatestToast()));
		// A failure leaves the form open, and only a success finishes it.
		assertFalse(feedback.isFinishing());
		post(feedback, "Please add a daily report");
		waitFor(() -> feedback.isFinishing());
		assertEquals(setting.getString(R.string.Feedback_success), ShadowToast.getTextOfLatestToast());
		JSONObject sent = lastFeedback();
		// Account users send feedback under the account's NiceName, the value LoginTest reads from
		// glob.account. The next test shows that a vehicle-number user sends the user name
		// instead.
		assertEquals("速达物流", sent.getString("FeedbackName"));
		assertEquals("Please add a daily report", sent.getString("FeedbackContent"));
	}

	@Test
	public void feedbackOfAVehicleNumberSignInGoesUnderTheUserName() throws Exception {
		Setting setting = setting("ABC-2001", "abc2001");
		setting.findViewById(R.id.feedback).performClick();
		post(next(setting, Feedback.class), "Alarm sound too quiet");
		assertEquals("ABC-2001", lastFeedback().getString("FeedbackName"));
	}

	@Test
	public void aboutShowsTheAboutText() throws Exception {
		Setting setting = setting("fleet", "fleet123");
		setting.findViewById(R.id.setting_about).performClick();
		// The dialog's view is a TextView holding the about string.
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(setting.getString(R.string.Setting_about), about.getTitle().toString());
		assertEquals(setting.getString(R.string.about), ((TextView) about.getView()).getText().toString());
	}

	@Test
	public void termsOpenThePageOfTheRegion() throws Exception {
		Setting setting = setting("fleet", "fleet123");
		Locale saved = Locale.getDefault();
		try {
			// Locale.CHINA gets the zh page, while both US and TAIWAN get the us page.
			for (Locale l : new Locale[] {Locale.CHINA, Locale.US, Locale.TAIWAN}) {
				Locale.setDefault(l);
				setting.findViewById(R.id.setting_serviceTerms).performClick();
				Web_Activity web = next(setting, Web_Activity.class);
				String page = l == Locale.CHINA ? "permission_zh.html" : "permission_us.html";
				assertEquals("file:///android_asset/" + page, shadowOf((WebView) web.findViewById(R.id.wv_webPage_web)).getLastLoadedUrl());
				assertEquals(setting.getString(R.string.Setting_terms), ((TextView) web.findViewById(R.id.tv_title_web)).getText().toString());
				// Opening the asset proves the page file exists, not just that its URL was formed.
				web.getAssets().open(page).close();
			}
		} finally {
			// Restores the default locale so that later tests see the original one.
			Locale.setDefault(saved);
		}
	}
}
