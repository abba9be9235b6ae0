package com.valrevan.justrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapsTest extends AppTest {
	static final String TAIPEI101 = "台北市信义区市府路45号（台北101）";

	@Test
	public void menu0ShowsVehiclesAndTheInfoWindowWalksThemToDetails() throws Exception {
		final AllLocation a = allLocation();
		List<ImageView> cars = markers(a, R.id.alllocation_googlemap);
		assertEquals(5, cars.size());
		assertEquals(R.drawable.alllocation_carlocation, icon(cars.get(0)));
		assertEquals(R.drawable.alllocation_greencar1, icon(cars.get(1)));
		assertEquals(R.drawable.alllocation_blackcar, icon(cars.get(4)));

		cars.get(0).performClick();
		window(a, "ABC-1001", TAIPEI101);
		a.findViewById(R.id.alllocation_nextcarleft).performClick();
		window(a, "ABC-2002", "桃园市大园区航站南路9号（桃园机场）");
		assertEquals("ABC-2002", glob.curVehicle.getVehNoF());
		assertEquals(R.drawable.alllocation_greencar1, icon(cars.get(0)));
		assertEquals("Offline", text(a, R.id.inforwindow_static));
		assertEquals(View.GONE, a.findViewById(R.id.inforwindow_state).getVisibility());
		a.findViewById(R.id.alllocation_nextcarright).performClick();
		window(a, "ABC-1001", TAIPEI101);
		a.findViewById(R.id.layerButton).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(a, R.id.alllocation_googlemap).getMapType());

		cars.get(1).performClick();
		window(a, "ABC-1002", "台北市中正区北平西路3号（台北车站）");
		assertEquals(R.drawable.alllocation_blackcar, icon(cars.get(4)));
		assertEquals("Moving", text(a, R.id.inforwindow_static));
		assertEquals("62km/h", text(a, R.id.inforwindow_state));
		assertEquals("South", text(a, R.id.inforwindow_angle));
		assertEquals(",ACC:On", text(a, R.id.inforwindow_acc));
		a.findViewById(R.id.monitorButton).performClick();
		assertEquals(VehicleList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		((View) a.findViewById(R.id.inforwindow_vehnof).getParent().getParent()).performClick();
		next(a, Dizhijiexi.class);
	}

	@Test
	public void detailsShowTheVehicleAndAddressAndTapFetchesTheLatestLocation() throws Exception {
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final GoogleMap map = map(m, R.id.monitor_map);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getCameraPosition().zoom == 16f;
			}
		});
		assertEquals(R.drawable.alllocation_greencar1, icon(markers(m, R.id.monitor_map).get(0)));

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
		final View panel = shadowOf(glob).getLatestPopupWindow().getContentView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TAIPEI101.equals(text(panel, R.id.carinfo_carlocation));
			}
		});
		assertEquals("ABC-1001", text(panel, R.id.carinfo_vefo));
		assertEquals("45 km/h", text(panel, R.id.carinfo_states));
		assertEquals("East", text(panel, R.id.carinfo_direction));
		assertEquals("0912000001", text(panel, R.id.carinfo_simid));
		assertEquals(glob.curVLocation.getTime(), text(panel, R.id.carinfo_time));
		m.findViewById(R.id.monitor_layerButton).performClick();
		shadowOf(glob).getLatestPopupWindow().getContentView().findViewById(R.id.weixinmode_button).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
	}

	@Test
	public void onlineDirectionAndElapsedTimeRules() throws Exception {
		AllLocation a = Robolectric.buildActivity(AllLocation.class).get();
		MonitorLocation m = Robolectric.buildActivity(MonitorLocation.class).get();
		assertTrue(a.isonline(at(10, 40), at(10, 15)));
		assertFalse(a.isonline(at(10, 45), at(10, 15)));
		assertFalse(a.isonline(at(11, 5), at(10, 50)));
		assertTrue(m.isonline(at(10, 40), at(10, 11)));
		assertFalse(m.isonline(at(10, 40), at(9, 40)));
		int[] deg = {0, 30, 45, 100, 180, 200, 270, 350, 360};
		String[] dir = {"North", "North-northeast", "Northeast", "East-southeast", "South",
				"South-southwest", "West", "North-northwest", ""};
		for (int i = 0; i < deg.length; i++) {
			assertEquals(dir[i], a.getOrientation(deg[i]));
			assertEquals(dir[i], m.getOrientation(deg[i]));
		}
		assertEquals("2 h 5 min", a.GetTime(ago(125, "yyyy-MM-dd HH:mm:ss")));
		assertEquals("15 min", a.GetTime(ago(15, "MM/dd/yyyy HH:mm:ss")));
		assertEquals("2 h 5 min", m.GetTime(ago(125, "yyyy-MM-dd HH:mm:ss")));
	}

	/** Signs in as "fleet" and opens menu 0, waiting for the vehicle markers. */
	private AllLocation allLocation() throws Exception {
		Main main = signIn("fleet", "fleet123");
		menu(main, 0);
		final AllLocation a = next(main, AllLocation.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !markers(a, R.id.alllocation_googlemap).isEmpty();
			}
		});
		return a;
	}

	/** AllLocation's first vehicle, its info window tapped. */
	private Dizhijiexi details() throws Exception {
		AllLocation a = allLocation();
		markers(a, R.id.alllocation_googlemap).get(0).performClick();
		((View) a.findViewById(R.id.inforwindow_vehnof).getParent().getParent()).performClick();
		return next(a, Dizhijiexi.class);
	}

	/** Waits until the info window shows this vehicle with this address. */
	private void window(final Activity a, final String vehicle, final String address) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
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
		if (v instanceof ImageView && v.getId() == View.NO_ID) {
			out.add((ImageView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static Calendar at(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(2024, 4, 10, hour, minute);
		return c;
	}

	private static String ago(int minutes, String pattern) {
		return new SimpleDateFormat(pattern).format(System.currentTimeMillis() - minutes * 60000L - 1000);
	}
}
