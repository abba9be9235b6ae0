/*
 * Shows the fields of the vehicle stored in glob.curVehicle, which must be set before this screen
 * opens. Each text view is looked up and filled in onCreate; nothing updates afterwards. The
 * numeric color code is turned into a label from a comma-separated string resource.
 */
package com.valrevan.justrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

@SuppressLint("HandlerLeak")
public class CarInfo extends Activity {
	
	private Button InfoButtonBack;
	private TextView VehNoF,SimID,SystemNo,VehicleType,Brand,VehicleColor,OperationPwd,GdLinkTel;
	SWApplication glob;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		this.glob = (SWApplication) this.getApplicationContext();
	    this.glob.sp = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
	    
	    InfoButtonBack = (Button) this.findViewById(R.id.InfoButtonBack);
	    
	    InfoButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CarInfo.this.finish();
			}
		});
	    VehNoF = (TextView) findViewById(R.id.VehNoF);
	    VehNoF.setText(glob.curVehicle.getVehNoF());
	    SimID = (TextView) findViewById(R.id.SimID);
	    SimID.setText(glob.curVehicle.getSimID());
	    SystemNo = (TextView) findViewById(R.id.SystemNo);
	    SystemNo.setText(glob.curVehicle.getSystemNo());
	    VehicleType = (TextView) findViewById(R.id.VehicleType);
	    VehicleType.setText(glob.curVehicle.getVehicleType());
	    Brand = (TextView) findViewById(R.id.Brand);
	    Brand.setText(glob.curVehicle.getBrand());
	    VehicleColor = (TextView) findViewById(R.id.VehicleColor);
		// The resource is split on commas into labels; the vehicle's color code plus one picks the
		// label, so code 0 shows colors[1] and code 2 shows colors[3].
		String[] colors = CarInfo.this.getResources().getString(R.string.CarInfo_colors).split(",");
		// The color code must parse as an integer, or parseInt throws NumberFormatException and
		// onCreate fails.
		int colorsindex = Integer.parseInt(glob.curVehicle.getVehicleColor())+1;
	    VehicleColor.setText(colors[colorsindex]);
	    OperationPwd = (TextView) findViewById(R.id.OperationPwd);
	    OperationPwd.setText(glob.curVehicle.getOperationPwd());
	    GdLinkTel = (TextView) findViewById(R.id.GdLinkTel);
	    GdLinkTel.setText(glob.curVehicle.getGdLinkTel());
		
		
	}
	
	/**
	 * Back with no key repeat closes the screen; both paths return false, so the key is reported
	 * as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount()==0)){
			this.finish();
			 return false;
		}
		return false;
	}
}
