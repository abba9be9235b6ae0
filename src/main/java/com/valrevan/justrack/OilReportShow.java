/*
 * Builds a fuel report table for the current vehicle from the report list on the shared
 * application object. The table is four vertical layouts side by side, for date, fuel, average and
 * total. For each report one text view is appended to every column, so the nth view of each column
 * forms row n. A back button closes the screen.
 */
package com.valrevan.justrack;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevan.entity.OilReport;

public class OilReportShow extends Activity {
	
	private LinearLayout datelinear,oillinear,avgoillinear,sumoillinear;
	
	SWApplication glob;
	
	private TextView title;
	private ImageButton back;
	
	private TextView temptextview = null;
	private TextPaint paint = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oilreportshow);
		glob = (SWApplication) this.getApplicationContext();
		title = (TextView)findViewById(R.id.oilreportshow_titleText);
		// The title is the current vehicle's number, so curVehicle must be set before this screen
		// opens.
		title.setText(glob.curVehicle.getVehNoF());
		
		datelinear = (LinearLayout)findViewById(R.id.oilreportshow_datelinear);
		oillinear = (LinearLayout)findViewById(R.id.oilreportshow_oillinear);
		avgoillinear = (LinearLayout)findViewById(R.id.oilreportshow_avgoillinear);
		sumoillinear = (LinearLayout)findViewById(R.id.oilreportshow_sumoillinear);
		back = (ImageButton)findViewById(R.id.oilreportshow_back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				OilReportShow.this.finish();				
			}
			
		});
		// Rows 0, 2, 4 and so on get the grey stripe, so the first row is shaded.
		int row = 0;
		// Logs the report count, then each report's fields, under the oilsize tag.
		Log.d("oilsize",""+glob.OilReports.size());
		// one row per report, even rows get a grey background
		for(OilReport thisOilReport : glob.OilReports){
			Log.d("oilsize","date "+thisOilReport.getData()+"oil "+thisOilReport.getOil()+"avg "+thisOilReport.getAvgOil()+
					"sum "+thisOilReport.getSumOil());
			temptextview = new TextView(getApplicationContext());
			// Appending an empty string turns the date into text whatever its type; an empty
			// report list leaves all four columns empty.
			temptextview.setText(thisOilReport.getData()+"");
			temptextview.setTextSize(15f);
			temptextview.setPadding(0, 10, 0, 10);
			temptextview.setTextColor(android.graphics.Color.BLACK);
			if(row % 2 ==0){
				temptextview.setBackgroundColor(0xffe8e8e8);
			}
			paint = temptextview.getPaint();
			temptextview.setGravity(Gravity.CENTER);
			datelinear.addView(temptextview);
			
			temptextview = new TextView(getApplicationContext());
			// The fuel, average and total cells add an L unit suffix, and each column has its own
			// text colour.
			temptextview.setText(thisOilReport.getOil()+"L");
			temptextview.setTextSize(15f);
			temptextview.setPadding(0, 10, 0, 10);
			temptextview.setTextColor(0xffdbde72);
			if(row % 2 ==0){
				temptextview.setBackgroundColor(0xffe8e8e8);
			}
			paint = temptextview.getPaint();
			temptextview.setGravity(Gravity.CENTER);
			oillinear.addView(temptextview);
			
			temptextview = new TextView(getApplicationContext());
			temptextview.setText(thisOilReport.getAvgOil()+"L");
			temptextview.setTextSize(15f);
			temptextview.setPadding(0, 10, 0, 10);
			temptextview.setTextColor(0xff27ace4);
			if(row % 2 ==0){
				temptextview.setBackgroundColor(0xffe8e8e8);
			}
			paint = temptextview.getPaint();
			temptextview.setGravity(Gravity.CENTER);
			avgoillinear.addView(temptextview);
			
			temptextview = new TextView(getApplicationContext());
			temptextview.setText(thisOilReport.getSumOil()+"L");
			temptextview.setTextSize(15f);
			temptextview.setPadding(0, 10, 0, 10);
			temptextview.setTextColor(0xffd11d4f);
			if(row % 2 ==0){
				temptextview.setBackgroundColor(0xffe8e8e8);
			}
			paint = temptextview.getPaint();
			temptextview.setGravity(Gravity.CENTER);
			sumoillinear.addView(temptextview);
			
			// The counter advances once per report, after all four cells, so a report's cells
			// share one shade: with three reports, rows 0 and 2 are grey and row 1 is plain.
			row++;
		}
	}	



}
