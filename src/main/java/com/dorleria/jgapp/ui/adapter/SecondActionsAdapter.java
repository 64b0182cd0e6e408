/*
 * Shows a plain list of actions, each row an icon and a label, with no selection state. The icon
 * resource id comes from AppUtils.getImageResource given the action's img key, and the label from
 * its text. Views are reused through a holder kept in each row's tag. addAll and clear change the
 * list without notifying, so the caller calls notifyDataSetChanged after them.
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

import java.util.ArrayList;
import java.util.List;

public class SecondActionsAdapter extends BaseAdapter {
    /**
     * With the two-argument constructor this is the caller's own list, so addAll and clear modify
     * it as well.
     */
    private List<ActionPojo> list;
    private LayoutInflater inflater;

    public SecondActionsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
    }

    public SecondActionsAdapter(Context context, List<ActionPojo> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void addAll(List<ActionPojo> list) {
        this.list.addAll(list);
    }

    public void clear() {
        list.clear();
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public ActionPojo getItem(int position) {
        if (list != null) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListHolder holder;
        if (convertView == null) {
            holder = new ListHolder();
            convertView = inflater.inflate(R.layout.list_item_action_second, null);
            holder.actionImage = convertView.findViewById(R.id.image_action);
            holder.actionTv = convertView.findViewById(R.id.tv_action);
            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }
        // The lookup runs on every bind, since a reused row still holds the previous action's
        // icon.
        holder.actionImage.setImageResource(AppUtils.getImageResource(list.get(position).getImg()));
        holder.actionTv.setText(list.get(position).getText());
        return convertView;
    }

    class ListHolder {
        ImageView actionImage;
        TextView actionTv;
    }
}
