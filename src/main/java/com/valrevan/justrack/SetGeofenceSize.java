/*
 * Lets the user choose the geofence radius held in the application object: 200, 500, or a custom
 * value from 100 to 2000 in steps of 100 picked in a popup scroll list. After a check for Google
 * Play services, it opens the Geofence screen. Switch records which of the three option rows is
 * highlighted, and each row's click moves the highlight. The custom popup's rows are built, and
 * its polling timer started, on the first opening only. The timer task reads the scroll offset
 * into fields and posts direction codes to a main-thread Handler, which restyles the five visible
 * rows and snaps to the nearest value on release.
 */
package com.valrevan.justrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valrevan.widgets.Myscrollview;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SetGeofenceSize extends Activity{
	/**
	 * Highlighted option row: 0 for 200, 1 for 500, 2 for custom. It starts at 0, so the 200 row
	 * counts as selected before any tap.
	 */
	private int Switch=0;
	private ImageButton back;
	private Button ok;
	private LinearLayout THundred;
	private LinearLayout FHundred;
	private RelativeLayout Custom;
	private ImageView THimg,FHimg,Customimg;
	private TextView THtext,FHtext,Customtext;
	private SWApplication glob;
	private ViewGroup popview=null;
	/**
	 * Popup holding the custom size picker. It is created once in onCreate and reused on every
	 * opening.
	 */
	private PopupWindow selectGEO=null;
	private Button popok,popcancel;
	private LinearLayout addlinear;
	/**
	 * Picker rows in scroll order: two layout rows, then the 20 generated value rows at indices 2
	 * to 21, then two more layout rows at 22 and 23. It stays empty until the custom row is first
	 * tapped.
	 */
	private List<TextView> GEOsize=new ArrayList<TextView>();
	/**
	 * Picker values. Geosize[k] is drawn by GEOsize row k+2, so the row two below ColorPosition is
	 * the centred one.
	 */
	private int [] Geosize={100,200,300,400,500,600,700,800,900,1000,1100,1200,1300,1400,1500,1600,1700,1800,1900,2000};
	private Myscrollview myscrollview;
	/**
	 * Fraction of the current 100-unit scroll step, scaled to 0 to 9.9 by the timer task and used
	 * by the handler as a text-size offset.
	 */
	private float size=0,othersize=0;
	private Timer mytimer=new Timer();
	private int position=0;
	private int oldposition=0;
	/**
	 * Whole 100-unit steps scrolled. The handler uses it to index text sizes, while ColorPosition
	 * indexes colours and the chosen value.
	 */
	private int SizePosition=0;
	private int ColorPosition=0;
	private Boolean up=false;
	private Boolean down=false;
	private Boolean move=false;
	/**
	 * Count of consecutive small drag ticks. Errorposition holds the offset where the current run
	 * of small ticks began.
	 */
	private int ErrorCount=0;
	private int Errorposition=0;
	private int direction=0;
	private Intent intent=new Intent();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setgeofencesize);
		glob=(SWApplication) getApplicationContext();
		popview=(ViewGroup) getLayoutInflater().inflate(R.layout.selectgeofencesize_popwindow, null);
		addlinear=(LinearLayout) popview.findViewById(R.id.addGEOsize_linear);
		myscrollview=(Myscrollview) popview.findViewById(R.id.setGEOpop_scrollview);
		selectGEO=new PopupWindow(popview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    // Restores full window brightness when the popup closes by either button or outside touch,
	    // undoing the dimming applied when it opens.
	    selectGEO.setOnDismissListener(new OnDismissListener() {	
	           @Override
	           public void onDismiss() {
	        	    WindowManager.LayoutParams lp = getWindow().getAttributes();    
			        lp.alpha = 1.0f;    
			        getWindow().setAttributes(lp);
	           }
	   });
		THimg=(ImageView) findViewById(R.id.setgeofencesize_200img);
		FHimg=(ImageView) findViewById(R.id.setgeofencesize_500img);
		Customimg=(ImageView) findViewById(R.id.setgeofencesize_customimg);
		THtext=(TextView) findViewById(R.id.setgeofencesize_200text);
		FHtext=(TextView) findViewById(R.id.setgeofencesize_500text);
		Customtext=(TextView) findViewById(R.id.setgeofencesize_customtext);
		back=(ImageButton) findViewById(R.id.setGeoFence_back);
		back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ok=(Button) findViewById(R.id.setgeofencesize_ok);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only when Play services are usable does the screen move on. Otherwise the
				// library's error dialog is shown and this screen stays open.
				if(IsGooglePlayAvailable())
				{
					intent.setClass(SetGeofenceSize.this, Geofence.class);
					startActivity(intent);
					finish();
				}
			}
		});
		popok=(Button) popview.findViewById(R.id.selectgeofencessize_ok);
		popok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ColorPosition is written by the timer thread. The bounds check keeps the Geosize
				// read valid, and an out-of-range position just closes the popup without changing
				// the radius.
				if(ColorPosition>=0&&ColorPosition<Geosize.length)
				glob.geofence.setRadius(Geosize[ColorPosition]);
				selectGEO.dismiss();		
			}
		});
		popcancel=(Button) popview.findViewById(R.id.selectgeofencessize_cancel);
		popcancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectGEO.dismiss();
			}
		});
		THundred=(LinearLayout) findViewById(R.id.setgeofencesize_200);
		THundred.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Tapping the already highlighted row does nothing, so with the starting Switch of
				// 0 a first tap here does not call setRadius. The inner switch clears the
				// previously highlighted row before this one is marked.
				if(Switch!=0)
				{
					glob.geofence.setRadius(200);
					switch (Switch) {
					case 0:
                        THimg.setBackgroundResource(R.drawable.selectdate_normal);
                        THtext.setTextColor(0xFFC9C9C9);
						break;
					case 1:
                        FHimg.setBackgroundResource(R.drawable.selectdate_normal);
                        FHtext.setTextColor(0xFFC9C9C9);
						break;
					case 2:
                        Customimg.setBackgroundResource(R.drawable.selectdate_normal);
                        Customtext.setTextColor(0xFFC9C9C9);
						break;
					default:
						break;
					}
                    THimg.setBackgroundResource(R.drawable.selectdate_selected);
                    THtext.setTextColor(0xFF3FA9FD);
					Switch=0;
				}
			}
		});
		FHundred=(LinearLayout) findViewById(R.id.setgeofencesize_500);
		FHundred.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				if(Switch!=1)
				{
					glob.geofence.setRadius(500);
					switch (Switch) {
					case 0:
                        THimg.setBackgroundResource(R.drawable.selectdate_normal);
                        THtext.setTextColor(0xFFC9C9C9);
						break;
					case 1:
                        FHimg.setBackgroundResource(R.drawable.selectdate_normal);
                        FHtext.setTextColor(0xFFC9C9C9);
						break;
					case 2:
                        Customimg.setBackgroundResource(R.drawable.selectdate_normal);
                        Customtext.setTextColor(0xFFC9C9C9);
						break;
					default:
						break;
					}
                    FHimg.setBackgroundResource(R.drawable.selectdate_selected);
                    FHtext.setTextColor(0xFF3FA9FD);
					Switch=1;
				}
			}
		});
		Custom=(RelativeLayout) findViewById(R.id.setgeofencesize_custom);
		Custom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rows are built and the timer scheduled on the first opening only. Repeating this
				// would add the value rows again and start a second polling task.
				if(GEOsize.isEmpty()){
					Initscroll();
					setlistener();
				}
		        // Anchored to the back button only to reach this activity's window. The popup sits
		        // at the bottom, and the window behind it is dimmed to 30% until onDismiss resets
		        // it.
		        selectGEO.showAtLocation((View) findViewById(R.id.setGeoFence_back), Gravity.BOTTOM, 0, 0);
		        WindowManager.LayoutParams lp = getWindow().getAttributes();    
		        lp.alpha = 0.3f;    
		        getWindow().setAttributes(lp);
				if(Switch!=2)
				{
					switch (Switch) {
					case 0:
                        THimg.setBackgroundResource(R.drawable.selectdate_normal);
                        THtext.setTextColor(0xFFC9C9C9);
						break;
					case 1:
                        FHimg.setBackgroundResource(R.drawable.selectdate_normal);
                        FHtext.setTextColor(0xFFC9C9C9);
						break;
					case 2:
                        Customimg.setBackgroundResource(R.drawable.selectdate_normal);
                        Customtext.setTextColor(0xFFC9C9C9);
						break;
					default:
						break;
					}
                    Customimg.setBackgroundResource(R.drawable.selectdate_selected);
                    Customtext.setTextColor(0xFF3FA9FD);
					Switch=2;
				}
			}
		});
	}
	/**
	 * Fills GEOsize in scroll order and inserts each value row at layout index i+2, after the
	 * layout's first two children. It then styles rows 2 to 4 as the resting state for
	 * ColorPosition 0: 100 is black at size 30, the next row grey at 20, the one after lighter at
	 * 10.
	 */
	public void Initscroll(){
		GEOsize.add((TextView) popview.findViewById(R.id.GEOset_textviewb1));
		GEOsize.add((TextView) popview.findViewById(R.id.GEOset_textviewb2));				
		for(int i=0;i<Geosize.length;i++)
		{
			GEOsize.add(new TextView(getApplicationContext()));
			GEOsize.get(i+2).setHeight(100);
			GEOsize.get(i+2).setText(""+Geosize[i]);
			GEOsize.get(i+2).setTextSize(15);
            GEOsize.get(i+2).setTextColor(0xFFA0A0A0);
			GEOsize.get(i+2).getPaint().setFakeBoldText(true);
			GEOsize.get(i+2).setGravity(Gravity.CENTER);
			// List index and layout index agree here, because both put the two fixed rows first.
			addlinear.addView(GEOsize.get(i+2),i+2);
		}
		GEOsize.add((TextView) popview.findViewById(R.id.GEOset_textviewb3));
		GEOsize.add((TextView) popview.findViewById(R.id.GEOset_textviewb4));
		GEOsize.get(2).setTextColor(0xFF000000);
		GEOsize.get(2).setTextSize(30);
		GEOsize.get(3).setTextColor(0xFF959595);
		GEOsize.get(3).setTextSize(20);
		GEOsize.get(4).setTextColor(0xFFA0A0A0);
		GEOsize.get(4).setTextSize(10);
	}
	public void setlistener(){
		// Runs on the Timer's own thread, first after 20 ms and then every 2 ms. It touches no
		// views itself; every visual change goes through myhandler on the main thread.
		mytimer.schedule(new TimerTask() {
			 @Override  
			 public void run() {
				 oldposition=position;
				 position=myscrollview.Getposition();
		         // Each value row spans 100 scroll units, so the offset splits into a row index
		         // and a fraction. For example, 1260 gives SizePosition 12 and size 6.0.
		         ColorPosition=SizePosition=position/100;
		         size=position%100;
		         size*=0.1;
		         up=myscrollview.up;
		         down=myscrollview.down;
		         move=myscrollview.move;
		         // Rounds to the nearest row once past the halfway point. Offset 1260 gives
		         // ColorPosition 13, meaning Geosize[13] = 1400, while 1240 stays at 12, meaning
		         // 1300.
		         if(size>5)
		        	 ColorPosition+=1;
		         Message message=new Message();
//         large drag step: update in the drag direction right away
		         if(down&&move&&Math.abs(oldposition-position)>=5)
		         {
		        	 if(oldposition<position){
		        		 message.what=2;
		        		 myhandler.sendMessage(message);
		        	 }
		        	 if(oldposition>position){
		        		 message.what=-2;
		        		 myhandler.sendMessage(message);
		        	 }
		         }
//         small drag steps: update only after several have accumulated
		         if(down&&move&&Math.abs(oldposition-position)<5&&oldposition!=position)
		         {
		        	 // The first small step of a run records where it began. After five such ticks
		        	 // the net direction from that point decides the message, so tiny jitters do
		        	 // not restyle rows on every tick.
		        	 if(ErrorCount==0)
		        		 Errorposition=oldposition;
		        	 ErrorCount++;
		        	 if(ErrorCount>=5)
		        	 {
		        		 if(Errorposition<position){
			        		 message.what=2;
			        		 myhandler.sendMessage(message);
			        	 }
			        	 if(Errorposition>position){
			        		 message.what=-2;
			        		 myhandler.sendMessage(message);
			        	 }
		        		 ErrorCount=0;
		        	 }
		         }	         
		         // On release, a moving offset still sends a direction update, while a stationary
		         // one sends 0 so the handler snaps to the rounded row.
		         if(up)
		         {
		        	 if(oldposition<position){
		        		 message.what=2;
		        		 myhandler.sendMessage(message);
		        	 }
		        	 if(oldposition>position){
		        		 message.what=-2;
		        		 myhandler.sendMessage(message);
		        	 }
		        	 if(oldposition==position){
		        		 message.what=0;
		        		 myhandler.sendMessage(message);
		        	 }
		         }
		         // Cleared so the next tick sees only the flags the scroll view reports then.
		         up=false;
		         down=false;
		         move=false;
			 }  
		 }, 20,2);
	}
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there. It
	 * reads the size, SizePosition and ColorPosition values last written by the timer. It touches
	 * rows from index ColorPosition (or SizePosition) up to four above it, which stay inside the
	 * 24-entry list only while those positions are 19 or less.
	 */
	private Handler myhandler=new Handler(){
         @Override
         public void handleMessage(android.os.Message msg) {
        	 switch (msg.what) {
			// Offset is rising. The centre size moves from row +2 toward row +3 as size grows. For
			// size 3 the five rows get sizes 7, 17, 27, 23 and 13.
			case 2:
				if(size>5){
		            GEOsize.get(ColorPosition).setTextColor(0xFFA0A0A0);
		            GEOsize.get(SizePosition).setTextSize(10-size);
		            GEOsize.get(ColorPosition+1).setTextColor(0xFF959595);
		            GEOsize.get(SizePosition+1).setTextSize(20-size);
		            GEOsize.get(ColorPosition+2).setTextColor(0xFF000000);
		            GEOsize.get(SizePosition+2).setTextSize(30-size);
		            GEOsize.get(ColorPosition+3).setTextColor(0xFF959595);
		            GEOsize.get(SizePosition+3).setTextSize(20+size);
		            GEOsize.get(ColorPosition+4).setTextColor(0xFFA0A0A0);
		            GEOsize.get(SizePosition+4).setTextSize(10+size);
				}else{
		            GEOsize.get(ColorPosition).setTextColor(0xFFA0A0A0);
		            GEOsize.get(SizePosition).setTextSize(10-size);
		            GEOsize.get(ColorPosition+1).setTextColor(0xFF959595);
		            GEOsize.get(SizePosition+1).setTextSize(20-size);
		            GEOsize.get(ColorPosition+2).setTextColor(0xFF000000);
		            GEOsize.get(SizePosition+2).setTextSize(30-size);
		            GEOsize.get(ColorPosition+3).setTextColor(0xFF959595);
		            GEOsize.get(SizePosition+3).setTextSize(20+size);
		            GEOsize.get(ColorPosition+4).setTextColor(0xFFA0A0A0);
		            GEOsize.get(SizePosition+4).setTextSize(10+size);
				}
				break;
			// Release with no movement. The scroll snaps to the start of the rounded row, and the
			// resting sizes 10, 20, 30, 20, 10 are applied around it.
			case 0:
				myscrollview.scrolloto(ColorPosition*100);
                GEOsize.get(ColorPosition).setTextColor(0xFFA0A0A0);
                GEOsize.get(ColorPosition).setTextSize(10);
                GEOsize.get(ColorPosition+1).setTextColor(0xFF959595);
                GEOsize.get(ColorPosition+1).setTextSize(20);
                GEOsize.get(ColorPosition+2).setTextColor(0xFF000000);
                GEOsize.get(ColorPosition+2).setTextSize(30);
                GEOsize.get(ColorPosition+3).setTextColor(0xFF959595);
                GEOsize.get(ColorPosition+3).setTextSize(20);
                GEOsize.get(ColorPosition+4).setTextColor(0xFFA0A0A0);
                GEOsize.get(ColorPosition+4).setTextSize(10);
				break;
			case -2:
		        // Offset is falling. Sizes are computed from the remaining distance to the next
		        // step. For size 3, othersize is 7 and the rows get 17, 27, 23, 13 and 3.
		        othersize=10-size;
				if(size>5){
	                GEOsize.get(ColorPosition).setTextColor(0xFFA0A0A0);
	                GEOsize.get(SizePosition).setTextSize(10+othersize);
	                GEOsize.get(ColorPosition+1).setTextColor(0xFF959595);
	                GEOsize.get(SizePosition+1).setTextSize(20+othersize);
	                GEOsize.get(ColorPosition+2).setTextColor(0xFF000000);
	                GEOsize.get(SizePosition+2).setTextSize(30-othersize);
	                GEOsize.get(ColorPosition+3).setTextColor(0xFF959595);
	                GEOsize.get(SizePosition+3).setTextSize(20-othersize);
	                GEOsize.get(ColorPosition+4).setTextColor(0xFFA0A0A0);
	                GEOsize.get(SizePosition+4).setTextSize(10-othersize);
				}else{
	                GEOsize.get(ColorPosition).setTextColor(0xFFA0A0A0);
	                GEOsize.get(SizePosition).setTextSize(10+othersize);
	                GEOsize.get(ColorPosition+1).setTextColor(0xFF959595);
	                GEOsize.get(SizePosition+1).setTextSize(20+othersize);
	                GEOsize.get(ColorPosition+2).setTextColor(0xFF000000);
	                GEOsize.get(SizePosition+2).setTextSize(30-othersize);
	                GEOsize.get(ColorPosition+3).setTextColor(0xFF959595);
	                GEOsize.get(SizePosition+3).setTextSize(20-othersize);
	                GEOsize.get(ColorPosition+4).setTextColor(0xFFA0A0A0);
	                GEOsize.get(SizePosition+4).setTextSize(10-othersize);	
				}
				break;
			default:
				break;
			}
         }
	};
	@Override
	protected void onDestroy() {
		// The picker's timer thread would otherwise run on, holding this screen.
		mytimer.cancel();
		super.onDestroy();
	}
	/*检测Google Play服务*/
	private Boolean IsGooglePlayAvailable(){
	     // SUCCESS yields true. Any other status shows the library's error dialog with request
	     // code 0, if one is returned, and yields false.
	     int isGooglePlay=GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	          if(isGooglePlay==ConnectionResult.SUCCESS){
	              return true;
	          }else{
	             Dialog dialog=GooglePlayServicesUtil.getErrorDialog(isGooglePlay, this, 0);
	             if(dialog!=null){
	                 dialog.show();
	              }
	              return false;
	         }
	}
}
