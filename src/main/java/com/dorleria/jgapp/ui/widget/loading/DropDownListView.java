package com.dorleria.jgapp.ui.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List that loads its next page at the bottom: scrolling to the end (or tapping the footer)
 * calls the OnBottomListener while more pages exist; onBottomComplete ends a load.
 */
public class DropDownListView extends ListView {

    public interface OnBottomListener {
        void onBottom();
    }

    private OnBottomListener onBottomListener;
    private final TextView footerTv;
    private boolean hasMore = true;
    private boolean isLoading = false;

    public DropDownListView(Context context) {
        this(context, null);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerTv = new TextView(context);
        footerTv.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerTv.setPadding(padding, padding, padding, padding);
        footerTv.setOnClickListener(v -> {
            if (hasMore) onBottom();
        });
        addFooterView(footerTv, null, false);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && hasMore
                        && getLastVisiblePosition() >= getCount() - 1) {
                    onBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setOnBottomListener(OnBottomListener onBottomListener) {
        this.onBottomListener = onBottomListener;
    }

    /**
     * Starts loading the next page unless a load is running.
     */
    public void onBottom() {
        if (isLoading) return;
        isLoading = true;
        footerTv.setText("加载中...");
        if (onBottomListener != null) {
            onBottomListener.onBottom();
        }
    }

    /**
     * Ends the running load; the footer then tells whether more pages exist.
     */
    public void onBottomComplete() {
        isLoading = false;
        int items = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (items <= 0) {
            footerTv.setText(null);
        } else {
            footerTv.setText(hasMore ? "点击加载更多" : "没有更多了");
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
