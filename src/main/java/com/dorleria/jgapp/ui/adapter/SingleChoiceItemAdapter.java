/*
 * Shows key-value pairs as a radio list where at most one row, the one at curPos, has its radio
 * drawn on, and each row's text is the pair's key. select stores the position and redraws;
 * getCurPos reports it, with -1 meaning nothing chosen.
 */
package com.dorleria.jgapp.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceItemAdapter extends BaseAdapter {
    private List<KeyValue> list;
    private LayoutInflater inflater;
    /**
     * -1 matches no row, since positions start at 0; it is not reset when the list is replaced.
     */
    private int curPos;

    public SingleChoiceItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
        curPos = -1;
    }

    public SingleChoiceItemAdapter(Context context, List<KeyValue> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        curPos = -1;
    }

    public void addAll(List<KeyValue> list) {
        this.list.addAll(list);
    }

    public void clearAll() {
        list.clear();
    }

    /**
     * Replaces the contents in place, but neither notifies nor resets curPos, so the caller
     * refreshes and, if needed, selects again; e.g. with curPos 2, the third new item shows as
     * chosen.
     */
    public void setAll(List<KeyValue> list) {
        this.clearAll();
        this.addAll(list);
    }

    public int getCurPos() {
        return curPos;
    }

    public void select(int pos) {
        curPos = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Nullable
    @Override
    public KeyValue getItem(int position) {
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
            convertView = inflater.inflate(R.layout.list_item_single_choice, null);
            holder.textView = convertView.findViewById(R.id.tv_title);
            holder.imageView = convertView.findViewById(R.id.image_radio);
            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }
        // The radio is set as the ImageView's background on every bind, on or off, because the row
        // may be reused from another position.
        if (position == curPos) holder.imageView.setBackgroundResource(R.drawable.radio_btn_s);
        else holder.imageView.setBackgroundResource(R.drawable.radio_btn_n);
        holder.textView.setText(list.get(position).getKey());
        return convertView;
    }

    class ListHolder {
        TextView textView;
        ImageView imageView;
    }

}
