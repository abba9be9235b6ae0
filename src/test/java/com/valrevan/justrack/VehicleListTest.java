/*
 * Drives VehicleList through the main menu and checks each path against the rows in server.data()
 * and the request names in server.requests(). A test signs in, opens a menu entry and taps a plate
 * row. It then either follows the activity that opens or waits for a toast. Paths covered:
 * playback of a time span, a reversed span, a vehicle without a location, yesterday's fuel report,
 * oil cut and restore behind the operation password, monitoring from the all-locations screen, and
 * the geofence lookup.
 */
package com.valrevan.justrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** VehicleList by menu: monitoring, playback, geofence, fuel report, oil cut and restore. */
public class VehicleListTest extends AppTest {

	/**
	 * Session shared by the helpers within one test; JUnit builds a fresh instance for each test,
	 * so this starts null every time.
	 */
	private Main main;

	/**
	 * Signs in on first use only, then opens the menu entry by index: in these tests 1 reaches the
	 * date screen for playback, 3 alarms, 4 geofence, 5 fuel report, 6 oil cut and 7 restore.
	 */
	private VehicleList vehicles(int menu) throws Exception {
		if (main == null) {
			main = signIn("fleet", "fleet123");
		}
		menu(main, menu);
		return next(main, VehicleList.class);
	}

