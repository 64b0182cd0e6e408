package com.dorleria.jgapp.ui.widget.nest;

import java.util.List;

/**
 * Adapter of a NestFullListView/NestFullGridView: one item layout and the data; onBind fills
 * the item of each position.
 */
public abstract class NestFullViewAdapter<T> {

    private final int layoutId;
    private final List<T> data;

    public NestFullViewAdapter(int layoutId, List<T> data) {
        this.layoutId = layoutId;
        this.data = data;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public List<T> getData() {
        return data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public abstract void onBind(int pos, T t, NestFullViewHolder holder);
}
