/*
 * Feeds a ListView with process entries. Each row shows a name, a labelled assignee, a title, a
 * creation date and an icon chosen from the entry's form key. Row views are recycled through a
 * ListHolder kept in the view tag. add, addAll and clearAll change the list without calling
 * notifyDataSetChanged, so the caller must do that itself.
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
import com.dorleria.jgapp.entity.MyProcessPojo;
import com.dorleria.jgapp.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MyProcessAdapter extends BaseAdapter {

    private List<MyProcessPojo> list;
    private LayoutInflater inflater;

    /**
     * Starts with an empty list of its own; the other constructor stores the caller's list as-is.
     */
    public MyProcessAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.list = new ArrayList<>();
    }

    public MyProcessAdapter(Context context, List<MyProcessPojo> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void add(MyProcessPojo pojo) {
        // Null entries are ignored instead of being added.
        if (pojo == null) return;
        list.add(pojo);
    }

    public void addAll(List<MyProcessPojo> list) {
        if (list == null) return;
        this.list.addAll(list);
    }

    public void clearAll() {
        this.list.clear();
    }

    @Override
    public int getCount() {
        if (null != list) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public MyProcessPojo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ListHolder {
        TextView titleTv;
        TextView actorTv;
        TextView keywordTv;
        TextView dateTv;
        ImageView actionImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListHolder holder = null;
        // A new view gets its child lookups done once and stored in the tag; a recycled view
        // reuses them from getTag.
        if (convertView == null) {
            holder = new ListHolder();
            convertView = inflater.inflate(R.layout.list_item_my_process, null);
            holder.actionImage = convertView.findViewById(R.id.image_action);
            holder.titleTv = convertView.findViewById(R.id.tv_title);
            holder.actorTv = convertView.findViewById(R.id.tv_actor);
            holder.keywordTv = convertView.findViewById(R.id.tv_keyword);
            holder.dateTv = convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }

        holder.titleTv.setText(list.get(position).getName());
        // The assignee is shown after a fixed label prefix.
        holder.actorTv.setText("申请人: " + list.get(position).getAssignee());
        holder.keywordTv.setText(list.get(position).getTitle());
        holder.dateTv.setText(list.get(position).getCreateDate());
        // The form key picks the icon through AppUtils.getImageResource.
        holder.actionImage.setImageResource(AppUtils.getImageResource(list.get(position).getFormKey()));
        return convertView;
    }

}
