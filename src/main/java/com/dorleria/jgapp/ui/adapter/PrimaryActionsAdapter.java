/*
 * Shows a list of actions in which at most one row, the one at the current position, is drawn
 * highlighted. That row's text color, background and icon switch to a selected set. select moves
 * the highlight and redraws the list, while getCurrentPosition and getCurrentPojo report it to the
 * caller. The icon comes from the action's img key, looked up among seven fixed keys, each with
 * one drawable for the highlighted state and one for the plain state.
 */
package com.dorleria.jgapp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.ActionPojo;

import java.util.ArrayList;
import java.util.List;

public class PrimaryActionsAdapter extends BaseAdapter {
    private final Context mContext;
    private List<ActionPojo> list;
    private final LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is highlighted before any select call; it is neither checked
     * against the list size nor reset by clear.
     */
    private int curPos = 0;

    public PrimaryActionsAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
    }

    public PrimaryActionsAdapter(Context context, List<ActionPojo> list) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Appends without notifying; the caller refreshes the list afterwards.
     */
    public void addAll(List<ActionPojo> list) {
        this.list.addAll(list);
    }

    public void clear() {
        this.list.clear();
    }

    public int getCurrentPosition() {
        return curPos;
    }

    /**
     * Reads the list at the current position, so on an empty list, or after clearing below curPos,
     * it throws IndexOutOfBoundsException.
     */
    public ActionPojo getCurrentPojo() {
        return list.get(curPos);
    }

    /**
     * No range check; a position outside the list leaves every row drawn plain.
     */
    public void select(int position) {
        curPos = position;
        notifyDataSetChanged();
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

    /**
     * Ids are just positions, so they name a different action once the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListHolder holder;
        // The holder is stored as the view's tag on first inflation, so a reused row skips the
        // findViewById lookups.
        if (convertView == null) {
            holder = new ListHolder();
            convertView = inflater.inflate(R.layout.list_item_action_primary, null);
            holder.actionImage = convertView.findViewById(R.id.image_action);
            holder.actionTv = convertView.findViewById(R.id.tv_action);
            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }
        // Both branches set text color, background and icon on every bind, because a reused row
        // may last have shown the other state.
        if (position == curPos) {
            holder.actionTv.setTextColor(mContext.getResources().getColor(R.color.primary_text));
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.second_list_bg));
            // A key not among the seven cases, or an empty one, sets no image, so the icon stays
            // as the reused row last showed it.
            if (!TextUtils.isEmpty(list.get(position).getImg())) {
                switch (list.get(position).getImg()) {
                    case "personnel":
                        holder.actionImage.setImageResource(R.drawable.ic_rsgl_s);
                        break;
                    case "contract":
                        holder.actionImage.setImageResource(R.drawable.ic_dagl_s);
                        break;
                    case "finance":
                        holder.actionImage.setImageResource(R.drawable.ic_cwgl_s);
                        break;
                    case "other":
                        holder.actionImage.setImageResource(R.drawable.ic_grgl_s);
                        break;
                    case "project":
                        holder.actionImage.setImageResource(R.drawable.ic_jygl_s);
                        break;
                    case "xm":
                        holder.actionImage.setImageResource(R.drawable.ic_jsz_s);
                        break;
                    case "chief":
                        holder.actionImage.setImageResource(R.drawable.ic_xzgl_s);
                        break;
                }
            }
        } else {
            holder.actionTv.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.primary_list_bg));
            if (!TextUtils.isEmpty(list.get(position).getImg())) {
                switch (list.get(position).getImg()) {
                    case "personnel":
                        holder.actionImage.setImageResource(R.drawable.ic_rsgl_n);
                        break;
                    case "contract":
                        holder.actionImage.setImageResource(R.drawable.ic_dagl_n);
                        break;
                    case "finance":
                        holder.actionImage.setImageResource(R.drawable.ic_cwgl_n);
                        break;
                    case "other":
                        holder.actionImage.setImageResource(R.drawable.ic_grgl_n);
                        break;
                    case "project":
                        holder.actionImage.setImageResource(R.drawable.ic_jygl_n);
                        break;
                    case "xm":
                        holder.actionImage.setImageResource(R.drawable.ic_jsz_n);
                        break;
                    case "chief":
                        holder.actionImage.setImageResource(R.drawable.ic_xzgl_n);
                        break;
                }
            }
        }
        holder.actionTv.setText(list.get(position).getText());
        return convertView;
    }

    class ListHolder {
        ImageView actionImage;
        TextView actionTv;
    }

}
