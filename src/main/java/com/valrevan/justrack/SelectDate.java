/*
 * Builds a time span from a day and two times, then fetches data for it on a worker thread. The
 * day choice and the start and end times live in fields, and showDay and showTime mirror them on
 * screen. query() checks the span and starts HistoryThread or OilReportThread. Each thread stores
 * its result in SWApplication and posts to handler, which opens the matching screen. Two popup
 * windows let the user pick the date and the times.
 */
package com.valrevan.justrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valrevan.entity.History;
import com.valrevan.entity.OilReport;
import com.valrevan.entity.SResponse;
import com.valrevan.util.SProtocol;
import com.valrevan.util.ValreVanClient;
import com.valrevan.widgets.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * A day and a start and end time for glob.curVehicle. glob.menuIndex 5 asks for the fuel report
 * (OilReportShow); otherwise, menu 1 or Dizhijiexi's playback button, for the track (ShowHistory).
 */
@SuppressLint("HandlerLeak")
public class SelectDate extends Activity {
	private SWApplication glob;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Indexes 0 to 2 mark today, yesterday and the day before; 3 marks a date picked in the popup.
	 * showDay highlights exactly one of them.
	 */
	private ImageView[] dayimgs = new ImageView[4];
	private TextView datetext, timetext;
	/**
	 * Only its date part is used: showDay and query format it as yyyy-MM-dd, so its time of day
	 * never matters.
	 */
	private Calendar day = Calendar.getInstance();
	/**
	 * The defaults cover the whole day, 00:00 to 23:59.
	 */
	private int startHour = 0, startMinute = 0, endHour = 23, endMinute = 59;
	private boolean oilReport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date);
		glob = (SWApplication) getApplicationContext();
		progressDialog = new CustomProgressDialog(this);
		// Read once here, so the menu chosen before this screen opened decides the request, the
		// title and the messages.
		oilReport = glob.menuIndex == 5;
		((TextView) findViewById(R.id.date_title)).setText(oilReport ? R.string.Main_menu5 : R.string.History_title);

		findViewById(R.id.selectdate_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		datetext = (TextView) findViewById(R.id.selectdate_datetext);
		timetext = (TextView) findViewById(R.id.selectdate_timetext);
		dayimgs[0] = (ImageView) findViewById(R.id.selectdate_todayimg);
		dayimgs[1] = (ImageView) findViewById(R.id.selectdate_yesterdayimg);
		dayimgs[2] = (ImageView) findViewById(R.id.selectdate_TDByesterdayimg);
		dayimgs[3] = (ImageView) findViewById(R.id.selectdate_customimg);
		int[] daylinears = {R.id.selectdate_Todaylinear, R.id.selectdate_Yesterdaylinear, R.id.selectdate_TDBYesterdaylinear};
		for (int i = 0; i < daylinears.length; i++) {
			// A final copy is made on each pass because the anonymous listener captures it, while
			// i itself keeps changing.
			final int daysAgo = i;
			findViewById(daylinears[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Starting again from now keeps repeated taps from stacking: tapping yesterday
					// twice still goes back one day, not two.
					day = Calendar.getInstance();
					day.add(Calendar.DATE, -daysAgo);
					showDay(daysAgo);
				}
			});
		}
		findViewById(R.id.selectdate_Customlinear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseDate();
			}
		});
		findViewById(R.id.selectdate_chosetimeRelativelayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseTime();
			}
		});
		findViewById(R.id.selectdate_query).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				query();
			}
		});
		showDay(0);
		showTime();
	}

	private void showDay(int selected) {
		for (int i = 0; i < dayimgs.length; i++) {
			dayimgs[i].setImageResource(i == selected ? R.drawable.selectdate_selected : R.drawable.selectdate_normal);
		}
		datetext.setText(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
	}

	private void showTime() {
		timetext.setText(String.format("%02d:%02d - %02d:%02d", startHour, startMinute, endHour, endMinute));
	}

	/**
	 * Inflates a layout into a full-width popup at the bottom of the screen. The query button
	 * serves only as the view that gives the popup its window. The last constructor argument makes
	 * the popup focusable so its pickers take input.
	 */
	private PopupWindow popup(int layout) {
		View view = getLayoutInflater().inflate(layout, null);
		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View anchor = findViewById(R.id.selectdate_query);
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		return popupWindow;
	}

	private void chooseDate() {
		final PopupWindow popupWindow = popup(R.layout.selectdate_datepopwindow);
		View view = popupWindow.getContentView();
		final DatePicker picker = (DatePicker) view.findViewById(R.id.selectdate_datepicker);
		// No future day can be picked.
		picker.setMaxDate(System.currentTimeMillis());
		view.findViewById(R.id.selectdate_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				day = Calendar.getInstance();
				// DatePicker's month is zero-based like Calendar's, so it passes straight through.
				day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				showDay(3);
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.selectdate_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	private void chooseTime() {
		final PopupWindow popupWindow = popup(R.layout.selectdate_timepopwindow);
		View view = popupWindow.getContentView();
		final TimePicker start = (TimePicker) view.findViewById(R.id.selecttime_start);
		final TimePicker end = (TimePicker) view.findViewById(R.id.selecttime_end);
		start.setIs24HourView(true);
		end.setIs24HourView(true);
		// The pickers open on the current span, so pressing OK without changes keeps it.
		start.setCurrentHour(startHour);
		start.setCurrentMinute(startMinute);
		end.setCurrentHour(endHour);
		end.setCurrentMinute(endMinute);
		view.findViewById(R.id.selecttime_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startHour = start.getCurrentHour();
				startMinute = start.getCurrentMinute();
				endHour = end.getCurrentHour();
				endMinute = end.getCurrentMinute();
				showTime();
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.selecttime_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * The span is the chosen day from the start minute's first second to the end minute's last.
	 */
	private void query() {
		// Compares minutes since midnight. 08:30 to 08:29 gives 510 > 509 and is refused. Equal
		// times pass, so 08:30 to 08:30 becomes 08:30:00 to 08:30:59.
		if (startHour * 60 + startMinute > endHour * 60 + endMinute) {
			Toast.makeText(this, oilReport ? R.string.SelectOil_error : R.string.History_dateTip1, Toast.LENGTH_SHORT).show();
			return;
		}
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		String start = String.format("%02d:%02d:00", startHour, startMinute);
		String end = String.format("%02d:%02d:59", endHour, endMinute);
		progressDialog.setMessage(getResources().getString(oilReport ? R.string.SelectOil_querying : R.string.History_query_ing));
		progressDialog.show();
		// The fuel report takes each bound as one "date time" string; the track takes the day and
		// both times separately.
		if (oilReport) {
			new OilReportThread(date + " " + start, date + " " + end).start();
		} else {
			new HistoryThread(date, start, end).start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A msg entry in the data carries failure text, and its absence is taken as success.
			String error = msg.getData().getString("msg");
			if (error != null) {
				Toast.makeText(SelectDate.this, error, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			// what tells the two requests apart: 0 is the track and 1 is the fuel report.
			if (msg.what == 0) {
				// An empty track is not opened, because ShowHistory starts from the first point.
				if (glob.histories.isEmpty()) {
					Toast.makeText(SelectDate.this, R.string.History_nodata, Toast.LENGTH_SHORT).show();
					return;
				}
				intent.setClass(SelectDate.this, ShowHistory.class);
			} else {
				intent.setClass(SelectDate.this, OilReportShow.class);
			}
			startActivity(intent);
		}
	};


	class HistoryThread extends Thread {
		private String date, start, end;

		HistoryThread(String date, String start, String end) {
			this.date = date;
			this.start = start;
			this.end = end;
		}

		@SuppressWarnings("unchecked")
		public void run() {
			// curVehicle must already be set; VehicleList sets it before opening this screen. The
			// final 1 is passed as it stands.
			SResponse ret = ValreVanClient.getVehHistoryData(glob.curVehicle.getSystemNo(), date, start, end, 1);
			if (ret.getCode() == 0) {
				// The list is replaced only on code 0; otherwise the previous list stays in
				// glob.histories.
				glob.histories = (List<History>) ret.getResult();
			}
			// Posting moves the result back to the UI thread, where handler decides what to open.
			handler.sendMessage(SProtocol.message(0, ret));
		}
	}

	class OilReportThread extends Thread {
		private String start, end;

		OilReportThread(String start, String end) {
			this.start = start;
			this.end = end;
		}

		@SuppressWarnings("unchecked")
		public void run() {
			SResponse ret = ValreVanClient.getOilReport(glob.curVehicle.getSystemNo(), start, end);
			if (ret.getCode() == 0) {
				// As with the track, glob.OilReports changes only on success.
				glob.OilReports = (List<OilReport>) ret.getResult();
			}
			handler.sendMessage(SProtocol.message(1, ret));
		}
	}

	/**
	 * Back finishes. Returning true marks every key-down as handled here, so none is passed on.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return true;
	}
}
