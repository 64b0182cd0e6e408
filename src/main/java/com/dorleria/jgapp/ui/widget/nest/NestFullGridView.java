/*
 * Builds a grid without recycling. setAdapter clears the children and inflates one view per
 * adapter item, grouping the views into horizontal rows of numColumns equal-weight cells stacked
 * vertically. Each item gets a fresh holder and is bound through the adapter's onBind with its
 * position and data element.
 */
package com.dorleria.jgapp.ui.widget.nest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Grid that lays out every item at full height (for use inside a scroll view): rows of
 * equally wide cells, numColumns per row (4 unless given).
 */
public class NestFullGridView extends LinearLayout {

    private static final int DEFAULT_COLUMNS = 4;
    private NestFullViewAdapter adapter;

    public NestFullGridView(Context context) {
        this(context, null);
    }

    public NestFullGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(NestFullViewAdapter adapter) {
        setAdapter(adapter, DEFAULT_COLUMNS);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(NestFullViewAdapter adapter, int numColumns) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter == null) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int count = adapter.getCount();
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new row starts at each multiple of numColumns; with 3 columns, items 0, 3 and 6
            // open rows.
            if (i % numColumns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            View itemView = inflater.inflate(adapter.getLayoutId(), row, false);
            NestFullViewHolder holder = new NestFullViewHolder(itemView);
            adapter.onBind(i, adapter.getData().get(i), holder);
            // Width 0 with weight 1 shares the row width equally among its cells.
            row.addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // keep the cells of the last row as wide as the others
        int rest = count % numColumns;
        // For example, 10 items in 4 columns leave 2 in the last row, so 2 empty weighted views
        // fill its remaining cells.
        if (rest > 0) {
            for (int i = rest; i < numColumns; i++) {
                row.addView(new View(getContext()), new LayoutParams(0, 0, 1));
            }
        }
    }
}
