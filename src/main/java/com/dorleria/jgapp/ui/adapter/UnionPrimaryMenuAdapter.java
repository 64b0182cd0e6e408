/*
 * Adapts a list of UnionMenu entries for a RecyclerView and highlights one selected row. Callers
 * fill it with add, pick a row with select, which rebinds every row, and read the choice back with
 * getCurIndex. Clicks are passed out by position through OnUnionMenuClickListener.
 */
package com.dorleria.jgapp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.union.UnionMenuConfig;
import com.dorleria.jgapp.union.entity.UnionMenu;

import java.util.ArrayList;
import java.util.List;

public class UnionPrimaryMenuAdapter extends RecyclerView.Adapter<UnionPrimaryMenuAdapter.PrimaryMenuViewHolder>{

    private final Context mContext;
    private final List<UnionMenu> list;
    /**
     * Position of the highlighted row. It is only compared against bound positions, so a value
     * beyond the list size highlights nothing.
     */
    private int curIndex = 0;
    private OnUnionMenuClickListener onUnionMenuClickListener;

    public void setOnUnionMenuClickListener(
            OnUnionMenuClickListener onUnionMenuClickListener) {
        this.onUnionMenuClickListener = onUnionMenuClickListener;
    }

    public UnionPrimaryMenuAdapter(Context context) {
        this.mContext = context;
        this.list = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object itself, so later clear or add calls change that same list.
     */
    public UnionPrimaryMenuAdapter(Context context, List<UnionMenu> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Resets the selection to the first row. Like add, it does not notify the RecyclerView, so the
     * caller must call notifyDataSetChanged afterwards.
     */
    public void clear() {
        if (list != null) {
            list.clear();
        }
        curIndex = 0;
    }

    public void add(List<UnionMenu> items) {
        if (items != null) {
            list.addAll(items);
        }
    }

    public UnionMenu get(int index) {
        return list.get(index);
    }

    public void select(int index) {
        curIndex = index;
        notifyDataSetChanged();
    }

    public int getCurIndex() {
        return curIndex;
    }

    @Override
    public PrimaryMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_menu_primary, parent, false);
        return new PrimaryMenuViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PrimaryMenuViewHolder holder, final int position) {
        holder.unionMenuTv.setText(list.get(position).getName());
        // Both branches set background, text colour and icon, so a recycled row never keeps the
        // other state. With three menus and curIndex 1, row 1 gets second_list_bg, primary_text
        // and the icon from getMenuIcon. Rows 0 and 2 get primary_list_bg, secondary_text and the
        // icon from getMenuIconGray.
        if (curIndex == position) {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.second_list_bg));
            holder.unionMenuTv.setTextColor(mContext.getResources().getColor(R.color.primary_text));
            holder.unionMenuIv.setImageResource(UnionMenuConfig.getMenuIcon(list.get(position).getCode()));
        } else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.primary_list_bg));
            holder.unionMenuTv.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
            holder.unionMenuIv.setImageResource(UnionMenuConfig.getMenuIconGray(list.get(position).getCode()));
        }

        // The listener is attached only at bind time, so it must be set before rows are bound if
        // those rows are to report clicks.
        if (onUnionMenuClickListener != null) {
            holder.itemView.setOnClickListener(v -> onUnionMenuClickListener.onMenuClick(position));
        }
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }


    class PrimaryMenuViewHolder extends RecyclerView.ViewHolder {

        private final ImageView unionMenuIv;
        private final TextView unionMenuTv;

        public PrimaryMenuViewHolder(View itemView) {
            super(itemView);

            unionMenuIv = itemView.findViewById(R.id.iv_union_menu);
            unionMenuTv = itemView.findViewById(R.id.tv_union_menu);
        }

    }


}
