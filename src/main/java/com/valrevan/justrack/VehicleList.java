/*
 * Lists every motorcade as an expanded group with its vehicles and a status for each, then acts on
 * the tapped vehicle according to the menu that opened the screen. The adapter reads
 * glob.motorcadeNameArray and glob.vehicleListData by index and looks up each vehicle's position
 * in glob.vehNoLocationMap by plate. Fence queries and oil commands run on worker threads that
 * post to handler. handler then opens the fence screen or confirms the command.
 */
package com.valrevan.justrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevan.entity.Location;
import com.valrevan.entity.SResponse;
import com.valrevan.entity.Vehicle;
import com.valrevan.util.SProtocol;
import com.valrevan.util.ValreVanClient;
import com.valrevan.widgets.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Motorcades with their vehicles. A tap on a vehicle sets glob.curVehicle and glob.curVLocation
 * and goes on by glob.menuIndex: 0 monitor, 1 playback, 4 geofence, 5 fuel report, 6 oil cut,
 * 7 oil restore.
 */
@SuppressLint("HandlerLeak")
public class VehicleList extends Activity {
	private SWApplication glob;
	private ExpandableListView listView;
	private CustomProgressDialog progressDialog = null;
	/**
	 * One Intent is reused for every screen this activity opens; each use sets its target class
	 * first.
	 */
	private Intent intent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehiclelist);
		glob = (SWApplication) getApplicationContext();
		progressDialog = new CustomProgressDialog(this);

		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ExpandableListView) findViewById(R.id.list);
		listView.setAdapter(new VehicleAdapter());
		// Groups are expanded once, on creation; the group count comes from the name array.
		for (int i = 0; i < glob.motorcadeNameArray.length; i++) {
			listView.expandGroup(i);
		}
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Vehicle vehicle = glob.vehicleListData.get(groupPosition).get(childPosition);
				Location location = glob.vehNoLocationMap.get(vehicle.getVehNoF());
				// A vehicle with no known position cannot be selected under any menu, so the
				// screens opened later can rely on curVLocation being set.
				if (location == null) {
					Toast.makeText(VehicleList.this, R.string.Vehicle_no_locaton, Toast.LENGTH_SHORT).show();
					return true;
				}
				glob.curVehicle = vehicle;
				glob.curVLocation = location;
				vehicleSelected();
				return true;
			}
		});
	}

	private void vehicleSelected() {
		// menuIndex was set before this screen opened. Menus 4, 6 and 7 first go through the
		// server or a password prompt; 0 and every other value open a screen at once.
		switch (glob.menuIndex) {
			case 4:
				progressDialog.setMessage(getResources().getString(R.string.geofence_querying));
				progressDialog.show();
				new GetFenceThread().start();
				break;
			case 6:
			case 7:
				askOperationPwd();
				break;
			case 0:
				intent.setClass(VehicleList.this, MonitorLocation.class);
				startActivity(intent);
				break;
			default:
				// 1 (playback) and 5 (fuel report) both choose the time span first
				intent.setClass(VehicleList.this, SelectDate.class);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Oil cut (menu 6) or restore (menu 7) is sent only after the vehicle's operation password.
	 */
	private void askOperationPwd() {
		final EditText pwd = new EditText(this);
		// Masks the typed text as a password.
		pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle(R.string.KDY_please_input).setView(pwd)
				.setPositiveButton(R.string.OK_LABEL, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Compared exactly with the stored value; on a mismatch nothing is sent.
						if (!pwd.getText().toString().equals(glob.curVehicle.getOperationPwd())) {
							Toast.makeText(VehicleList.this, R.string.KDY_psw_error, Toast.LENGTH_SHORT).show();
							return;
						}
						// Menu 6 sends 1 and menu 7 sends 0. The second argument of
						// vehicleOperational is always 1 here.
						new OperateThread(glob.menuIndex == 6 ? 1 : 0).start();
					}
				}).setNegativeButton(R.string.CANCEL_LABEL, null).show();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			String error = msg.getData().getString("msg");
			if (error != null) {
				Toast.makeText(VehicleList.this, error, Toast.LENGTH_SHORT).show();
				return;
			}
			// what 0 comes from GetFenceThread and what 1 from OperateThread.
			switch (msg.what) {
				case 0:
					intent.setClass(VehicleList.this, Geofence.class);
					startActivity(intent);
					break;
				case 1:
					Toast.makeText(VehicleList.this, R.string.operate_successeed, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};


	class GetFenceThread extends Thread {
		public void run() {
			SResponse ret = ValreVanClient.GetFenceInfo(glob.curVehicle.getSystemNo());
			// glob.geofence changes only on success; otherwise the previous fence stays.
			if (ret.getCode() == 0) {
				// Written in full because the plain name Geofence in this file refers to the
				// screen that handler starts.
				glob.geofence = (com.valrevan.entity.Geofence) ret.getResult();
			}
			handler.sendMessage(SProtocol.message(0, ret));
		}
	}

	class OperateThread extends Thread {
		private int value;

		OperateThread(int value) {
			this.value = value;
		}

		public void run() {
			// The command's result goes straight to handler; nothing is stored.
			handler.sendMessage(SProtocol.message(1, ValreVanClient.vehicleOperational(glob.curVehicle.getSystemNo(), 1, value)));
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		// Back finishes; returning true marks every key-down as handled.
		return true;
	}

	/**
	 * Offline when the last position is 30 minutes old or more, static when standing, else online.
	 */
	private int state(Location location) {
		// Returns 0 for offline, 1 for online and 2 for static, which are the indexes into
		// STATE_ICONS and STATE_TEXTS.
		if (location == null) {
			return 0;
		}
		try {
			long age = System.currentTimeMillis()
					- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(location.getTime()).getTime();
			// 30 minutes is 1,800,000 ms. A fix from 10:00:00 read at 10:29:59 is 1,799,000 ms old
			// and still counts; read at 10:30:00 it is offline. A time in the future gives a
			// negative age and also counts.
			if (age >= 30 * 60 * 1000L) {
				return 0;
			}
		} catch (ParseException e) {
			return 0;
		}
		// Only the exact string "0" means standing; "0.0" or null count as moving.
		return "0".equals(location.getVelocity()) ? 2 : 1;
	}

	/**
	 * The order must match state(): offline, online, static.
	 */
	private static final int[] STATE_ICONS = {R.drawable.vechile_offline, R.drawable.vechile_online, R.drawable.vechile_static};
	private static final int[] STATE_TEXTS = {R.string.Vehicle_offline, R.string.Vehicle_online, R.string.Vehicle_static};

	class VehicleAdapter extends BaseExpandableListAdapter {
		public int getGroupCount() {
			return glob.motorcadeNameArray.length;
		}

		public int getChildrenCount(int groupPosition) {
			// Expects one list per name in vehicleListData; with fewer lists this lookup would
			// fail.
			return glob.vehicleListData.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return glob.motorcadeNameArray[groupPosition];
		}

		public Object getChild(int groupPosition, int childPosition) {
			return glob.vehicleListData.get(groupPosition).get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Ids repeat across groups; hasStableIds returning false tells the list not to rely on
			// them.
			return childPosition;
		}

		public boolean hasStableIds() {
			return false;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A recycled view is reused when one is given, so every field is set again on each
			// call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.group_item_layout, parent, false);
			}
			((TextView) convertView.findViewById(R.id.group_name)).setText(glob.motorcadeNameArray[groupPosition]);
			((TextView) convertView.findViewById(R.id.group_count)).setText("(" + getChildrenCount(groupPosition) + ")");
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.child_item_layout, parent, false);
			}
			Vehicle vehicle = glob.vehicleListData.get(groupPosition).get(childPosition);
			// The state is worked out on every bind, so the age check uses the time the row is
			// drawn.
			int state = state(glob.vehNoLocationMap.get(vehicle.getVehNoF()));
			((ImageView) convertView.findViewById(R.id.img)).setImageResource(STATE_ICONS[state]);
			((TextView) convertView.findViewById(R.id.item_name)).setText(vehicle.getVehNoF());
			((TextView) convertView.findViewById(R.id.child_state)).setText(STATE_TEXTS[state]);
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
