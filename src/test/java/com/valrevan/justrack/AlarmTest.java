/*
 * Robolectric tests of the alarm list against the local TrackingServer. They check that alarms
 * reach the database and the list, and that vehicle names are resolved through
 * GetVehicleBySystemNo calls. They also check that a row slides open to its delete button, that
 * the dialog's negative button keeps the alarm, that the positive button removes it from both the
 * database and glob.alarms, and that tapping a row opens AlarmInfo with an address. The last test
 * checks DBUtil's composite key directly.
 */
package com.valrevan.justrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevan.entity.Alarm;
import com.valrevan.util.DBUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AlarmTest extends AppTest {

	private View row(AlarmList list, int id) {
		return row(list, 0, id);
	}

	/** A view of the row shown as child i of the list (-1: the last one shown). */
	private View row(AlarmList list, int i, int id) {
		// Idling first lets queued list updates lay out before any row is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) list.findViewById(R.id.list);
		// getChildAt counts only the rows currently laid out, not adapter positions, so -1 picks
		// the lowest visible row after scrolling.
		return lv.getChildAt(i < 0 ? lv.getChildCount() - 1 : i).findViewById(id);
	}

	private void answer(AlarmList list, int button) {
		answer(list, 0, button);
	}

	private void answer(AlarmList list, int i, int button) {
		row(list, i, R.id.alarmlistitem_button).performClick();
		// The dialog is found as the latest AlertDialog, so the row's button must open it first.
		// Idling afterwards lets the removal reach the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alarmsAreStoredNamedListedEditedDeletedAndShown() throws Exception {
		Main main = signIn("fleet", "fleet123");
		menu(main, 3);
		AlarmList list = next(main, AlarmList.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until four GetVehicleBySystemNo requests have reached the server, one for
				// each of the four alarms checked below.
				return Collections.frequency(server.requests(), "GetVehicleBySystemNo") == 4;
			}
		});
		Thread.sleep(300); // AlarmList's own Getcarinfo finishes walking glob.alarms
		assertEquals(4, DBUtil.getAllAlarm(list).size());
		assertEquals(4, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("ABC-2001", ((TextView) row(list, R.id.alarmsysno)).getText().toString());
		String type = server.data().getJSONArray("alarms").getJSONObject(0).getString("AlarmType");
		assertEquals(type, ((TextView) row(list, R.id.alarmText)).getText().toString());

		list.findViewById(R.id.alarm_editbtn).performClick();
		// After the edit button, the test expects each row to be slid 160 pixels.
		assertEquals(160, row(list, R.id.alarmlistitem_HScrollview).getScrollX());

		// Negative keeps all four alarms. Positive then removes the first row shown, so the alarm
		// for 8800002 becomes the first.
		answer(list, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, DBUtil.getAllAlarm(list).size());
		answer(list, DialogInterface.BUTTON_POSITIVE);
		List<Alarm> left = DBUtil.getAllAlarm(list);
		assertEquals(3, left.size());
		assertEquals(3, glob.alarms.size());
		assertEquals("8800002", left.get(0).getSystemNo());

		row(list, R.id.alarmlistitem_relative).performClick();
		final AlarmInfo info = next(list, AlarmInfo.class);
		final String place = server.data().getJSONArray("places").getJSONObject(1).getString("Name");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return place.equals(((TextView) info.findViewById(R.id.alarminfo_address)).getText().toString());
			}
		});
	}

	@Test
	public void alarmListNamesUnresolvedVehiclesAndDeletesRowsBelowTheFirstScreen() throws Exception {
		// Twenty alarms for one vehicle, each with a different seconds value so none collide on
		// the key. With the server's four alarms this gives 24 rows, more than one screen holds.
		for (int i = 10; i < 30; i++) {
			Alarm a = new Alarm();
			a.setSystemNo("8800001");
			a.setAlarmType("超速报警");
			a.setTime("2026-12-01 08:00:" + i);
			DBUtil.addAlarm(glob, a);
		}
		final Main main = signIn("fleet", "fleet123");
		menu(main, 3);
		// Waiting until Main has started the next activity ensures the map is cleared before
		// AlarmList is built.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// Emptying the name map makes AlarmList look up every name itself, so 24 requests are
		// expected.
		glob.systemNoVehNoMap.clear(); // names that Main could not look up
		final AlarmList list = next(main, AlarmList.class);
		waitFor(() -> Collections.frequency(server.requests(), "GetVehicleBySystemNo") == 24
				&& "ABC-1001".equals(((TextView) row(list, R.id.alarmsysno)).getText().toString()));

		ListView lv = (ListView) list.findViewById(R.id.list);
		lv.setSelection(23);
		shadowOf(Looper.getMainLooper()).idle();
		// Position 23 is the last of 24 rows. Fewer than 24 children proves that earlier rows are
		// off screen, so the delete acts on a row below the first screen.
		assertEquals(23, lv.getLastVisiblePosition());
		assertTrue(lv.getChildCount() < 24);
		answer(list, -1, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(160, row(list, -1, R.id.alarmlistitem_HScrollview).getScrollX());
		// Captured before the delete, so the check below can show the removed alarm is no longer
		// the last one.
		Alarm last = glob.alarms.get(23);
		answer(list, -1, DialogInterface.BUTTON_POSITIVE);
		List<Alarm> left = DBUtil.getAllAlarm(list);
		assertEquals(23, left.size());
		assertEquals(23, glob.alarms.size());
		assertFalse(left.get(22).getTime().equals(last.getTime()));
	}

	@Test
	public void sameAlarmStaysOneRowAndDeleteRemovesOnlyItsOwn() {
		// The second pair repeats the first key, so three rows remain. Deleting ("1","t1") then
		// leaves "t2" and system "2" in insertion order.
		String[][] rows = { { "1", "t1" }, { "1", "t1" }, { "1", "t2" }, { "2", "t1" } };
		for (String[] r : rows) {
			Alarm a = new Alarm();
			a.setSystemNo(r[0]);
			a.setTime(r[1]);
			DBUtil.addAlarm(glob, a);
		}
		assertEquals(3, DBUtil.getAllAlarm(glob).size());
		DBUtil.delAlarm(glob, "1", "t1");
		List<Alarm> left = DBUtil.getAllAlarm(glob);
		assertEquals(2, left.size());
		assertEquals("t2", left.get(0).getTime());
		assertEquals("2", left.get(1).getSystemNo());
	}
}
