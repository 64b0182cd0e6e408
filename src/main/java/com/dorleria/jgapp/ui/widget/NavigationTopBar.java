/*
 * Inflates its own layout and switches between a title mode and a search mode. Tapping search
 * hides the title and the search button, then shows the search field and the close button. Tapping
 * close reverses these changes and then calls onCloseSearch. The back button calls onBack. Both
 * callbacks are skipped while no listener is set.
 */
package com.dorleria.jgapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorleria.jgapp.R;

public class NavigationTopBar extends LinearLayout {

    /**
     * Null until setonTopBarChangeListener is called. The click handlers read it on each click, so
     * it can be set or replaced after construction.
     */
    private onTopBarChangeListener listener;
    private final MySearchView searchView;
    private final TextView titleTv;

    public NavigationTopBar(Context context) {
        this(context, null);
    }

    public NavigationTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout with this view as its parent, so the findViewById calls below find
        // the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_navigation_top_bar, this, true);

        titleTv = findViewById(R.id.tv_title);

        searchView = findViewById(R.id.et_search);

        findViewById(R.id.btn_back).setOnClickListener(v -> {
            if (listener != null) listener.onBack();
        });
        ImageButton closeBtn = findViewById(R.id.btn_close);
        ImageButton searchBtn = findViewById(R.id.btn_search);
        // The visibility changes run before onCloseSearch, so the listener sees the title mode
        // already restored.
        closeBtn.setOnClickListener(v -> {
            searchView.setVisibility(GONE);
            titleTv.setVisibility(VISIBLE);
            searchBtn.setVisibility(VISIBLE);
            closeBtn.setVisibility(GONE);
            if (listener != null) listener.onCloseSearch();
        });
        // Opening search does not notify the listener.
        searchBtn.setOnClickListener(v -> {
            searchView.setVisibility(VISIBLE);
            titleTv.setVisibility(GONE);
            searchBtn.setVisibility(GONE);
            closeBtn.setVisibility(VISIBLE);
        });
    }

    public void setTitle(String text) {
        // Makes the title visible even when search mode has hidden it, so the bar can show the
        // title and the search field together.
        titleTv.setVisibility(VISIBLE);
        titleTv.setText(text);
    }

    public MySearchView getSearchView() {
        return searchView;
    }

    public void setonTopBarChangeListener(onTopBarChangeListener listener) {
        this.listener = listener;
    }

    public interface onTopBarChangeListener {
        void onBack();

        void onCloseSearch();
    }
}
