package com.dorleria.jgapp.ui.widget.nest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * List that lays out every item at full height (for use inside a scroll view): a vertical
 * LinearLayout holding one inflated view per item of its adapter.
 */
public class NestFullListView extends LinearLayout {

    private NestFullViewAdapter adapter;

    public NestFullListView(Context context) {
        this(context, null);
    }

    public NestFullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(NestFullViewAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter == null) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View itemView = inflater.inflate(adapter.getLayoutId(), this, false);
            NestFullViewHolder holder = new NestFullViewHolder(itemView);
            adapter.onBind(i, adapter.getData().get(i), holder);
            addView(itemView);
        }
    }
}
