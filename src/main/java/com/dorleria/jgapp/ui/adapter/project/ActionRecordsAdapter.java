/*
 * Lists ActionRecordPojo items in a ListView, with each row showing a title, an actor name, a date
 * and, when formType is 1, a status icon. The list is filled through add and addAll and emptied
 * with clearAll. None of these notify the view, so callers must call notifyDataSetChanged. getView
 * reuses rows through a ListHolder stored as the view's tag.
 */
package com.dorleria.jgapp.ui.adapter.project;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.ActionRecordPojo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 行动中心 待办 已办 适配器
 */

public class ActionRecordsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ActionRecordPojo> list;
    /**
     * Chooses the row style. Only the value 1 shows the status icon, and every other value hides
     * it.
     */
    private int formType;

    public ActionRecordsAdapter(Context context, int formType) {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
        this.formType = formType;
    }
    
    /**
     * Keeps the caller's list object, so add, addAll and clearAll change that same list.
     */
    public ActionRecordsAdapter(Context context, List<ActionRecordPojo> list, int formType) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.formType = formType;
    }

    public void add(ActionRecordPojo record) {
        if (record == null) {
            return;
        }

        this.list.add(record);
    }

    public void addAll(List<ActionRecordPojo> records) {
        if (records == null) {
            return;
        }

        list.addAll(records);
    }

    public void clearAll() {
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
    public ActionRecordPojo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListHolder holder;
        // A new row is inflated and its child views are looked up once. A recycled row gets them
        // back from its tag.
        if (convertView == null) {
            holder = new ListHolder();
            convertView = inflater.inflate(R.layout.list_item_action_record, null);
            holder.titleTv = convertView.findViewById(R.id.tv_title);
            holder.actorTv = convertView.findViewById(R.id.tv_actor);
            holder.dateTv = convertView.findViewById(R.id.tv_date);
            holder.statusImage = convertView.findViewById(R.id.image_status);
            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }

        holder.titleTv.setText(list.get(position).getTitle());
        holder.actorTv.setText(list.get(position).getName());
        // An empty or null date clears the text. Otherwise the value is read as year-month-day
        // plus hours, minutes and seconds, and only the year-month-day part is shown. If parsing
        // or formatting throws, the raw string is shown instead.
        if (TextUtils.isEmpty(list.get(position).getDate())) {
            holder.dateTv.setText(null);
        } else {
            try {
                Date date = TimeUtils.string2Date(list.get(position).getDate(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA));
                String dateStr = TimeUtils.date2String(date, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
                holder.dateTv.setText(dateStr);
            } catch (Exception e) {
                holder.dateTv.setText(list.get(position).getDate());
            }
        }
        if (formType == 1) {
            // Statuses 1, 2 and 3 pick the finished, approving and rejected icons. Any other
            // status sets no image in this call.
            switch (list.get(position).getStatus()) {
                case 1:
                    holder.statusImage.setImageResource(R.drawable.ic_process_finished);
                    break;
                case 2:
                    holder.statusImage.setImageResource(R.drawable.ic_process_approving);
                    break;
                case 3:
                    holder.statusImage.setImageResource(R.drawable.ic_process_rejected);
                    break;
            }
        } else {
            holder.statusImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ListHolder {
        TextView titleTv;
        TextView actorTv;
        TextView dateTv;
        ImageView statusImage;
    }

}
