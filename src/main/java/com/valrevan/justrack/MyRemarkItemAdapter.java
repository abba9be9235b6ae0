/*
 * Backs a list view with remarks, one row per remark showing its text, reusing the row views the
 * list recycles.
 */
package com.valrevan.justrack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrevan.entity.MyRemark;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class MyRemarkItemAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<MyRemark> bwList;

	/**
	 * Keeps the caller's list rather than a copy, so the row count and text follow whatever that
	 * list holds when the list view asks.
	 */
	public MyRemarkItemAdapter(Context context, List<MyRemark> _bwList) {
		this.bwList = _bwList;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return bwList.size();
	}

	public Object getItem(int position) {
		return bwList.get(position);
	}

	public long getItemId(int position) {
		// Row position doubles as the item id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.myremark_item,null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.bwText);

			convertView.setTag(holder);
		} else {
			// Recycled rows carry the holder set in their tag when first inflated, so only the
			// text is updated here.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setText(bwList.get(position).getRemark());
		return convertView;
	}

	public final class ViewHolder {
		public TextView content;
	}
}
