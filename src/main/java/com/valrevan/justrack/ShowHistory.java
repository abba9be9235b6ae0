/*
 * Needs glob.histories to hold at least one point, which SelectDate checks before opening this
 * screen. The seek bar's range equals the point indices, so its progress is the index that
 * showPoint draws. The step runnable drives playback by raising the progress once a second on the
 * UI handler, and setPlaying starts and stops that loop.
 */
package com.valrevan.justrack;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.valrevan.entity.History;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays back glob.histories: the track as a line, the car at the seek bar's point with its time
 * and speed; play moves the seek bar one point a second until the end or pause.
 */
public class ShowHistory extends FragmentActivity {
	private SWApplication glob;
	private GoogleMap mMap;
	private SeekBar seekBar;
	private TextView timeandangle;
	private ImageButton playandpause;
	Polyline trackline;
	Marker carmarker;
	/**
	 * Tracks whether step is scheduled; setPlaying keeps this flag, the schedule and the button
	 * icon in line.
	 */
	private boolean playing = false;
	private Handler handler = new Handler();
	private Runnable step = new Runnable() {
		public void run() {
			// At the last point it stops instead of posting again, and restores the play icon.
			if (seekBar.getProgress() >= seekBar.getMax()) {
				setPlaying(false);
				return;
			}
			// setProgress fires onProgressChanged, so the marker moves by the same path as a drag.
			seekBar.setProgress(seekBar.getProgress() + 1);
			handler.postDelayed(step, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showhistory);
		glob = (SWApplication) getApplicationContext();
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.showhistory_googlemap)).getMap();
		timeandangle = (TextView) findViewById(R.id.showhistory_timeandangle);

		List<LatLng> points = new ArrayList<LatLng>();
		for (History h : glob.histories) {
			points.add(new LatLng(h.getLatitude(), h.getLongitude()));
		}
		trackline = mMap.addPolyline(new PolylineOptions().addAll(points).width(6).color(0xff1565c0));
		// The marker starts at the first point; this points.get(0) is why an empty track must
		// never reach this screen.
		carmarker = mMap.addMarker(new MarkerOptions().position(points.get(0)).anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.showhistory_currentmarker)));
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), 14));

		seekBar = (SeekBar) findViewById(R.id.showhistory_seekbar);
		// A range of 0 to size-1 matches the list indices: 61 points give a maximum of 60, so
		// playing from the start reaches the end after 60 seconds.
		seekBar.setMax(points.size() - 1);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Called both for the user's drags and for step's setProgress.
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				showPoint(progress);
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		// The listener was attached after setMax and the progress is still 0, so the first point
		// is drawn directly here.
		showPoint(0);

		playandpause = (ImageButton) findViewById(R.id.showhistory_playandpause);
		playandpause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pressing play at the last point rewinds to the start first; otherwise step would
				// stop at once.
				if (!playing && seekBar.getProgress() >= seekBar.getMax()) {
					seekBar.setProgress(0);
				}
				setPlaying(!playing);
			}
		});
		findViewById(R.id.showhistory_backRe).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showPoint(int i) {
		History h = glob.histories.get(i);
		LatLng point = new LatLng(h.getLatitude(), h.getLongitude());
		carmarker.setPosition(point);
		// Moves the camera without animation and keeps the current zoom, centring the car.
		mMap.moveCamera(CameraUpdateFactory.newLatLng(point));
		timeandangle.setText(h.getTime() + "   " + h.getVelocity() + " km/h");
	}

	private void setPlaying(boolean play) {
		playing = play;
		// Removing first means that toggling twice never leaves two chains of step running.
		handler.removeCallbacks(step);
		if (play) {
			handler.postDelayed(step, 1000);
		}
		playandpause.setImageResource(play ? R.drawable.showhistory_pause : R.drawable.showhistory_playandpause);
	}

	@Override
	protected void onDestroy() {
		// Stops step so it does not touch views after the screen is gone.
		handler.removeCallbacks(step);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return true;
	}
}
