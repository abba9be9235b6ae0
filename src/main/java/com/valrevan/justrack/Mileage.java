/*
 * Shows the total distance travelled, read as a string from the shared application object and
 * converted to kilometres; a back button and the Back key both close the screen.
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
public class Mileage extends Activity {

	private TextView todayMilage;
	private Button InfoButtonBack;


	 SWApplication glob;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mileage);
		glob = (SWApplication) this.getApplicationContext();
		// The preferences are stored on the application object, where other screens can read them.
		glob.sp = getSharedPreferences("UserInfo", MODE_PRIVATE);	

		InfoButtonBack = (Button) findViewById(R.id.InfoButtonBack);
		InfoButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			
				Mileage.this.finish();
			}
		});
		 
		todayMilage = (TextView) findViewById(R.id.todayMilage);
		// total mileage is stored in metres
		double dis = Double.parseDouble(glob.totalMileage);
		// Dividing the metre count by 1000 gives kilometres, so "12500" shows as 12.5, a tab, then
		// KM; a null or non-numeric string makes parsing throw.
		todayMilage.setText((dis/1000)+"\tKM");
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first, non-repeated Back press finishes; repeats from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
	

	
	 
	
}
