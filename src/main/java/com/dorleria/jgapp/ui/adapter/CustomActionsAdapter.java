/*
 * Backs a grid of home-screen actions, with each cell showing an icon and a label taken from an
 * ActionPojo. The last cell always gets the "all actions" icon whatever its own image value, while
 * its label still comes from the item. getJson hands back the whole list serialised as JSON.
 */
package com.dorleria.jgapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.ActionPojo;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomActionsAdapter extends BaseAdapter {
	class ListHolder {
		ImageView actionImage;
		TextView actionTv;
	}

	private LayoutInflater inflater;

	private List<ActionPojo> list;

	public CustomActionsAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<ActionPojo>();
	}

	public CustomActionsAdapter(Context context, List<ActionPojo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void add(ActionPojo obj) {
		if (obj == null) {
			return;
		}
		list.add(obj);
	}

	public void addAll(List<ActionPojo> objs) {
		if (objs == null) {
			return;
		}
		list.addAll(objs);
	}

	public void clearAll() {
		list.clear();
	}

	/**
	 * Serialises every entry in list order, including the last one, whose icon is replaced only on
	 * screen.
	 */
	public String getJson() {
		return JsonUtils.toJson(list);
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
			convertView = inflater.inflate(R.layout.grid_item_home_actions, null);
			holder.actionImage = convertView.findViewById(R.id.image_action);
			holder.actionTv = convertView.findViewById(R.id.tv_action);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}
		// With five actions, position 4 gets the "all actions" icon and positions 0 to 3 get icons
		// that AppUtils looks up from each action's image value. An empty list never reaches here,
		// because getCount returns 0.
		if (position == list.size() - 1) {
			holder.actionImage.setImageResource(R.drawable.ic_all_actions);
		} else {
			holder.actionImage.setImageResource(AppUtils.getImageResource(list.get(position).getImg()));
		}
		holder.actionTv.setText(list.get(position).getText());
		return convertView;
	}

}
