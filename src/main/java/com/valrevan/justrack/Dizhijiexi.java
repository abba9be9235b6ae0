/*
 * Shows details of the vehicle held in the shared application object (glob.curVehicle and
 * glob.curVLocation) and resolves its coordinates to a street address in a background task.
 * Tapping the first section refreshes the position: the click shows the progress dialog and starts
 * getcurlocationthread, which posts to DZJXhandler on the main thread. The handler then dismisses
 * the dialog and either checks Google Play services and opens MonitorLocation, or shows the
 * failure text as a toast. The other buttons open SelectDate or VehicleList through one shared
 * Intent, or close the screen.
 */
package com.valrevan.justrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valrevan.entity.Location;
import com.valrevan.entity.SResponse;
import com.valrevan.util.SProtocol;
import com.valrevan.util.ValreVanClient;
import com.valrevan.widgets.CustomProgressDialog;

import java.util.List;

public class Dizhijiexi extends Activity {
	private RelativeLayout firstrelativelayout;
	/**
	 * Application-wide state; curVehicle and curVLocation must already be set before this screen
	 * starts, since onCreate reads them directly.
	 */
	private SWApplication glob;
	private TextView CarNumber, CarLocation, Systemno, PhoneNumber,
			LocationTime, OpenTime, OverDueTime;
	private ImageView CarState;
	private Button GJHFbtn, monitorbtn;
	/**
	 * Reused for every navigation; each click sets its target with setClass just before
	 * startActivity.
	 */
	private Intent intent = new Intent();
	private ImageButton Imagebuttonback;
	/**
	 * Shown by the first-section click and dismissed by DZJXhandler on both outcomes.
	 */
	private CustomProgressDialog progressDialog = null;
	private Button LJGHbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dizhijiexi);

		progressDialog = new CustomProgressDialog(this);

		glob = ((SWApplication) getApplicationContext());
		glob.sp = getSharedPreferences("UserInfo", MODE_PRIVATE);

		CarNumber = (TextView) findViewById(R.id.dzjx_carnumber);
		CarNumber.setText(glob.curVehicle.getVehNoF());

		CarLocation = (TextView) findViewById(R.id.dzjx_carlocation);
		// CarLocation has to be assigned before this runs, because onPostExecute writes into it.
		new GetAddressTask().execute();

		Systemno = (TextView) findViewById(R.id.dzjx_systemno);
		Systemno.setText(glob.curVehicle.getSystemNo());

		PhoneNumber = (TextView) findViewById(R.id.dzjx_PhoneNumber);
		PhoneNumber.setText(glob.curVehicle.getSimID());

		LocationTime = (TextView) findViewById(R.id.dzjx_locationtime);
		LocationTime.setText(glob.curVLocation.getTime());
		OpenTime = (TextView) findViewById(R.id.dzjx_opentime);
		OverDueTime = (TextView) findViewById(R.id.dzjx_overduetime);

		CarState = (ImageView) findViewById(R.id.dzjx_state);

		firstrelativelayout = (RelativeLayout) findViewById(R.id.dzjx_firstpart);
		firstrelativelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.setMessage(getResources().getString(
						R.string.Main_get_location));
				progressDialog.show();
				new getcurlocationthread().start();
			}
		});

		// A plain string comparison: only exactly "0" switches the icon to the static one, so a
		// value such as "0.0" keeps the layout's default.
		if (glob.curVLocation.getVelocity().equals("0"))
			CarState.setBackgroundResource(R.drawable.dzjx_static);

		GJHFbtn = (Button) findViewById(R.id.dzjx_GJHFbtn);

		GJHFbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.setClass(Dizhijiexi.this, SelectDate.class);
				startActivity(intent);

			}
		});

		Imagebuttonback = (ImageButton) findViewById(R.id.dzjx_back);
		Imagebuttonback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		monitorbtn = (Button) findViewById(R.id.dzjx_monitorButton);
		monitorbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.setClass(Dizhijiexi.this, VehicleList.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Returns true only when services report SUCCESS; otherwise it shows the library's error
	 * dialog when one exists and returns false, so the caller stays on this screen.
	 */
	private Boolean IsGooglePlayAvailable() {
		int DeviceCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(Dizhijiexi.this);
		if (DeviceCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(DeviceCode,
					Dizhijiexi.this, 0);
			if (dialog != null) {
				dialog.show();
			}
			return false;
		}
	}

	class GetAddressTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {

			String address = getResources().getString(
					R.string.Location_address_fail);

			Location l = glob.curVLocation;
			SResponse sResponse = ValreVanClient.addressTranslate(
					l.getLongitude(), l.getLatitude());
			// Code 0 carries the address string as the result; any other code is turned into
			// readable text by SProtocol, so the label always receives some message.
			if (sResponse.getCode() == 0)
				address = (String) sResponse.getResult();
			else{
				address = SProtocol.getFailMessage(sResponse.getCode(),sResponse.getMessage());
			}
			return address;
		}

		@Override
		protected void onPostExecute(String address) {
			// The lookup can finish after the user has left, so the label is not touched once the
			// activity is finishing.
			if (Dizhijiexi.this.isFinishing())
				return;
			CarLocation.setText(address);
		}
	}

	/**
	 * Fetches the vehicle's latest location. On success it replaces glob.curVLocation and signals
	 * DZJXhandler to open the map; on failure it signals what=1 with the reason in "msg".
	 */
	public class getcurlocationthread extends Thread {

		@Override
		public void run() {
			Bundle data = new Bundle();
			SResponse sResponse = ValreVanClient.getVehicleLocation(
					glob.curVehicle.getSystemNo(), "1");

			if (sResponse.getCode() == 0) {
				data.putBoolean("ret", true);
				@SuppressWarnings("unchecked")
				List<Location> l = (List<Location>) sResponse.getResult();
				// Replaces the shared location with the first list entry so MonitorLocation sees
				// the fresh position; this screen's own labels are not refreshed.
				glob.curVLocation = l.get(0);
				Message m = new Message();
				m.what = 0;
				// The success message carries no data; the handler only checks what.
				DZJXhandler.sendMessage(m);
			} else {
				data.putBoolean("ret", false);
				data.putString("msg", SProtocol.getFailMessage(sResponse.getCode(),sResponse.getMessage()));
				Message m = new Message();
				m.setData(data);
				m.what = 1;
				DZJXhandler.sendMessage(m);
			}
			super.run();
		}

	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * dialogs and start activities.
	 */
	private Handler DZJXhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();
				if (!IsGooglePlayAvailable())
					return;
				intent.setClass(Dizhijiexi.this, MonitorLocation.class);
				startActivity(intent);
			} else {
				progressDialog.dismiss();
				Toast.makeText(Dizhijiexi.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};

}
