/*
 * Shows a nine-item grid menu after login and opens a screen for each item. Two network results
 * must arrive before most items can open. GetvehicleData loads the fleets and vehicles into the
 * shared application object and reports to Getvehicledatehandle. GetAllLocationThread loads
 * vehicle locations and reports to handler with code 0. A tap stores its index in glob.menuIndex,
 * so whichever result arrives last can finish opening the screen. Each worker thread posts its
 * result as a Message to a main-thread handler, and both handlers drop messages once isRunning is
 * false.
 */
package com.valrevan.justrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valrevan.entity.Alarm;
import com.valrevan.entity.Location;
import com.valrevan.entity.MyMessage;
import com.valrevan.entity.SResponse;
import com.valrevan.entity.Structure;
import com.valrevan.entity.Vehicle;
import com.valrevan.util.DBUtil;
import com.valrevan.util.SProtocol;
import com.valrevan.util.ValreVanClient;
import com.valrevan.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class Main extends Activity
{
	/**
	 * Application-wide state, written by this screen's worker threads and read by the screens it
	 * opens.
	 */
	SWApplication glob;
	private GridView gridView;
	/**
	 * Three-state load flags: UNLOAD starts a fetch on the next tap, LOADING waits for the running
	 * fetch, LOADED opens screens directly.
	 */
	private final int UNLOAD=-1;
	private final int LOADING=0;
	private final int LOADED=1;
	/**
	 * Time of the last back press; starting at 0 makes the first press always show the exit hint.
	 */
	private long exitTimeMillis = 0;
	/**
	 * Parallel to menuIcon: index i is grid position i and also the case number used in MenuClick
	 * and in handler case 0.
	 */
	private String[] menuStr = new String[9];
	private Integer[] menuIcon = new Integer[9];
	private CustomProgressDialog progressDialog = null;
	private ImageButton switchaccountbutton;
	/**
	 * Tracks the vehicle/fleet fetch (GetvehicleData).
	 */
	private int loadStatus=UNLOAD;
	/**
	 * Tracks the location fetch (GetAllLocationThread), which the vehicle-list items need.
	 */
	private int listLoadStatus=UNLOAD;
	private Handler handler;
	/**
	 * Cleared by finish and onDestroy; both handlers return early once it is false.
	 */
	private boolean isRunning;
	// highlights a touched view while pressed
	private View.OnTouchListener tchListener=new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundResource(R.drawable.menu_bar);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				v.setBackgroundColor(0);
			}
			// Returning false leaves the event unconsumed, so click handling still runs after the
			// highlight.
			return false;
		}
	};
	
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        isRunning = true;
        setContentView(R.layout.main);

        glob=(SWApplication)getApplicationContext();
        // Created before anything below posts to it, including the heartbeat scheduled further
        // down.
        handler=createHandler();
    	glob.sp=getSharedPreferences("UserInfo",MODE_PRIVATE);
        progressDialog = new CustomProgressDialog(this);
        switchaccountbutton = (ImageButton)findViewById(R.id.main_switchAccountbtn);
        switchaccountbutton.setOnClickListener(new View.OnClickListener()
        {   
			public void onClick(View v)
			{
				// Stops the pending push callback before leaving, so it does not fire after the
				// switch to Login.
				if(glob.pushhandler!=null&&glob.pushthread!=null)
				{
					glob.pushhandler.removeCallbacks(glob.pushthread);
				}
				glob.switchAccount=false;
				glob.switchAutoLogin=false;
				Intent intent=new Intent();
				intent.setClass(Main.this, Login.class);
			    startActivity(intent);
			    finish();
			}
		});
        // The order here fixes each item's grid position, which MenuClick switches on.
        menuStr[0]=getResources().getString(R.string.Main_menu0);
        menuStr[1]=getResources().getString(R.string.Main_menu1);
        menuStr[2]=getResources().getString(R.string.Main_menu2);
        menuStr[3]=getResources().getString(R.string.Main_menu3);
        menuStr[4]=getResources().getString(R.string.Main_menu4); 
        menuStr[5]=getResources().getString(R.string.Main_menu5); 
        menuStr[6]=getResources().getString(R.string.Main_menu6);
        menuStr[7]=getResources().getString(R.string.Main_menu7); 
        menuStr[8]=getResources().getString(R.string.Main_menu8); 
        
        menuIcon[0]=R.drawable.menu_ljdw;
        menuIcon[1]=R.drawable.menu_gj;
        menuIcon[2]=R.drawable.menu_fwzxx;
        menuIcon[3]=R.drawable.menu_gaojin;
        menuIcon[4]=R.drawable.menu_dzwl;
        menuIcon[5]=R.drawable.menu_yhtj;
        menuIcon[6]=R.drawable.menu_ycky;
        menuIcon[7]=R.drawable.menu_ycgy;
        menuIcon[8]=R.drawable.menu_yysz;
        
    	initMenu();
    	initGrid();     
	    // First heartbeat 60 s after creation; each HeartbeatThread then schedules its successor.
	    handler.postDelayed(new Runnable()
    	{
			public void run() 
			{
	           new HeartbeatThread().start();
			}
		},60000);
	    // -1 means no item is waiting, so the startup vehicle load finishes without opening any
	    // screen.
	    glob.menuIndex=-1;
	    new GetvehicleData().start();   
    }
    /**
     * Builds the main-thread handler for worker results, keyed by what: 0 location list, 3 alarms
     * saved, 5 messages saved, 8 remarks or shops, 9 heartbeat, 10 alarm vehicles resolved.
     */
    private Handler createHandler(){
    	return new Handler(){
    		public void handleMessage(Message msg) {
    			// Results that arrive after the screen is closing are ignored, so no toast or
    			// activity starts from it.
    			if(!isRunning){
    				return;
    			}
    			Bundle data=msg.getData();
    			Intent intent=new Intent();
    			switch(msg.what){
	    			case 0:
	    				if(progressDialog.isShowing()){
	    					progressDialog.dismiss();
	    				}
	    				boolean ret=data.getBoolean("ret");
	    				// Success opens the screen of the waiting item; only items 0, 1 and 4–7
	    				// start this fetch, so other indexes do nothing.
	    				if(ret){
	    					listLoadStatus=LOADED;
	    					switch(glob.menuIndex){
		    					case 0:
		    						intent.setClass(Main.this, AllLocation.class);
		    						startActivity(intent);
		    	    			    break;
		    					case 1:
		    						intent.setClass(Main.this, VehicleList.class);
		    						startActivity(intent);
		    						break;
		    					case 4:
		    						intent.setClass(Main.this, VehicleList.class);
		    						startActivity(intent);
		    						break;
		    					case 5: 
		    						intent.setClass(Main.this, VehicleList.class);
		    	    			    startActivity(intent);
		    						break;
		    					case 6:
		    						intent.setClass(Main.this, VehicleList.class);
		    						startActivity(intent);
		    						break;
		    					case 7: 
		    	    				intent.setClass(Main.this, VehicleList.class);
		    	    			    startActivity(intent);
		    						break;
		    					default:break;
	    					}
	    				}
	    				else{
	    					// Failure resets to UNLOAD so the next tap retries the fetch.
	    					listLoadStatus=UNLOAD;
	    					String result=data.getString("result");
	    					Toast.makeText(Main.this, result,Toast.LENGTH_SHORT).show();
	    				}
	    				break;
	    			case 3:
	    				// The alarms are read back from the local database that GetAlarmThread
	    				// filled, not from the message.
	    				List<Alarm> alarms= DBUtil.getAllAlarm(getApplicationContext());
	    				if(alarms.size()>0){
	    					glob.alarms=alarms;
	    					// Plate numbers are resolved first; Getcarinfo then posts code 10,
	    					// which opens the alarm list and closes the dialog.
	    					new Getcarinfo().start();		
	    				}
	    				else{
	    					if(progressDialog.isShowing()){
	        					progressDialog.dismiss();
	        				}
	    					// msg holds the fetch error text, or null when the fetch succeeded but
	    					// nothing was stored.
	    					Toast.makeText(Main.this, data.getString("msg"), Toast.LENGTH_LONG).show();
	    				}
	    				break;			
	    			case 5:
	    				// The toast shows only when the database holds no messages at all; the
	    				// dialog is closed either way.
	    				if(DBUtil.getAllMessage(getApplicationContext()).size()<=0){
	    					Toast.makeText(Main.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
	    				}
	    				if(progressDialog.isShowing()){
        					progressDialog.dismiss();
        				}
	    				break;	   
	    			case 8:
	    				// msg is null when the remark or shop fetch succeeded, so the toast shows
	    				// only on failure.
	    				if(data.getString("msg")!=null){
	    					Toast.makeText(Main.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
	    				}
	    				intent=new Intent();
	    				if(!glob.vehNoFLogin){
	    					glob.account.getGrade();
	    				}
	    				startActivity(intent);
	    				if(progressDialog.isShowing()){
	    					progressDialog.dismiss();
	    				}
	    				break;
	    			case 9:
	    				// A heartbeat sends the server message on success and the error text on
	    				// failure, so either is shown when non-null.
	    				if(data.getString("msg")!=null){
	    					Toast.makeText(Main.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
	    				}
	    				if(progressDialog.isShowing()){
	    					progressDialog.dismiss();
	    				}
	    				break;
	    			case 10:
	    				intent.setClass(Main.this, AlarmList.class); 
	    				startActivity(intent);
	    				if(progressDialog.isShowing()){
	    					progressDialog.dismiss();
	    				}
	    				break;
    			}
				super.handleMessage(msg);
    		}
    	};
    }
    
    private void initMenu()
    {
    	
    }
    
    private void initGrid()
    {    	
    	// Fills the grid from menuStr and menuIcon; each row map's keys are bound to the image and
    	// text views in menuitem.
    	gridView = (GridView)findViewById(R.id.gridView1);    
        //data      
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();    
        // Uses menuStr's length, so menuIcon must have at least as many entries.
        for(int i=0;i<menuStr.length;i++)
        {    
            HashMap<String, Object> map = new HashMap<String, Object>();    
            map.put("itemImage", menuIcon[i]);     
            map.put("itemText", menuStr[i]);     
            lstImageItem.add(map);    
        }    
            
        SimpleAdapter saImageItems = new SimpleAdapter(this, //Context
			                      lstImageItem,  //data for fill
			                      R.layout.menuitem,      //layout for display items
			                      //children in items listed below
			                      new String[] {"itemImage","itemText"},   
			                      //corresponded widget for children above
			                      new int[] {R.id.imageView_ItemImage,R.id.textView_ItemText});    
          
        //add and setting adapter     
        gridView.setAdapter(saImageItems);           
          
        //add listener  
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {    
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {    
            	showMenu(position);       
            }
        });
    }
    /**
     * menuIndex is stored first, so a load that finishes later knows which item to open. Example:
     * item 5 tapped while loadStatus is LOADING shows the dialog and starts no second thread; when
     * the load ends, Getvehicledatehandle calls MenuClick(5).
     */
    public void showMenu(int menuIndex)
    {
    	glob.menuIndex=menuIndex;
    	
        if(loadStatus==LOADED)
        {//vehicle list data have loaded
	    	MenuClick(menuIndex);
        }else{
        	if(!progressDialog.isShowing())
        	{
       		    progressDialog.setMessage(getResources().getString(R.string.Main_get_location));
                progressDialog.show();
        	}
	    	// Only UNLOAD starts a fetch; during LOADING the running thread's result will call
	    	// MenuClick.
	    	if(loadStatus==UNLOAD)
	    	{
	    		new GetvehicleData().start();
	    	}
        }   	
    }
    /**
     * Opens the screen for item i. The vehicle-list items (0, 1, 4–7) open at once only when
     * locations are LOADED. Otherwise they show the dialog and, if UNLOAD, start
     * GetAllLocationThread, whose code 0 result opens the screen.
     */
    public void MenuClick(int i)
    {
    	Intent intent=new Intent();
    	switch(i)
    	{
	    	case 0:
	    		// without Google Play services this falls through to the vehicle list
	    		if(IsGooglePlayAvailable())
	    		{
		    		if(listLoadStatus==LOADED)
		    		{
	    				intent.setClass(Main.this, AllLocation.class);
	    				startActivity(intent);
		    		}
			    	else
		    		{
		    			if(!progressDialog.isShowing())
		            	{
		           		    progressDialog.setMessage(getResources().getString(R.string.Main_get_location));
		                    progressDialog.show();
		            	}
		    			if(listLoadStatus==UNLOAD)
				    	{
		    				(new GetAllLocationThread()).start();
				    	}
		    		} 
		    		break;
	    		}
	    	case 1:
	    		if(listLoadStatus==LOADED)
	    		{
    				intent.setClass(Main.this, VehicleList.class);
    			    startActivity(intent);
	    		}
		    	else
	    		{
	    			if(!progressDialog.isShowing())
	            	{
	           		    progressDialog.setMessage(getResources().getString(R.string.Main_get_location));
	                    progressDialog.show();
	            	}
	    			if(listLoadStatus==UNLOAD)
			    	{
	    				(new GetAllLocationThread()).start();
			    	}
	    		} 
	    		break;
	    	case 2:
	    		if(glob.vehNoFLogin)
	    		{
		    		// Needs at least one fleet with at least one vehicle; the first vehicle of the
		    		// first fleet becomes the current one.
		    		List<Vehicle> vehicles=glob.vehicleListData.get(0);
		    		glob.curVehicle=vehicles.get(0);
		    		intent.setClass(Main.this, CarInfo.class);
		    	}
	    		else
	    		{
	    			intent.setClass(Main.this, AccountInfo.class);
		    	}
	    		startActivity(intent);
	    		break;
	    	case 3:
	    		// Runs before the fetch; the dialog is shown without checking, and GetAlarmThread
	    		// reports with code 3.
	    		DBUtil.createAlarm(getApplicationContext());
	    		progressDialog.setMessage(getResources().getString(R.string.Alarm_getting));
                progressDialog.show();
                new GetAlarmThread().start();
	    		break;
	    	case 4:
	    		if(listLoadStatus==LOADED)
	    		{
    				intent.setClass(Main.this, VehicleList.class);
    			    startActivity(intent);
	    		}
		    	else
	    		{
	    			if(!progressDialog.isShowing())
	            	{
	           		    progressDialog.setMessage(getResources().getString(R.string.Main_get_location));
	                    progressDialog.show();
	            	}
	    			if(listLoadStatus==UNLOAD)
			    	{
	    				(new GetAllLocationThread()).start();
			    	}
	    		} 
	    		break;
	    	case 5:
	    		if(listLoadStatus==LOADED)
	    		{
    				intent.setClass(Main.this, VehicleList.class);
    			    startActivity(intent);
	    		}
		    	else
	    		{
	    			if(!progressDialog.isShowing())
	            	{
	           		    progressDialog.setMessage(getResources().getString(R.string.Main_get_location));
	                    progressDialog.show();
	            	}
	    			if(listLoadStatus==UNLOAD)
			    	{
	    				(new GetAllLocationThread()).start();
			    	}
	    		} 
	    		break;
	    	case 6:
	    		if(listLoadStatus==LOADED)
	    		{
    				intent.setClass(Main.this, VehicleList.class);
    			    startActivity(intent);
	    		}
		    	else
	    		{
	    			if(!progressDialog.isShowing())
	            	{
	           		    progressDialog.setMessage(getResources().getString(R.string.Main_get_location));
	                    progressDialog.show();
	            	}
	    			if(listLoadStatus==UNLOAD)
			    	{
	    				(new GetAllLocationThread()).start();
			    	}
	    		} 
	    		break;
	    	case 7:
	    		if(listLoadStatus==LOADED)
	    		{
    				intent.setClass(Main.this, VehicleList.class);
    			    startActivity(intent);
	    		}
		    	else
	    		{
	    			if(!progressDialog.isShowing())
	            	{
	           		    progressDialog.setMessage(getResources().getString(R.string.Main_get_location));
	                    progressDialog.show();
	            	}
	    			if(listLoadStatus==UNLOAD)
			    	{
	    				(new GetAllLocationThread()).start();
			    	}
	    		} 
	    		break;
	    	case 8:
	    		intent.setClass(Main.this, Setting.class);
	    		startActivity(intent);
	    		break;
    	}
	}
    /**
     * Asks for confirmation; setCancelable(false) means only the two buttons close the dialog.
     */
    private void exit()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.Main_sure_logout);
        builder.setCancelable(false).setPositiveButton(R.string.OK_LABEL, new DialogInterface.OnClickListener()
        {
			@Override
        	public void onClick(DialogInterface dialog, int id)
        	{
        		finish(); 
        	}
        })
        .setNegativeButton(R.string.CANCEL_LABEL, new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int id)   
        	{ 
        		 dialog.cancel(); 
        	} 
	    });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * If another screen set switchAccount, the flag is reset and this screen is replaced by Login.
     */
    protected void onResume()
    {
    	 super.onResume();
    	 if(glob.switchAccount){
 			glob.switchAccount=false;
 			startActivity(new Intent(Main.this,Login.class));
 			finish();
    	 }
    }
    protected void onDestroy()
    {    	
    	// Cleared before the queue is emptied, so a message already being handled does not act on
    	// a closing screen.
    	isRunning = false;
    	// Drops the pending heartbeat with everything else still queued for this screen.
    	handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    /**
     * Also clears isRunning, so handlers stop acting as soon as finishing is requested, before
     * onDestroy.
     */
    @Override
	public void finish() {
		super.finish();
		isRunning=false;
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) 
   	{
   		 // Only the first event of a held key counts, so auto-repeat cannot trigger the second
   		 // press.
   		 if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) 
   		 {					           
		     // Two presses within 3000 ms close the screen. Example: a press at 10000 ms shows the
		     // hint; one at 12000 ms (2000 ≤ 3000) finishes; one at 14000 ms instead (4000 > 3000)
		     // shows the hint again.
		     if ((System.currentTimeMillis() - exitTimeMillis) > 3000) 
		     {
		         Toast.makeText(Main.this, R.string.SURETOLOGOUT, Toast.LENGTH_SHORT).show();
		         exitTimeMillis= System.currentTimeMillis();
		     } 
		     else 
		     {
		    	 finish();					
		     }
        }
        // Returns false for every key, including the back presses handled above.
        return false;
    }
    /**
     * Saves every fetched message to the local database, then posts code 5 with the error text or
     * null.
     */
    class MyMessageThread extends Thread
    {
		public void run()
		{
			SResponse result = ValreVanClient.myMessage();
			String error = null;
			if(result.getCode() == 0){
				List<MyMessage> messageList = (List<MyMessage>) result.getResult();
				for(MyMessage message : messageList){
					DBUtil.addMessage(getApplicationContext(), message);
				}
			}else{
				error = SProtocol.getFailMessage(result.getCode(),
						result.getMessage());
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", error);
			message.setData(bundle);
			message.what = 5;
			handler.sendMessage(message);
		}
    }
    /**
     * On success stores the remark list in glob; either way posts code 8 with the error text or
     * null.
     */
    class MyRemarkThread extends Thread{
    	
    	public void run(){
    		SResponse ret=ValreVanClient.getMyRemarkList(1,0);
    		String result=null;
    		if(ret.getCode()==0){
    			List remarks=(List)ret.getResult();
    			glob.myRemarks=remarks;
    		}
    		else{
    			result=SProtocol.getFailMessage(ret.getCode(), ret.getMessage());
    		}
    		Message msg=new Message();
			Bundle data=new Bundle();
			data.putString("msg", result);
			msg.setData(data);
			msg.what=8;
			handler.sendMessage(msg);
    	}
    }
    /**
     * Same pattern as MyRemarkThread, storing the shop list and also posting code 8.
     */
    class My4SShopThread extends Thread{
    	
    	public void run(){
    		SResponse ret=ValreVanClient.get4SShopList(0, 0);
    		String result=null;
    		if(ret.getCode()==0){
    			List shopList=(List)ret.getResult();
    			glob.my4SShops=shopList;
    		}
    		else{
    			result=SProtocol.getFailMessage(ret.getCode(), ret.getMessage());
    		}
    		Message msg=new Message();
			Bundle data=new Bundle();
			data.putString("msg", result);
			msg.setData(data);
			msg.what=8;
			handler.sendMessage(msg);
    	}
    }
    /**
     * Reports each result as code 9, then, while the screen is running, schedules the next
     * heartbeat 60 s later on the main thread, which keeps the chain going.
     */
    class HeartbeatThread extends Thread{
   	
    	public void run(){
    		Bundle data=new Bundle();
    		SResponse ret=ValreVanClient.keepAlive();
    		String msg=null;
    		if(ret.getCode()!=0){
    			msg=SProtocol.getFailMessage(ret.getCode(), ret.getMessage());
			}
			else{
				msg=ret.getMessage();
			}
			Message message=new Message();
			data.putString("msg", msg);
			message.setData(data);
			message.what=9;
			handler.sendMessage(message); 
			// Once the screen is closing, no next heartbeat is scheduled.
			if(isRunning)
			handler.postDelayed(new Runnable()
			{
				public void run() 
				{
		           new HeartbeatThread().start();
				}   
			},60000);
    	}
    }
    /**
     * Looks up each alarm's system number not yet in systemNoVehNoMap and caches system number to
     * plate number. Failed lookups are skipped silently, and code 10 is always posted afterwards.
     * A later alarm with the same number is not fetched again once the first lookup succeeded.
     */
    public class Getcarinfo extends Thread {
		public void run()
		{
			for(Alarm alarm:glob.alarms)
			{
				if(!glob.systemNoVehNoMap.containsKey(alarm.getSystemNo()))
				{
					SResponse result=ValreVanClient.getVehicleBySystemNo(alarm.getSystemNo());
					if(result.getCode()==0){
						Vehicle v=(Vehicle)result.getResult();
						glob.systemNoVehNoMap.put(v.getSystemNo(), v.getVehNoF());
					}
				}
			}
			Message msg=new Message();
			msg.what=10;
			handler.sendMessage(msg);
			super.run();
		}
	}
	/**
	 * Saves every fetched alarm to the local database; the handler's code 3 reads them back from
	 * there.
	 */
	class GetAlarmThread extends Thread
	{
		public void run()
		{
			SResponse result=ValreVanClient.getAlarmList();
			String error=null;
			if(result.getCode()!=0){
				error=SProtocol.getFailMessage(result.getCode(), result.getMessage());
				Log.d("settingtest","mainfail");
			}else{
				Log.d("settingtest","mainsuccess");
				List<Alarm> alarmList=(List<Alarm>)result.getResult();
				for(Alarm alarm : alarmList){
					DBUtil.addAlarm(getApplicationContext(),alarm);
				}
			}
			Message msg=new Message();
			msg.what = 3;
			Bundle data=new Bundle();
			data.putString("msg", error);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
    /***
	 * 获取所有车辆信息
	 *
	 */
	public class GetvehicleData extends Thread
	{	
		/**
		 * On success clears all three shared maps and rebuilds them from the fleets. Example:
		 * fleets with 3 and 2 vehicles give a name array of length 2, two vehicle lists and at
		 * most 5 map entries. Fewer entries remain if system numbers repeat.
		 */
		public void run()
		{
			// Set on the worker thread, so a tap that arrives during the fetch sees LOADING and
			// waits.
			loadStatus=LOADING;
			SResponse result=ValreVanClient.getVehicleData(glob.username);
			if(result.getCode()==0){
				glob.vehicleListData.clear();
				glob.systemNoVehNoMap.clear();
				glob.vehNoLocationMap.clear(); 
				List<Structure> sList=(List<Structure>)result.getResult();
				glob.motorcadeNameArray = new String[sList.size()];
				for(int i=0;i<sList.size();i++)
				{
					Structure s=sList.get(i);
					glob.motorcadeNameArray[i]=s.getMotorcade().getMotorcadeName();
					glob.vehicleListData.add(Arrays.asList(s.getVehicles()));
					for(Vehicle v:s.getVehicles()){
						glob.systemNoVehNoMap.put(v.getSystemNo(), v.getVehNoF());
					}
				}
				
				Message msg = new Message();
				msg.what=0;
				// Vehicle results go to Getvehicledatehandle, not to handler.
				Getvehicledatehandle.sendMessage(msg);
			}
			else
			{
				Log.d("getdata", "fail");
				Message msg = new Message();
				msg.what=1;
				Getvehicledatehandle.sendMessage(msg);
			}
			super.run();
		}
	}
	/**
	 * Receives GetvehicleData's result: 0 marks LOADED and replays the waiting tap; 1 resets to
	 * UNLOAD so the next tap fetches again.
	 */
	private Handler Getvehicledatehandle=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if(!isRunning)
			{
				return;
			}
			switch(msg.what){
				case 0:
					loadStatus=LOADED;
					// The startup load leaves menuIndex at -1, so it opens nothing.
					if(glob.menuIndex>=0)
					{
						if(progressDialog.isShowing())
			        	{
			        		progressDialog.hide();
			        	}
						MenuClick(glob.menuIndex);
					}
					break;
				case 1:
					loadStatus=UNLOAD;
					break;		
			}
		}
	};
	/**
	 * Each location is stored under the plate number found in systemNoVehNoMap, so the vehicle
	 * data must already be loaded. The result goes to handler as code 0.
	 */
	class GetAllLocationThread extends Thread
	{
		public void run()
		{
			listLoadStatus=LOADING;
			Bundle data=new Bundle();
			SResponse result=ValreVanClient.getVehicleLocation("", "1"); 
			if(result.getCode()==0){
				data.putBoolean("ret", true);
				List<Location> l=(List<Location>)result.getResult();
				glob.vehNoLocationMap.clear();
				for(Location location:l){
					glob.vehNoLocationMap.put(glob.systemNoVehNoMap.get(location.getSystemNo()), location);
				}	
				// An empty list leaves curVLocation as it was.
				if(!l.isEmpty()){
					glob.curVLocation=l.get(0);
				}
			}
			else{
				data.putBoolean("ret", false);
				data.putString("result",SProtocol.getFailMessage(result.getCode(), result.getMessage()));
			}
			Message msg=new Message();
			msg.setData(data);
			msg.what=0;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Returns true only for SUCCESS. Otherwise it shows the library's error dialog when one is
	 * returned and gives false, which makes MenuClick item 0 open the vehicle list.
	 */
	private Boolean IsGooglePlayAvailable()
	{
		Boolean ret = false;
		int  resultcode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Main.this); 
		if(resultcode==ConnectionResult.SUCCESS)
		{
			ret=true;
		}
		else
		{
			Dialog dig = GooglePlayServicesUtil.getErrorDialog(resultcode, this, 0);
		    if(dig!=null)
		    {
		    	dig.show();
		    }
		    ret = false;
	    }
		return ret;
	}
}
