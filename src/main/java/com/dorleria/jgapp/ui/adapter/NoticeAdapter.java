/*
 * Backs a ListView of notices, each showing a title, a labelled creator and a creation date. The
 * list is fixed at construction and never null. addAll and clearAll redraw right away. getView
 * recycles row views through a NoticeViewHolder stored in the view tag.
 */
package com.dorleria.jgapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.NoticePojo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NoticeAdapter extends BaseAdapter {

    private final List<NoticePojo> list;
    private final LayoutInflater inflater;

    public NoticeAdapter(Context context, List<NoticePojo> list) {
        this.inflater = LayoutInflater.from(context);
        // A null argument becomes an empty list, so later calls never meet a null list.
        if (list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list = list;
        }
    }

    /**
     * A null batch is ignored and triggers no redraw.
     */
    public void addAll(List<NoticePojo> pojos) {
        if (pojos == null) {
            return;
        }
        this.list.addAll(pojos);
        notifyDataSetChanged();
    }

    public void clearAll() {
        this.list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (null != this.list) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public NoticePojo getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class NoticeViewHolder {
        public TextView titleTv;
        public TextView nameTv;
        public TextView dateTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder holder = null;
        if (convertView == null) {
            holder = new NoticeViewHolder();
            convertView = this.inflater.inflate(R.layout.list_item_notice_2, null);
            holder.titleTv = convertView.findViewById(R.id.tv_title);
            holder.nameTv = convertView.findViewById(R.id.tv_name);
            holder.dateTv = convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }
        holder.titleTv.setText(this.list.get(position).getTitle());
        holder.nameTv.setText("创建人: " + this.list.get(position).getName());
        try {
            // A timestamp in yyyy-MM-dd HH:mm:ss form is parsed and written back as its yyyy-MM-dd
            // part only.
            String time = TimeUtils.date2String(TimeUtils.string2Date(this.list.get(position).getDate(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)), new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
            holder.dateTv.setText("创建时间: " + time);
        } catch (Exception e) {
            holder.dateTv.setText("创建时间: " + this.list.get(position).getDate());
        }

        return convertView;
    }
}
