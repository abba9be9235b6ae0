/*
 * Binds a list of Alarm objects to alarm_item rows using the view-holder pattern. A row view is
 * inflated once, its child views are looked up once, and the holder is kept in the view's tag, so
 * recycled views skip the lookups. Each bind stretches the row's inner layout to the width given
 * to the constructor and fills in type, time and system number from the alarm at that position.
 */
package com.valrevan.justrack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevan.entity.Alarm;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class AlarmItemAdapter extends BaseAdapter {
	
	public final class ViewHolder{
		public TextView alarmText;
		public TextView alarmTime;
		public TextView alarmsysno;
		public RelativeLayout relative;
		public Button DeleteButton;
	}
	
	/**
	 * Held by reference, so changes made by the caller show up after notifyDataSetChanged.
	 */
	private List<Alarm> alarmList;
	private LayoutInflater layoutInflater;
	/**
	 * Pixel width applied to every row's inner layout, for example the screen width.
	 */
	private int width;
	
	public AlarmItemAdapter(Context context, List<Alarm> alarmList,int width){
		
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
         // The position doubles as the id, so an item's id changes when an earlier item is
         // removed.
         return position;
     }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so one is inflated and its holder
		// is attached through setTag.
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.alarm_item, null);
			holder = new ViewHolder();
			holder.alarmText = (TextView) convertView.findViewById(R.id.alarmText);
			holder.alarmTime = (TextView) convertView.findViewById(R.id.alarmTime);
			holder.alarmsysno = (TextView) convertView.findViewById(R.id.alarmsysno);
			holder.relative = (RelativeLayout) convertView.findViewById(R.id.alarmlistitem_relative);
			holder.DeleteButton = (Button) convertView.findViewById(R.id.alarmlistitem_button);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Reapplied on every bind; the params object is changed in place and set back so the view
		// lays out again.
		ViewGroup.LayoutParams params = holder.relative.getLayoutParams();
	    params.width = width;
	    holder.relative.setLayoutParams(params);
		holder.alarmText.setText(alarmList.get(position).getAlarmType());
		holder.alarmTime.setText(alarmList.get(position).getTime());
		holder.alarmsysno.setText(alarmList.get(position).getSystemNo());
		
		//删除
		holder.DeleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		holder.relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		return convertView;
	}
}
