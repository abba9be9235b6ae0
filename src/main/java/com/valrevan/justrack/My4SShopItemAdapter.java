/*
 * Feeds a list view one row per shop, showing the shop's name, and reuses the row views the list
 * recycles so each is inflated only once.
 */
package com.valrevan.justrack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrevan.entity.My4SShop;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class My4SShopItemAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<My4SShop> fSList;

	/**
	 * The caller's list is kept, not copied, so later changes to it are reflected in getCount and
	 * getView.
	 */
	public My4SShopItemAdapter(Context context, List<My4SShop> _fsList) {
		this.fSList = _fsList;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return fSList.size();
	}

	public Object getItem(int position) {
		return fSList.get(position);
	}

	public long getItemId(int position) {
		// The position itself is the id, so an item's id shifts when earlier items are inserted or
		// removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated and its text view cached in a holder tag; a recycled row reuses
		// that holder and skips the lookup.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.my4sshop_item,null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.fsText);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(fSList.get(position).getShopName());
		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
		
	}
}
