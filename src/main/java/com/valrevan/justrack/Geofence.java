/*
 * Lets the user place a circular geofence on a map for the current vehicle, keeping its centre and
 * radius in glob.geofence. The circle is drawn at the stored centre, and each camera change makes
 * the map centre the new geofence centre and redraws it, so panning moves the fence. Upload runs
 * AddGeofence off the main thread to send system number, coordinates and radius, and
 * Geofencehandler dismisses the dialog and shows the outcome. The settings button opens
 * SetGeofenceSize and closes this screen.
 */
package com.valrevan.justrack;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valrevan.entity.SResponse;
import com.valrevan.util.SProtocol;
import com.valrevan.util.ValreVanClient;
import com.valrevan.widgets.CustomProgressDialog;

public class Geofence extends FragmentActivity {
	private ImageButton backbtn, layerbtn, geofencesize, carlocationbtn;
	private Button upload;
	private SupportMapFragment mapfregment;
	private GoogleMap mMap;
	private TextView title;
	private SWApplication glob;
	private BitmapDescriptor geofencebit,carlocationbit;
	/**
	 * True while the normal map type is shown; the layer button flips it together with the map
	 * type.
	 */
	private Boolean mapmode = true;
	private Marker geofencemarker,carmarker;
	/**
	 * Kept so PaintCircle can remove the previous circle and leave only one on the map.
	 */
	private Circle circle;
	private Intent intent = new Intent();
	/**
	 * Zoom level for the first view. A larger radius gives a lower zoom so the circle fits. For
	 * example, radius 500 gives zoom 15, and any radius under 200 gives the closest, 17.
	 */
	private int camera=13;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geofence);

		glob = ((SWApplication) getApplicationContext());

		title = (TextView) findViewById(R.id.geofence_titleText);
		title.setText(glob.geofence.getRadius() + " "
				+ getResources().getString(R.string.geofence_tip1));
		mapfregment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.gefence_googlemap);
		mMap = mapfregment.getMap();
		geofencebit = BitmapDescriptorFactory
				.fromResource(R.drawable.geofence_carlocation1);
		progressDialog = new CustomProgressDialog(this);

		backbtn = (ImageButton) findViewById(R.id.geofence_back);
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Bands are checked from largest down, so a radius lands in the first one it meets: 1300
		// gives 13, 800 gives 14, 250 gives 16.
		if (glob.geofence.getRadius() >=1300)
			camera = 13;
		else if (glob.geofence.getRadius() >=600)
			camera = 14;
		else if (glob.geofence.getRadius() >=400)
			camera = 15;
		else if (glob.geofence.getRadius() >=200)
			camera = 16;
		else
			camera = 17;

		layerbtn = (ImageButton) findViewById(R.id.geofence_layerButton);
		layerbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mapmode) {
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					mapmode = false;
				} else {
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					mapmode = true;
				}
			}
		});

		geofencesize = (ImageButton) findViewById(R.id.geofence_setting);
		geofencesize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.setClass(Geofence.this, SetGeofenceSize.class);
				startActivity(intent);
				// Finishing here means the size screen is not stacked above this one.
				finish();
			}
		});

		upload = (Button) findViewById(R.id.geofence_upload);
		upload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.setMessage(getResources().getString(R.string.geofence_add));
				progressDialog.show();
				new AddGeofence().start();
			}
		});

		carlocationbtn = (ImageButton) findViewById(R.id.carlocationbutton);
		carlocationbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The centre is stored before moving; newLatLng keeps the current zoom.
				glob.geofence.setLongitude(glob.curVLocation.getLongitude());
				glob.geofence.setLatitude(glob.curVLocation.getLatitude());
				mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(glob.curVLocation.getLatitude(),glob.curVLocation.getLongitude())));
			}
		});

		// Drawn explicitly because the camera listener is attached only after the first camera
		// move.
		PaintCircle(glob.geofence.getLatitude(), glob.geofence.getLongitude());
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(glob.geofence.getLatitude(),glob.geofence.getLongitude()), camera));
		mMap.setOnCameraChangeListener(new OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {
				// Whatever point sits at the map centre becomes the fence centre that upload will
				// send.
				glob.geofence.setLongitude(position.target.longitude);
				glob.geofence.setLatitude(position.target.latitude);
				PaintCircle(position.target.latitude, position.target.longitude);
			}
		});

	}

	/**
	 * Draws a new circle using the radius from glob.geofence in metres; the centre marker is
	 * created on the first call and only moved after that.
	 */
	public void PaintCircle(Double Latitude, Double Longitude) {
		if (circle != null)
			circle.remove();
		LatLng center = new LatLng(Latitude, Longitude);
		circle = mMap.addCircle(new CircleOptions().fillColor(0x7feb3900)
				.center(center).strokeWidth(5.0f).strokeColor(0xaaff0000)
				.radius(glob.geofence.getRadius()));
		if (geofencemarker == null)
			geofencemarker = mMap.addMarker(new MarkerOptions().position(center)
					.icon(geofencebit).anchor(0.5f, 0.5f));
		else
			geofencemarker.setPosition(center);
	}

	class AddGeofence extends Thread {

		@Override
		public void run() {
			Bundle data = new Bundle();
			// The position goes as "longitude,latitude", for example longitude 116.4 and latitude
			// 39.9 give "116.4,39.9"; the radius is turned into a string by concatenation.
			SResponse SResult = ValreVanClient.AddFenceInfo(glob.curVehicle.getSystemNo(), glob.geofence.getLongitude() + "," + glob.geofence.getLatitude(), glob.geofence.getRadius() + "");
			if (SResult.getCode() == 0) {
				data.putString("result", (String) SResult.getResult());
				Message m = new Message();
				m.setData(data);
				m.what = 0;
				Geofencehandler.sendMessage(m);
			} else {
				// On failure, SProtocol turns the code and server message into readable text.
				data.putString("result", SProtocol.getFailMessage(SResult.getCode(),SResult.getMessage()));
				Message m = new Message();
				m.setData(data);
				m.what = 1;

				Geofencehandler.sendMessage(m);
			}
		}
	}

	/**
	 * Runs on the main thread; the dialog is dismissed whatever the outcome, and the Feedback
	 * success and fail strings are reused for the toasts.
	 */
	private Handler Geofencehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(
						Geofence.this,
						getResources().getString(
								R.string.Feedback_success),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(Geofence.this,
						getResources().getString(R.string.Feedback_fail),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
}
