/*
 * Lists the alarms held in the application object. Each row is a horizontal scroll view that
 * slides to offset 160 to uncover a delete button. A background Getcarinfo thread maps each
 * alarm's system number to a vehicle number and refreshes the list so rows can show it.
 * dispatchTouchEvent watches every touch: a row left open at 160 marks isshow, which makes the
 * row's delete and open actions do nothing and is closed again on lift. Tapping a row stores
 * glob.alarmsIndex and opens AlarmInfo; deleting removes the alarm from the database, the shared
 * list and the scroll-view registry.
 */
package com.valrevan.justrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevan.entity.Alarm;
import com.valrevan.entity.SResponse;
import com.valrevan.entity.Vehicle;
import com.valrevan.util.DBUtil;
import com.valrevan.util.ValreVanClient;
import com.valrevan.widgets.MyHScrollview;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

@SuppressLint("HandlerLeak")
public class AlarmList extends Activity{
	
	private ImageButton alarmButtonBack;
	private ListView listView;
	private SWApplication glob;
	private AlarmItemADAPTER alarmItemAdapter;
	private Button Editbutton;
	
	
    /**
     * Position captured when a delete button is tapped and read later by the dialog's OK handler.
     */
    private int delIndex = 0;
	/**
	 * One entry per inflated row view; rows are added in getView and removed on delete.
	 */
	private List<MyHScrollview>HScrollviews=new ArrayList<MyHScrollview>();
	/**
	 * True while some row was found open at offset 160 on the last touch-down; the delete and open
	 * click handlers do nothing while it is set.
	 */
	private Boolean isshow = false;
	private Timer mytimer = new Timer();
	private int width,height;
	private DisplayMetrics metric;
	private int Position = 0;
	private int up = 0;
	private ViewGroup itemview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmlist);
		metric = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(metric);
	    width = metric.widthPixels;
	    height = metric.heightPixels;	
	    this.glob = (SWApplication) this.getApplicationContext();
	    this.glob.sp = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
	    // The thread posts its refresh to the main thread, so it runs only after onCreate has
	    // assigned alarmItemAdapter below.
	    new Getcarinfo().start();
	    alarmItemAdapter = new AlarmItemADAPTER(this, this.glob.alarms, width);
	    listView = (ListView) this.findViewById(R.id.list);
	    listView.setAdapter(alarmItemAdapter);
	    
	    alarmButtonBack = (ImageButton) this.findViewById(R.id.alarmButtonBack);	    
	    alarmButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmList.this.finish();
			}
		});
	    //横向scrollview编辑点击
	    Editbutton = (Button) findViewById(R.id.alarm_editbtn);
		
		Editbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {		
				if(HScrollviews.isEmpty()){
					return;
				}
				// Posting defers the scroll until the view's queue runs, after any pending layout;
				// only the first registered row opens.
				HScrollviews.get(0).post(new Runnable() {
		            public void run() {
		            	HScrollviews.get(0).scrollTo(160, 0);
		            }
		        });
			}
		
		});
	}
	
	/**
	 * Back with no repeat finishes; both branches return true, so every key is consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount()==0)){
			this.finish();
			 return true;
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		mytimer.cancel();
		super.onDestroy();
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
    	// On lift, each row still at 160 is scrolled back to 0 and the flag is cleared, so one tap
    	// elsewhere closes an open row.
    	if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			if(isshow){
				for(MyHScrollview scrollview : HScrollviews){
					if(scrollview.Getposition()==160){
						scrollview.scrolloto(0);
						isshow = false;
					}
				}
		    }
		}
		// On touch-down, scans every row before the children see the event; Position ends as the
		// index of the last open row found.
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			
			int i = 0;
			
			for (MyHScrollview scrollview : HScrollviews) {
			    if(scrollview.Getposition()==160){
			    	Position = i;
			    	isshow = true;
				}
			    i++;
			}
			
		}
		if(ev.getAction()==MotionEvent.ACTION_MOVE){
		}
		// The checks above only record or change state; the event always goes on to the normal
		// dispatch.
		return super.dispatchTouchEvent(ev);
	} 
	
	@SuppressLint("UseSparseArrays")
	public class AlarmItemADAPTER extends BaseAdapter {
		public final class ViewHolder{
			public TextView alarmText;
			public TextView alarmTime;
			public TextView alarmsysno;
			public RelativeLayout relative;
			public Button DeleteButton;
		}
		
		private List<Alarm> alarmList;
		private LayoutInflater layoutInflater;
		private int width;
		
		public AlarmItemADAPTER(Context context, List<Alarm> alarmList,int width){
			
			this.alarmList = alarmList;
			layoutInflater = LayoutInflater.from(context);
			this.width = width;
		}
		
		 public int getCount() {
	         return this.alarmList.size();
	     }

	     public Object getItem(int position) 
	     {
	         return this.alarmList.get(position);
	     }

	     public long getItemId(int position)
	     {
	         return position;
	     }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if(convertView==null){
				convertView = layoutInflater.inflate(R.layout.alarm_item, null);
				
				
				holder = new ViewHolder();
				holder.alarmText = (TextView) convertView.findViewById(R.id.alarmText);
				holder.alarmTime = (TextView) convertView.findViewById(R.id.alarmTime);
				holder.alarmsysno = (TextView) convertView.findViewById(R.id.alarmsysno);
				holder.relative = (RelativeLayout) convertView.findViewById(R.id.alarmlistitem_relative);
				holder.DeleteButton = (Button) convertView.findViewById(R.id.alarmlistitem_button);
				// Added only when a view is inflated, so a recycled row view is never registered
				// twice.
				HScrollviews.add( (MyHScrollview)convertView.findViewById(R.id.alarmlistitem_HScrollview));
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// This row's own scroll view, whatever its place in HScrollviews.
			final MyHScrollview rowScrollview = (MyHScrollview) convertView.findViewById(R.id.alarmlistitem_HScrollview);
			
			ViewGroup.LayoutParams params = holder.relative.getLayoutParams();
		    params.width = width;
		    holder.relative.setLayoutParams(params);
		    
			holder.alarmText.setText(alarmList.get(position).getAlarmType());
			holder.alarmTime.setText(alarmList.get(position).getTime());
			
			// Shows the vehicle number that Getcarinfo found for this alarm's system number rather
			// than the system number itself.
			holder.alarmsysno.setText(glob.systemNoVehNoMap.get(alarmList.get(position).getSystemNo()));
			
			//删除
			holder.DeleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!isshow){
					// Saved in a field because the dialog callback runs later, after this click
					// handler has returned.
					delIndex = position;
					
				    final AlertDialog.Builder builder = new AlertDialog.Builder(AlarmList.this);
				    builder.setTitle(R.string.My4SShop_del_title);
				    builder.setMessage(R.string.My4SShop_del_content);
				    builder.setCancelable(false)
				           .setPositiveButton(R.string.OK_LABEL, new DialogInterface.OnClickListener() {
				               @Override
							public void onClick(DialogInterface dialog, int id) {
				            	   	// The alarm is read before removal so its system number and
				            	   	// time can identify the database row to delete.
				            	   	Alarm alarm = glob.alarms.get(delIndex);
				            	   	DBUtil.delAlarm(getApplicationContext(), alarm.getSystemNo(), alarm.getTime());
									glob.alarms.remove(delIndex);
									// Removed by identity so the registry no longer scans a row
									// that has been deleted.
									HScrollviews.remove(rowScrollview);
									alarmItemAdapter.notifyDataSetChanged();
				           }
				       })
				       .setNegativeButton(R.string.CANCEL_LABEL, new DialogInterface.OnClickListener() {
				           @Override
						public void onClick(DialogInterface dialog, int id) {
									// Cancelling leaves the row slid open at 160 with its delete
									// button still showing.
									rowScrollview.scrolloto(160);
				                dialog.cancel();
				           }
				       });
				    final AlertDialog alert = builder.create();
				    alert.show();
					}
				}
			});
			
			//点击进入详细界面
			holder.relative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignored while a row is open; otherwise the chosen position is stored for
					// AlarmInfo to read.
					if(!isshow){
					glob.alarmsIndex = position;
					Intent intent = new Intent();
					intent.setClass(AlarmList.this, AlarmInfo.class);
					startActivity(intent);
				}
				}
			});
			return convertView;
		}
	}
	/**
	 * Looks up each alarm's vehicle off the UI thread and fills glob.systemNoVehNoMap, then
	 * refreshes the list. A code of 0 is success; any other code is only logged.
	 */
	public class Getcarinfo extends Thread{
		@Override
		public void run() {	
			SResponse result;
			// A copy, since a row may be deleted while the lookups run.
			for(Alarm alarm: new ArrayList<Alarm>(glob.alarms)){
				result = ValreVanClient.getVehicleBySystemNo(alarm.getSystemNo());
				if(result.getCode()==0){
					Vehicle vehicle = (Vehicle)result.getResult();
					// Keyed by the vehicle's system number, the same key getView looks up with the
					// alarm's system number.
					glob.systemNoVehNoMap.put(vehicle.getSystemNo(), vehicle.getVehNoF());
					Log.d("noandsys", "system:"+vehicle.getSystemNo()+"nof:"+vehicle.getVehNoF());
				}else {
					Log.d("noandsys", "fail:"+"alarm.systemno"+alarm.getSystemNo());
				}
			}
			// Views may only be touched on the main thread, so the refresh is posted there once
			// every lookup has finished.
			runOnUiThread(new Runnable() {
				public void run() {
					alarmItemAdapter.notifyDataSetChanged();
				}
			});
			super.run();
		}
	}
}
