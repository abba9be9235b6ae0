/*
 * Tests the map screens reached from menu entry 0. AllLocation shows one marker per vehicle and an
 * info window, Dizhijiexi shows a vehicle's details and address, and MonitorLocation follows one
 * vehicle, draws its trail and fills a popup panel. Vehicle movement is faked by editing the
 * server's location data with move. Time is driven by idling the main looper, while settle and
 * waitFor let background replies arrive. Marker icons are found as id-less ImageViews in the map
 * fragment's view tree, and the map's marker and polyline lists are read through its private
 * fields.
 */
package com.valrevan.justrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.valrevan.entity.Location;
import com.valrevan.util.ValreVanClient;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MapsTest extends AppTest {
	/**
	 * The address shown for ABC-1001 (system number 8800001) at its starting position. Several
	 * tests wait for this text because the address arrives after the rest of the screen.
	 */
	static final String TAIPEI101 = "台北市信义区市府路45号（台北101）";

	@Test
	public void menu0ShowsVehiclesAndTheInfoWindowWalksThemToDetails() throws Exception {
		final AllLocation a = allLocation().get();
		List<ImageView> cars = markers(a, R.id.alllocation_googlemap);
		assertEquals(5, cars.size());
		assertEquals(R.drawable.alllocation_carlocation, icon(cars.get(0)));
		assertEquals(R.drawable.alllocation_greencar1, icon(cars.get(1)));
		assertEquals(R.drawable.alllocation_blackcar, icon(cars.get(4)));

		cars.get(0).performClick();
		window(a, "ABC-1001", TAIPEI101);
		// From ABC-1001 the left arrow selects ABC-2002, and the right arrow from there returns to
		// ABC-1001. The arrows also update glob.curVehicle.
		a.findViewById(R.id.alllocation_nextcarleft).performClick();
		window(a, "ABC-2002", "桃园市大园区航站南路9号（桃园机场）");
		assertEquals("ABC-2002", glob.curVehicle.getVehNoF());
		assertEquals(R.drawable.alllocation_greencar1, icon(cars.get(0)));
		// An offline vehicle shows "Offline" and hides the state field.
		assertEquals("Offline", text(a, R.id.inforwindow_static));
		assertEquals(View.GONE, a.findViewById(R.id.inforwindow_state).getVisibility());
		a.findViewById(R.id.alllocation_nextcarright).performClick();
		window(a, "ABC-1001", TAIPEI101);
		// The layer button switches the map to the satellite type.
		a.findViewById(R.id.layerButton).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(a, R.id.alllocation_googlemap).getMapType());

		cars.get(1).performClick();
		window(a, "ABC-1002", "台北市中正区北平西路3号（台北车站）");
		assertEquals(R.drawable.alllocation_blackcar, icon(cars.get(4)));
		// For a moving vehicle the window shows speed written as "62km/h" with no space, the
		// heading name that getOrientation gives, and the ACC flag including its leading comma.
		assertEquals("Moving", text(a, R.id.inforwindow_static));
		assertEquals("62km/h", text(a, R.id.inforwindow_state));
		assertEquals("South", text(a, R.id.inforwindow_angle));
		assertEquals(",ACC:On", text(a, R.id.inforwindow_acc));
		// The monitor button starts VehicleList. A click on the info window's content, two levels
		// above the vehicle-number view, then opens Dizhijiexi.
		a.findViewById(R.id.monitorButton).performClick();
		assertEquals(VehicleList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		((View) a.findViewById(R.id.inforwindow_vehnof).getParent().getParent()).performClick();
		next(a, Dizhijiexi.class);
	}

	@Test
	public void detailsShowTheVehicleAndAddressAndTapFetchesTheLatestLocation() throws Exception {
		// The first fields come from glob.curVehicle and glob.curVLocation, while the address is
		// filled in later, so the test waits for it.
		final Dizhijiexi d = details();
		assertEquals("ABC-1001", text(d, R.id.dzjx_carnumber));
		assertEquals("8800001", text(d, R.id.dzjx_systemno));
		assertEquals("0912000001", text(d, R.id.dzjx_PhoneNumber));
		assertEquals(glob.curVLocation.getTime(), text(d, R.id.dzjx_locationtime));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TAIPEI101.equals(text(d, R.id.dzjx_carlocation));
			}
		});
		d.findViewById(R.id.dzjx_GJHFbtn).performClick();
		assertEquals(SelectDate.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		d.findViewById(R.id.dzjx_monitorButton).performClick();
		assertEquals(VehicleList.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		JSONArray fleet = server.data().getJSONArray("motorcades").getJSONObject(0).getJSONArray("Vehicles");
		// After this removal, the location request fails and the server's error text becomes the
		// toast.
		fleet.remove("8800001"); // the server refuses the location, then gives it again
		d.findViewById(R.id.dzjx_firstpart).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "无此车辆: 8800001".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The loading dialog is closed on failure too, so the screen is not left blocked.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		fleet.add("8800001");
		// Once the vehicle is back and moved, the tap opens MonitorLocation, and the new latitude
		// 25.0400 replaces the stored location.
		move(25.0400);
		d.findViewById(R.id.dzjx_firstpart).performClick();
		next(d, MonitorLocation.class);
		assertEquals(25.0400, glob.curVLocation.getLatitude(), 1e-9);
	}

	@Test
	public void monitoringPlacesTheCarDrawsTheTrailAndFillsThePanel() throws Exception {
		Dizhijiexi d = details();
		d.findViewById(R.id.dzjx_firstpart).performClick();
		MonitorLocation m = next(d, MonitorLocation.class);
		// One second of looper time lets the first fetch run. The camera then settles at zoom 16
		// on the car, which shows the greencar1 icon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final GoogleMap map = map(m, R.id.monitor_map);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getCameraPosition().zoom == 16f;
			}
		});
		assertEquals(R.drawable.alllocation_greencar1, icon(markers(m, R.id.monitor_map).get(0)));

		// After moving the car to 25.0400 and 10 s of looper time, the next poll adds a second
		// polyline. It runs from the old latitude 25.0336 to 25.0400, is drawn in red, and the
		// camera follows the car.
		move(25.0400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		final List<Polyline> lines = polylines(map);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lines.size() == 2;
			}
		});
		assertEquals(25.0400, map.getCameraPosition().target.latitude, 1e-9);
		List<LatLng> seg = lines.get(1).getPoints();
		assertEquals(25.0336, seg.get(0).latitude, 1e-9);
		assertEquals(25.0400, seg.get(1).latitude, 1e-9);
		assertEquals(Color.RED, lines.get(1).getColor());
		// The info panel is the application's latest PopupWindow, and its address is filled in
		// after the rest of its fields.
		final View panel = shadowOf(glob).getLatestPopupWindow().getContentView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TAIPEI101.equals(text(panel, R.id.carinfo_carlocation));
			}
		});
		assertEquals("ABC-1001", text(panel, R.id.carinfo_vefo));
		// The panel writes speed with a space, "45 km/h", unlike the "62km/h" in AllLocation's
		// info window.
		assertEquals("45 km/h", text(panel, R.id.carinfo_states));
		assertEquals("East", text(panel, R.id.carinfo_direction));
		assertEquals("0912000001", text(panel, R.id.carinfo_simid));
		assertEquals(glob.curVLocation.getTime(), text(panel, R.id.carinfo_time));
		m.findViewById(R.id.monitor_layerButton).performClick();
		// The layer button opens a popup whose weixinmode_button selects the satellite type.
		shadowOf(glob).getLatestPopupWindow().getContentView().findViewById(R.id.weixinmode_button).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
	}

	@Test
	public void onlineDirectionAndElapsedTimeRules() throws Exception {
		// The activities are only built, not set up, because isonline, getOrientation and GetTime
		// are called as plain methods.
		AllLocation a = Robolectric.buildActivity(AllLocation.class).get();
		MonitorLocation m = Robolectric.buildActivity(MonitorLocation.class).get();
		// The later time comes first. AllLocation accepts 25 minutes (10:15 to 10:40) and 15
		// minutes across the hour but rejects 30. MonitorLocation accepts 29 and 4 minutes but
		// rejects 60.
		assertTrue(a.isonline(at(10, 40), at(10, 15)));
		assertFalse(a.isonline(at(10, 45), at(10, 15)));
		assertTrue(a.isonline(at(11, 5), at(10, 50)));
		assertTrue(m.isonline(at(10, 40), at(10, 11)));
		assertTrue(m.isonline(at(11, 2), at(10, 58)));
		assertFalse(m.isonline(at(10, 40), at(9, 40)));
		// Both screens share this mapping: 0 gives North, 100 gives East-southeast and 350 gives
		// North-northwest, while 360 yields an empty string rather than North.
		int[] deg = {0, 30, 45, 100, 180, 200, 270, 350, 360};
		String[] dir = {"North", "North-northeast", "Northeast", "East-southeast", "South",
				"South-southwest", "West", "North-northwest", ""};
		for (int i = 0; i < deg.length; i++) {
			assertEquals(dir[i], a.getOrientation(deg[i]));
			assertEquals(dir[i], m.getOrientation(deg[i]));
		}
		// Both date patterns are parsed. 125 minutes is split into "2 h 5 min", while 15 minutes
		// is shown in minutes alone.
		assertEquals("2 h 5 min", a.GetTime(ago(125, "yyyy-MM-dd HH:mm:ss")));
		assertEquals("15 min", a.GetTime(ago(15, "MM/dd/yyyy HH:mm:ss")));
		assertEquals("2 h 5 min", m.GetTime(ago(125, "yyyy-MM-dd HH:mm:ss")));
	}

	@Test
	public void withoutAPositionForTheFirstVehicleTheMapPollsLocatesAndTheArrowsPickAVehicle() throws Exception {
		server.data().getJSONArray("locations").remove(0); // ABC-1001 has sent no position yet
		// Granting the permission and simulating a GPS fix at 25.0, 121.5 gives the screen a
		// position for the user.
		shadowOf(glob).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.0);
		here.setLongitude(121.5);
		shadowOf((LocationManager) glob.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		final AllLocation a = allLocation().get();
		final GoogleMap map = map(a, R.id.alllocation_googlemap);
		// The markers are read from the map's private list. With ABC-1001's location removed, the
		// first marker belongs to ABC-1002.
		List<Marker> cars = ReflectionHelpers.getField(map, "markers");
		final Marker abc1002 = cars.get(0);
		move(25.0500); // now ABC-1002
		// A 10 s poll carries the new latitude onto that same marker object.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return abc1002.getPosition().latitude == 25.0500;
			}
		});
		// Opening the route panel and pressing lujghbutton centres the camera on the GPS fix at
		// latitude 25.0. With no vehicle chosen yet, the right arrow then selects ABC-1003.
		a.findViewById(R.id.alllocation_routeplane).performClick();
		a.findViewById(R.id.lujghbutton).performClick(); // the user's own position
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getCameraPosition().target.latitude == 25.0;
			}
		});
		a.findViewById(R.id.lujghbutton).performClick(); // back to the vehicle: none selected yet
		a.findViewById(R.id.alllocation_nextcarright).performClick();
		window(a, "ABC-1003", "台北市松山区敦化北路340号（松山机场）");
	}

	@Test
	public void pollingRunsOnceEvery10sAcrossPauseKeepsMissingVehiclesAndStopsGpsOnDestroy() throws Exception {
		shadowOf(glob).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityController<AllLocation> c = allLocation();
		LocationManager gps = (LocationManager) glob.getSystemService(Context.LOCATION_SERVICE);
		// Setting up the screen with the permission granted registers exactly one GPS request.
		assertEquals(1, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		server.data().getJSONArray("locations").remove(1); // replies now lack ABC-1002, which has a marker
		int polls = polls();
		// Pausing and resuming must not add a second timer. The polls must also continue even
		// though replies now lack a vehicle that has a marker.
		c.pause().resume(); // well within the 10 s
		// Each round waits for one more poll and then moves the clock 10 s. Traced from the
		// resume, the count reaches polls + 1, + 2, + 3 and finally + 4, and a doubled timer would
		// push it past polls + 4.
		for (int i = 1; i <= 3; i++) {
			final int n = polls + i;
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return polls() >= n;
				}
			});
			settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
		settle();
		assertEquals(polls + 4, polls());
		c.pause().stop().destroy();
		// Destroying the screen removes its GPS request.
		assertTrue(shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void monitoringFetchesOnceEvery10sAcrossPauseAndResume() throws Exception {
		signIn("fleet", "fleet123");
		// MonitorLocation is built directly here, so the current vehicle and its location are
		// first set by hand from the sign-in data and a client call.
		glob.curVehicle = glob.vehicleListData.get(0).get(0);
		glob.curVLocation = ((List<Location>) ValreVanClient.getVehicleLocation("8800001", "1").getResult()).get(0);
		int polls = polls();
		ActivityController<MonitorLocation> c = Robolectric.buildActivity(MonitorLocation.class).setup();
		// Trace of the expected polls. The first fetch runs 100 ms after setup, the resume brings
		// another 100 ms later, and the regular poll fires 10 s after that, giving polls + 3. A
		// timer left over from before the pause would add more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
		c.pause().resume(); // fetches again 100 ms later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		settle();
		assertEquals(polls + 3, polls());
	}

	/** Signs in as "fleet" and opens menu 0, waiting for the vehicle markers and the first what=3. */
	private ActivityController<AllLocation> allLocation() throws Exception {
		final Main main = signIn("fleet", "fleet123");
		menu(main, 0);
		// The activity start is not immediate, so the test polls for the started intent and builds
		// AllLocation from it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		final ActivityController<AllLocation> c = Robolectric.buildActivity(AllLocation.class, shadowOf(main).getNextStartedActivity()).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !markers(c.get(), R.id.alllocation_googlemap).isEmpty();
			}
		});
		settle();
		return c;
	}

	/** How many location polls the server has had. */
	private int polls() {
		return Collections.frequency(server.requests(), "GetVehicleLocation");
	}

	/** Runs the main looper for a while without moving its clock, so worker threads finish. */
	private void settle() throws Exception {
		// Fifteen rounds of 20 ms give worker threads about 300 ms of real time, and each round
		// runs whatever they posted. No timed poll fires, because the clock does not move.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** AllLocation's first vehicle, its info window tapped. */
	private Dizhijiexi details() throws Exception {
		AllLocation a = allLocation().get();
		markers(a, R.id.alllocation_googlemap).get(0).performClick();
		((View) a.findViewById(R.id.inforwindow_vehnof).getParent().getParent()).performClick();
		return next(a, Dizhijiexi.class);
	}

	/** Waits until the info window shows this vehicle with this address. */
	private void window(final Activity a, final String vehicle, final String address) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The null check covers the time before the info window has been inflated.
				return a.findViewById(R.id.inforwindow_vehnof) != null && vehicle.equals(text(a, R.id.inforwindow_vehnof))
						&& address.equals(text(a, R.id.inforwindow_carlocation));
			}
		});
	}

	/** Moves vehicle 8800001 on the server. */
	private void move(double latitude) {
		JSONObject l = server.data().getJSONArray("locations").getJSONObject(0);
		l.put("Latitude", latitude);
		l.put("JPLatitude", latitude);
	}

	private static GoogleMap map(FragmentActivity a, int id) {
		// The fragment with that id must be a SupportMapFragment, or the cast throws.
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(id)).getMap();
	}

	@SuppressWarnings("unchecked")
	private static List<Polyline> polylines(GoogleMap map) throws Exception {
		Field f = GoogleMap.class.getDeclaredField("polylines");
		f.setAccessible(true);
		return (List<Polyline>) f.get(map);
	}

	/** The marker icons on the map, in the order the markers were added. */
	private static List<ImageView> markers(FragmentActivity a, int id) {
		List<ImageView> out = new ArrayList<ImageView>();
		collect(a.getSupportFragmentManager().findFragmentById(id).getView(), out);
		return out;
	}

	private static void collect(View v, List<ImageView> out) {
		// Only ImageViews with no id count as marker icons. The walk is depth-first, so the list
		// order follows child order.
		if (v instanceof ImageView && v.getId() == View.NO_ID) {
			out.add((ImageView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static int icon(ImageView v) {
		// Gives the resource id that the drawable was created from.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static String text(Object in, int id) {
		// Accepts an Activity or any View, such as a popup's content view.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static Calendar at(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Calendar months start at zero, so 4 is May. Calls differ only in hour and minute.
		c.set(2024, 4, 10, hour, minute);
		return c;
	}

	private static String ago(int minutes, String pattern) {
		// The extra second keeps the elapsed time just over the given minutes, so that 125 reads
		// as "2 h 5 min".
		return new SimpleDateFormat(pattern).format(System.currentTimeMillis() - minutes * 60000L - 1000);
	}
}
