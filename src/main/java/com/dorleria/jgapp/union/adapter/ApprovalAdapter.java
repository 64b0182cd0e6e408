/*
 * Backs a ListView of approval items held in its own list, which add and addAll fill and clearAll
 * empties. getView reuses row views through a ListHolder kept in each view's tag. It styles the
 * status label with the colour AppUtils gives for the current status, and shows either the status
 * icon or the unread marker depending on approvable. It also picks the action icon from a key in
 * the item's extendParams JSON, and which key depends on the item's source. Changes to the list or
 * to approvable appear only after the owning list is told its data changed.
 */
package com.dorleria.jgapp.union.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.SizeUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.union.UnionMenuConfig;
import com.dorleria.jgapp.union.entity.ApprovalPojo;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApprovalAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ApprovalPojo> list;
    /**
     * When true, every row shows statusImage and never the unread marker; when false, the marker
     * may appear instead.
     */
    private boolean approvable;

    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    class ListHolder {
        TextView statusTv;
        TextView titleTv;
        TextView infoTv;
        TextView actorTv;
        TextView dateTv;
        ImageView statusImage;
        ImageView readStatusImage;
        ImageView actionImage;
    }

    public ApprovalAdapter(Context context, boolean approvable) {
        this.inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
        this.approvable = approvable;
    }

    /**
     * Null items are ignored, so the list never holds null.
     */
    public void add(ApprovalPojo pojo) {
        if (pojo == null) {
            return;
        }
        list.add(pojo);
    }

    /**
     * A null list is ignored; the items of a non-null list are copied into this adapter's own
     * list.
     */
    public void addAll(List<ApprovalPojo> list) {
        if (list == null) {
            return;
        }
        this.list.addAll(list);
    }

    public void clearAll() {
        this.list.clear();
    }

    public void setApprovable(boolean approvable) {
        this.approvable = approvable;
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public ApprovalPojo getItem(int position) {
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
            convertView = inflater.inflate(R.layout.union_list_item_approval, null);
            holder.statusTv = (TextView) convertView.findViewById(R.id.tv_status);
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
            holder.infoTv = (TextView) convertView.findViewById(R.id.tv_info);
            holder.actorTv = (TextView) convertView.findViewById(R.id.tv_actor);
            holder.dateTv = (TextView) convertView.findViewById(R.id.tv_date);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.image_status);
            holder.actionImage = (ImageView) convertView.findViewById(R.id.image_action);
            holder.readStatusImage = (ImageView) convertView.findViewById(R.id.image_read_status);
            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and this
        // call sits outside the try below.
        int statusColor = Color.parseColor(AppUtils.getApprovalStatusColor(list.get(position).getCurrentStatus()));
        GradientDrawable drawable = new GradientDrawable();
        // Alpha 20 of 255 gives a background at about 8% opacity in the status colour, behind text
        // drawn in the full colour.
        drawable.setColor(ColorUtils.setAlphaComponent(statusColor, 20));//透明度范围是0-255
        // 2 dp is converted to pixels, so the corner rounding has the same physical size on every
        // screen density.
        drawable.setCornerRadius(SizeUtils.dp2px(2));
        holder.statusTv.setText(list.get(position).getCurrentStatus());
        holder.statusTv.setTextColor(statusColor);
        holder.statusTv.setBackground(drawable);
        holder.titleTv.setText(list.get(position).getFlowName());
        holder.infoTv.setText(list.get(position).getTitle());
        holder.actorTv.setText(list.get(position).getLaunchUserName());
        holder.dateTv.setText(list.get(position).getCreatedate());

        if (approvable) {
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.readStatusImage.setVisibility(View.GONE);
        } else {
            holder.statusImage.setVisibility(View.GONE);
            // The marker shows only for an item that is not marked read and whose type equals the
            // literal tested here.
            if (!list.get(position).isMarkRead() && "抄送我的".equals(list.get(position).getType())) {
                holder.readStatusImage.setVisibility(View.VISIBLE);
            } else {
                holder.readStatusImage.setVisibility(View.GONE);
            }
        }

        try {
            // extendParams is parsed as a flat string map. The key looked up depends on source,
            // matched ignoring case: HR uses workflowCode, PROJECT uses formCode and MANAGE uses
            // formKey. A null map, a null source or any other source asks for the icon of an empty
            // key.
            Map<String, String> params = JsonUtils.parseObject(list.get(position).getExtendParams(), new TypeReference<Map<String, String>>() {});
            if (list.get(position).getSource() != null) {
                if ("HR".equalsIgnoreCase(list.get(position).getSource())) {
                    holder.actionImage.setImageResource(UnionMenuConfig.getApprovalIcon(params != null ? params.get("workflowCode") : ""));
                } else if ("PROJECT".equalsIgnoreCase(list.get(position).getSource())) {
                    holder.actionImage.setImageResource(UnionMenuConfig.getApprovalIcon(params != null ? params.get("formCode") : ""));
                } else if ("MANAGE".equalsIgnoreCase(list.get(position).getSource())) {
                    holder.actionImage.setImageResource(UnionMenuConfig.getApprovalIcon(params != null ? params.get("formKey") : ""));
                } else {
                    holder.actionImage.setImageResource(UnionMenuConfig.getApprovalIcon(""));
                }
            } else {
                holder.actionImage.setImageResource(UnionMenuConfig.getApprovalIcon(""));
            }
        } catch (Exception e) {
            // Parse or lookup failures are printed and otherwise ignored, and setImageResource is
            // then not called for this bind.
            e.printStackTrace();
        }
        return convertView;
    }
}
