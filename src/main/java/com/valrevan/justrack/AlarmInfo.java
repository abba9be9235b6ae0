/*
 * Shows one alarm's type and time straight away, then turns its coordinates into an address on a
 * worker thread. onCreate takes the alarm from the application-wide list at the index the list
 * screen stored, builds the handler, then starts GetAddressThread. The thread writes the shared
 * Address field and sends message 0, which the handler turns into a text update on the main
 * thread.
 */
package com.valrevan.justrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrevan.entity.Alarm;
import com.valrevan.util.AddressPaserHelper;

import java.io.IOException;

@SuppressLint("HandlerLeak")
public class AlarmInfo extends Activity{

	private Button InfoButtonBack;
	private TextView type,time,address;
	private Alarm alarm;
	/**
	 * Written by the worker thread and read by the handler; the thread overwrites this starting
	 * text before it sends any message.
	 */
	private String Address = "无法获取地址";
	private Handler handler;
	private AddressPaserHelper addresspaser = new AddressPaserHelper();
	SWApplication glob;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarminfo);
		this.glob = (SWApplication) this.getApplicationContext();
	    this.glob.sp = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
	    
	    InfoButtonBack = (Button) this.findViewById(R.id.InfoButtonBack);
	    
	    InfoButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlarmInfo.this.finish();
			}
		});
	    type = (TextView) findViewById(R.id.type);
	    time = (TextView) findViewById(R.id.time);
	    address = (TextView) findViewById(R.id.alarminfo_address);
	    // glob.alarmsIndex must already point into glob.alarms; AlarmList sets it when a row is
	    // tapped.
	    alarm = this.glob.alarms.get(glob.alarmsIndex);
	    
	    type.setText(alarm.getAlarmType());
	    time.setText(alarm.getTime());
	    // The handler must exist before the thread starts, because run() sends through it; since
	    // it is built on the main thread, handleMessage runs there and may touch views.
	    handler = this.createHandler();		
		new GetAddressThread().start();
	}
	
	private Handler createHandler(){
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==0){
					//更新地址
					address.setText(Address);
				}
				super.handleMessage(msg);
			}
		};
	}
	
	class GetAddressThread extends Thread{
		public void run(){
			
			Bundle bundle = new Bundle();
			
			// Preset to the failure text so that an IOException from the parser still leaves
			// something to display.
			Address = AlarmInfo.this.getResources().getString(R.string.Main_get_Address_fail);
			
			//获取并解析地址
			try {
				Address = addresspaser.Addresspaser(alarm.getLongitude(), alarm.getLatitude());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Back with no key repeat closes the screen; both branches return false, so the key is
	 * reported as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount()==0)){
			this.finish();
			 return false;
		}
		return false;
	}
}
