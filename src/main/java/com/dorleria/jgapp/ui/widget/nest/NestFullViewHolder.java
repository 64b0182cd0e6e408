/*
 * Wraps one item view and caches its children by id in a SparseArray, so a child that is found is
 * looked up only once. Each setter fetches a child through that cache, casts it to the needed type
 * and returns the holder so calls can be chained.
 */
package com.dorleria.jgapp.ui.widget.nest;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of one item view of a NestFullListView/NestFullGridView: finds the item's child views
 * once and keeps them.
 */
public class NestFullViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View itemView;

    public NestFullViewHolder(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A null result is stored too, but get returns null for it again, so an id that is not
            // found is searched on every call.
            views.put(viewId, view);
        }
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment.
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }

    public NestFullViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public NestFullViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public NestFullViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        View view = getView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }
}
