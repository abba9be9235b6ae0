/*
 * Adapts a list of messages for a list view, showing one message's content text per row. Rows are
 * reused, and their text view is cached in a ViewHolder stored in the view's tag.
 */
package com.valrevan.justrack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrevan.entity.MyMessage;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class MessageItemAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<MyMessage> messageList;

	public MessageItemAdapter(Context context, List<MyMessage> messageList) {
		// The caller's list is kept by reference, so later changes to it affect the counts and
		// rows given here.
		this.messageList = messageList;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return messageList.size();
	}

	public Object getItem(int position) {
		return messageList.get(position);
	}


	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the message.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is offered; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.message_item, null);
			viewHolder = new ViewHolder();
			viewHolder.messageText = (TextView) convertView.findViewById(R.id.messageText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyMessage message = messageList.get(position);
		viewHolder.messageText.setText(message.getContent());
		return convertView;
	}

	public final class ViewHolder {
		public TextView messageText;
	}
}
