/*
 * Robolectric tests of the Geofence screen and its size picker. open signs in, then sets
 * glob.curVehicle, glob.curVLocation and glob.geofence for one vehicle before building Geofence,
 * which reads those globals; other helpers read the map and the private circle field. The tests
 * cover drawing the stored fence, moving it to the car and uploading it, picking a preset size on
 * SetGeofenceSize, snapping the custom scroll picker to a row, cancelling the picker timer on
 * destroy, and the zoom chosen for each radius.
 */
package com.valrevan.justrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.valrevan.entity.Location;
import com.valrevan.entity.Vehicle;
import com.valrevan.util.ValreVanClient;
import com.valrevan.widgets.Myscrollview;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class GeofenceTest extends AppTest {

	/** Signs in and opens Geofence for the vehicle the way VehicleList's menu-4 branch does. */
	@SuppressWarnings("unchecked")
	private Geofence open(String systemNo) throws Exception {
		signIn("fleet", "fleet123");
		// If nothing matches, the globals keep their earlier values; when several match, the last
		// one wins.
		for (List<Vehicle> group : glob.vehicleListData)
			for (Vehicle v : group)
				if (v.getSystemNo().equals(systemNo))
					glob.curVehicle = v;
		// The location list is cast to Location elements, and the matching vehicle's location
		// becomes the current one.
		for (Location l : (List<Location>) ValreVanClient.getVehicleLocation("", "1").getResult())
			if (l.getSystemNo().equals(systemNo))
				glob.curVLocation = l;
		glob.geofence = fence(systemNo);
		return Robolectric.buildActivity(Geofence.class).setup().get();
	}

	private static com.valrevan.entity.Geofence fence(String systemNo) {
		return (com.valrevan.entity.Geofence) ValreVanClient.GetFenceInfo(systemNo).getResult();
	}

	private static GoogleMap map(Geofence g) {
		// Finds the map fragment by its id in the activity's fragment manager.
		return ((SupportMapFragment) g.getSupportFragmentManager().findFragmentById(R.id.gefence_googlemap)).getMap();
	}

	private static void assertCircle(Geofence g, double radius, double lat, double lng) {
		Circle c = ReflectionHelpers.getField(g, "circle");
		// The radius must match exactly; the center is compared within 1e-9 degrees.
		assertEquals(radius, c.getRadius(), 0);
		assertEquals(lat, c.getCenter().latitude, 1e-9);
		assertEquals(lng, c.getCenter().longitude, 1e-9);
	}

	@Test
	public void showsTheFenceMovesItToTheCarAndUploadsIt() throws Exception {
		Geofence g = open("8800001");
		assertEquals("500 " + g.getString(R.string.geofence_tip1), ((TextView) g.findViewById(R.id.geofence_titleText)).getText().toString());
		assertCircle(g, 500, 25.0340, 121.5645);
		assertEquals(15f, map(g).getCameraPosition().zoom, 0);
		g.findViewById(R.id.carlocationbutton).performClick();
		// The car-location button moves the center to the car's location and keeps the 500 m
		// radius.
		assertCircle(g, 500, 25.0336, 121.5651);
		g.findViewById(R.id.geofence_upload).performClick();
		final String ok = g.getString(R.string.Feedback_success);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ok.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The server stores CenterPoint as "longitude,latitude".
		assertEquals("121.5651,25.0336", server.data().getJSONObject("fences").getJSONObject("8800001").getString("CenterPoint"));
		// Reading the fence back through GetFenceInfo shows that radius and center round-trip.
		com.valrevan.entity.Geofence stored = fence("8800001");
		assertEquals(500, stored.getRadius());
		assertEquals(25.0336, stored.getLatitude(), 1e-9);
		assertEquals(121.5651, stored.getLongitude(), 1e-9);
	}

	@Test
	public void sizeScreenSets500AndReopensTheMap() throws Exception {
		Geofence g = open("8800004");
		assertCircle(g, 1000, 25.0797, 121.2320);
		g.findViewById(R.id.geofence_setting).performClick();
		SetGeofenceSize s = next(g, SetGeofenceSize.class);
		// Opening the size screen finishes Geofence. OK then starts a new Geofence, which takes
		// the radius from glob.geofence.
		assertTrue(g.isFinishing());
		s.findViewById(R.id.setgeofencesize_500).performClick();
		s.findViewById(R.id.setgeofencesize_ok).performClick();
		Geofence back = next(s, Geofence.class);
		assertCircle(back, 500, 25.0797, 121.2320);
		assertTrue(((TextView) back.findViewById(R.id.geofence_titleText)).getText().toString().startsWith("500 "));
	}

	@Test
	public void customPickerOkAppliesTheSizeUnderTheMiddleRow() throws Exception {
		Geofence g = open("8800001");
		g.findViewById(R.id.geofence_setting).performClick();
		SetGeofenceSize s = next(g, SetGeofenceSize.class);
		s.findViewById(R.id.setgeofencesize_custom).performClick();
		PopupWindow pop = shadowOf(glob).getLatestPopupWindow();
		final Myscrollview picker = (Myscrollview) pop.getContentView().findViewById(R.id.setGEOpop_scrollview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picker.getHeight() > 0;
			}
		});
		// Scrolls to 760 and then sets up as a finger lift would. The picker's timer snaps the
		// view, and scrolloto clears up.
		picker.scrollTo(0, 760);
		picker.up = true; // the finger lifts: the picker snaps to the nearest row
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !picker.up;
			}
		});
		// 760 is expected to snap to the row boundary at 800.
		assertEquals(800, picker.getScrollY());
		LinearLayout rows = (LinearLayout) pop.getContentView().findViewById(R.id.addGEOsize_linear);
		// The middle line is the scroll offset plus half the view height; the row containing it is
		// the selected value, "900" here.
		int middle = picker.getScrollY() + picker.getHeight() / 2;
		TextView under = null;
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i).getTop() <= middle && middle < rows.getChildAt(i).getBottom())
				under = (TextView) rows.getChildAt(i);
		assertEquals("900", under.getText().toString());
		pop.getContentView().findViewById(R.id.selectgeofencessize_ok).performClick();
		// OK applies the middle row's value to glob.geofence and closes the popup.
		assertEquals(900, glob.geofence.getRadius());
		assertTrue(!pop.isShowing());
	}

	@Test
	public void leavingTheSizeScreenStopsThePickerTimer() {
		ActivityController<SetGeofenceSize> c = Robolectric.buildActivity(SetGeofenceSize.class).setup();
		c.get().findViewById(R.id.setgeofencesize_custom).performClick();
		// After destroy, a cancelled Timer throws IllegalStateException on schedule, so catching
		// it is the pass, and a successful schedule fails the test.
		c.pause().stop().destroy();
		Timer timer = ReflectionHelpers.getField(c.get(), "mytimer");
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the picker's timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void zoomFollowsTheRadius() {
		// Radius and expected zoom at each boundary: 1300 gives 13, 1299 down to 600 give 14, 599
		// to 400 give 15, 399 to 200 give 16, and below 200 gives 17.
		int[][] radiusZoom = {{1300, 13}, {1299, 14}, {600, 14}, {599, 15}, {400, 15}, {399, 16}, {200, 16}, {199, 17}, {100, 17}, {99, 17}};
		for (int[] rz : radiusZoom) {
			// A fresh fence entity with only the radius set; Geofence is built here without
			// signing in.
			glob.geofence = new com.valrevan.entity.Geofence();
			glob.geofence.setRadius(rz[0]);
			Geofence g = Robolectric.buildActivity(Geofence.class).setup().get();
			assertEquals("radius " + rz[0], rz[1], map(g).getCameraPosition().zoom, 0);
		}
	}
}