	/** Taps the row of the plate in the expanded motorcade groups. */
	private void tap(VehicleList list, String plate) {
		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.list);
		for (int g = 0; g < glob.vehicleListData.size(); g++) {
			for (int c = 0; c < glob.vehicleListData.get(g).size(); c++) {
				// Group and child indices from glob.vehicleListData are turned into the list's
				// flat position, which both the adapter and performItemClick index by.
				int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
				View row = lv.getAdapter().getView(flat, null, lv);
				if (plate.equals(((TextView) row.findViewById(R.id.item_name)).getText().toString())) {
					// ExpandableListView maps the flat position back to group and child and fires
					// its child click listener.
					lv.performItemClick(row, flat, c);
					return;
				}
			}
		}
		throw new AssertionError("no row " + plate);
	}

	private SelectDate selectDate(int menu, String plate) throws Exception {
		VehicleList list = vehicles(menu);
		tap(list, plate);
		return next(list, SelectDate.class);
	}

	/**
	 * Opens the time popup, sets start and end as hour and minute, and confirms; the popup is
	 * looked up as the application's latest PopupWindow, so it must be the one this click opened.
	 */
	private void times(SelectDate date, int h1, int m1, int h2, int m2) {
		date.findViewById(R.id.selectdate_chosetimeRelativelayout).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TimePicker start = (TimePicker) pop.findViewById(R.id.selecttime_start);
		TimePicker end = (TimePicker) pop.findViewById(R.id.selecttime_end);
		start.setHour(h1);
		start.setMinute(m1);
		end.setHour(h2);
		end.setMinute(m2);
		pop.findViewById(R.id.selecttime_ok).performClick();
	}

	/**
	 * Waits until the latest toast equals the text of the given string resource exactly.
	 */
	private void toast(final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.getString(id).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void playbackShowsTheSpansTrackAndPlayMovesTheCar() throws Exception {
		SelectDate date = selectDate(1, "ABC-1001");
		times(date, 8, 5, 8, 20);
		date.findViewById(R.id.selectdate_query).performClick();
		ShowHistory show = next(date, ShowHistory.class);

		List<JSONObject> span = new ArrayList<JSONObject>();
		for (Object o : server.data().getJSONArray("history")) {
			JSONObject h = (JSONObject) o;
			String at = h.getString("At");
			// Expected points are the rows of 8800001 on day 0 with At from 08:05:00 through
			// 08:20:59; the string compare holds only while At is zero-padded HH:mm:ss, and :59
			// keeps every row of the end minute.
			if ("8800001".equals(h.getString("SystemNo")) && h.getIntValue("Day") == 0
					&& at.compareTo("08:05:00") >= 0 && at.compareTo("08:20:59") <= 0) {
				span.add(h);
			}
		}
		List<LatLng> line = show.trackline.getPoints();
		// One track point per server row in the span, and the second longitude matching the second
		// row shows the points keep the server's order.
		assertEquals(span.size(), line.size());
		assertEquals(span.get(1).getDoubleValue("Longitude"), line.get(1).longitude, 1e-9);

		SeekBar bar = (SeekBar) show.findViewById(R.id.showhistory_seekbar);
		assertEquals(0, bar.getProgress());
		show.findViewById(R.id.showhistory_playandpause).performClick();
		// idleFor advances simulated time on the main looper, so playback's timed steps run
		// without real waiting; two seconds move the bar from 0 to 2.
		for (int i = 0; i < 2; i++) { // one point a second
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(2, bar.getProgress());
		// At progress 2 the car sits on the third track point and the label carries the third
		// row's time and speed, so the span needs at least three rows.
		assertEquals(line.get(2), show.carmarker.getPosition());
		String shown = ((TextView) show.findViewById(R.id.showhistory_timeandangle)).getText().toString();
		assertTrue(shown, shown.contains(span.get(2).getString("At")) && shown.contains(span.get(2).getString("Velocity")));
	}

	@Test
	public void startAfterEndIsRefusedAndNothingSent() throws Exception {
		SelectDate date = selectDate(1, "ABC-1001");
		times(date, 10, 0, 9, 0);
		date.findViewById(R.id.selectdate_query).performClick();
		toast(R.string.History_dateTip1);
		assertFalse(server.requests().contains("GetVehHistoryData"));
		assertNull(shadowOf(date).getNextStartedActivity());
	}

	@Test
	public void vehicleWithoutLocationStays() throws Exception {
		server.data().getJSONArray("locations").remove(2); // 8800003, ABC-1003
		VehicleList list = vehicles(1);
		tap(list, "ABC-1003");
		toast(R.string.Vehicle_no_locaton);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void vehicleWithoutAlarmsStillOpensAfterTheAlarmList() throws Exception {
		// Signs in here so that selectDate below reuses this session once the alarm list is
		// closed.
		main = signIn("fleet", "fleet123");
		menu(main, 3);
		next(main, AlarmList.class).finish();
		selectDate(1, "ABC-1001");
	}

	@Test
	public void fuelReportHasOneRowPerServerRowOfTheDay() throws Exception {
		SelectDate date = selectDate(5, "ABC-1001");
		date.findViewById(R.id.selectdate_Yesterdaylinear).performClick();
		date.findViewById(R.id.selectdate_query).performClick();
		OilReportShow report = next(date, OilReportShow.class);

		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : server.data().getJSONArray("fuel")) {
			JSONObject f = (JSONObject) o;
			if ("8800001".equals(f.getString("SystemNo")) && f.getIntValue("Day") == -1) {
				rows.add(f);
			}
		}
		LinearLayout dates = (LinearLayout) report.findViewById(R.id.oilreportshow_datelinear);
		LinearLayout oil = (LinearLayout) report.findViewById(R.id.oilreportshow_oillinear);
		assertEquals(rows.size(), dates.getChildCount());
		assertEquals(rows.size(), ((LinearLayout) report.findViewById(R.id.oilreportshow_sumoillinear)).getChildCount());
		// The first date cell is yesterday in LocalDate's yyyy-MM-dd form, and each oil cell is
		// the row's Oil value followed by L.
		assertEquals(LocalDate.now().minusDays(1).toString(), ((TextView) dates.getChildAt(0)).getText().toString());
		assertEquals(rows.get(0).getString("Oil") + "L", ((TextView) oil.getChildAt(0)).getText().toString());
	}

	private void operate(VehicleList list, String plate, String password) {
		tap(list, plate);
		// The tap opens a password dialog whose view is the EditText; the positive button submits
		// what was typed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Waits until the server's oil map records the given state for 8800001, the system number of
	 * ABC-1001.
	 */
	private void oilState(final String state) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return state.equals(server.data().getJSONObject("oil").getString("8800001"));
			}
		});
	}

	@Test
	public void oilCutAndRestoreWithTheOperationPassword() throws Exception {
		VehicleList list = vehicles(6);
		operate(list, "ABC-1001", "1001");
		oilState("cut");
		toast(R.string.operate_successeed);
		list.finish();
		// Clears recorded toasts so the second wait cannot be met by the success toast left from
		// the cut.
		ShadowToast.reset();
		operate(vehicles(7), "ABC-1001", "1001");
		oilState("on");
		toast(R.string.operate_successeed);
	}

	@Test
	public void wrongOperationPasswordSendsNothing() throws Exception {
		// 9999 differs from the password 1001 accepted above, so the refusal must come without a
		// VehicleOperational request.
		operate(vehicles(6), "ABC-1001", "9999");
		toast(R.string.KDY_psw_error);
		assertFalse(server.requests().contains("VehicleOperational"));
	}

	@Test
	public void allLocationsMonitorButtonLeadsToLiveMonitoring() throws Exception {
		main = signIn("fleet", "fleet123");
		menu(main, 0);
		AllLocation all = next(main, AllLocation.class);
		shadowOf(Looper.getMainLooper()).idle();
		all.findViewById(R.id.monitorButton).performClick();
		VehicleList list = next(all, VehicleList.class);
		tap(list, "ABC-1002");
		next(list, MonitorLocation.class);
		// Tapping a row stores both the chosen vehicle and its location in glob; 8800002 is the
		// system number of ABC-1002.
		assertEquals("ABC-1002", glob.curVehicle.getVehNoF());
		assertEquals("8800002", glob.curVLocation.getSystemNo());
	}

	@Test
	public void geofenceMenuFetchesTheFenceOrShowsTheRefusal() throws Exception {
		VehicleList list = vehicles(4);
		tap(list, "ABC-1002");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该车辆未设置电子围栏".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(list).getNextStartedActivity());
		tap(list, "ABC-1001");
		next(list, Geofence.class);
		assertEquals(500, glob.geofence.getRadius());
		assertEquals(121.5645, glob.geofence.getLongitude(), 1e-9);
	}
}
