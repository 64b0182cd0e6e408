/*
 * Backs a ListView of messages, showing each one's title, content and creation date exactly as
 * stored. Rows are recycled through a holder kept in each view's tag.
 */
package com.dorleria.jgapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.MessagePojo;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	class ListHolder {
		TextView contentTv;
		TextView dateTv;
		TextView titleTv;
	}

	private LayoutInflater inflater;

	private List<MessagePojo> list;

	public MessageAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<MessagePojo>();
	}

	/**
	 * The given list is used directly, so add, addAll and clearAll also change the caller's list.
	 */
	public MessageAdapter(Context context, List<MessagePojo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * A null message is ignored. The view is not refreshed here, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void add(MessagePojo obj) {
		if (obj == null) {
			return;
		}
		list.add(obj);
	}

	public void addAll(List<MessagePojo> objs) {
		if (objs == null) {
			return;
		}
		list.addAll(objs);
	}

	public void clearAll() {
		list.clear();
	}

	@Override
	public int getCount() {
		if (list != null)
			return list.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder holder = null;
		if (convertView == null) {
			holder = new ListHolder();
			// Inflated without a parent, so layout params from the item's root element are not
			// applied.
			convertView = inflater.inflate(R.layout.list_item_message, null);
			holder.titleTv = convertView.findViewById(R.id.tv_title);
			holder.contentTv = convertView.findViewById(R.id.tv_content);
			holder.dateTv = convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}
		holder.titleTv.setText(list.get(position).getTitle());
		holder.contentTv.setText(list.get(position).getContent());
		// The date string is shown without reformatting, unlike the records list, which cuts its
		// dates down to the day.
		holder.dateTv.setText(list.get(position).getCreateDate());
		return convertView;
	}

}
