/*
 * Reserves space above the first item of each group and paints the group title there, then paints
 * a pinned title for the first visible item over the list. A group is a run of equal
 * getSuspensionTag values in the list given to setDatas. That list must match the adapter's order,
 * because layout positions index straight into it. The pinned title is only drawn when the list
 * uses a LinearLayoutManager.
 */
package com.dorleria.jgapp.ui.widget.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * @describe 分组标题的ItemDecoration：每组第一条上方画标题，列表顶部画吸顶的当前组标题
 */

public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    private static final int COLOR_TITLE_BG = Color.parseColor("#FFF2F2F2");
    private static final int COLOR_TITLE_FONT = Color.parseColor("#FF757575");

    private List<? extends ISuspensionInterface> mDatas;
    private Paint mPaint;
    private Rect mBounds;
    /**
     * The title strip is 28dp tall with a 16dp text inset, and the same height is used for the
     * offsets and for both kinds of drawing.
     */
    private int mTitleHeight;
    private int mTitlePaddingLeft;

    public SuspensionDecoration(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        mBounds = new Rect();
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
        mTitlePaddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
    }

    public SuspensionDecoration setDatas(List<? extends ISuspensionInterface> mDatas) {
        this.mDatas = mDatas;
        return this;
    }

    /**
     * 该位置是一组的第一条（和上一条的标签不同）
     */
    public boolean isTitleStart(int position) {
        // With no data, or a position outside the list, there is no title and no reserved space.
        if (mDatas == null || position < 0 || position >= mDatas.size()) {
            return false;
        }
        ISuspensionInterface item = mDatas.get(position);
        String tag = item.getSuspensionTag();
        if (!item.isShowSuspension() || tag == null) {
            return false;
        }
        // Example: tags A, A, B make positions 0 and 2 the start of a group.
        return position == 0 || !tag.equals(mDatas.get(position - 1).getSuspensionTag());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The layout position is used, so the offset matches where the view is laid out even while
        // the adapter is changing.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (isTitleStart(position)) {
            // The top offset moves the item down by one title height, leaving the gap that onDraw
            // fills.
            outRect.set(0, mTitleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (isTitleStart(position)) {
                // The title is drawn in the gap directly above the child's top margin.
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, left, bottom - mTitleHeight, right, bottom, mDatas.get(position).getSuspensionTag());
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDatas == null || !(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int pos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (pos < 0 || pos >= mDatas.size() || !mDatas.get(pos).isShowSuspension()) {
            return;
        }
        String tag = mDatas.get(pos).getSuspensionTag();
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(pos);
        // No holder means that position has no laid-out view yet, so nothing is pinned this frame.
        if (tag == null || holder == null) {
            return;
        }
        View child = holder.itemView;
        boolean pushed = false;
        // 下一组的标题顶上来时，把吸顶标题往上推
        if (pos + 1 < mDatas.size() && !tag.equals(mDatas.get(pos + 1).getSuspensionTag())
                && child.getHeight() + child.getTop() < mTitleHeight) {
            // Example: a 28px title with the group's last item at top -10 and height 30 has its
            // bottom at 20 < 28, so the canvas shifts by 20 - 28 = -8 and the pinned title rises
            // 8px.
            c.save();
            pushed = true;
            c.translate(0, child.getHeight() + child.getTop() - mTitleHeight);
        }
        int top = parent.getPaddingTop();
        drawTitle(c, parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mTitleHeight, tag);
        if (pushed) {
            // Restoring the canvas keeps the shift from affecting any later drawing on this
            // canvas.
            c.restore();
        }
    }

    private void drawTitle(Canvas c, int left, int top, int right, int bottom, String tag) {
        mPaint.setColor(COLOR_TITLE_BG);
        c.drawRect(left, top, right, bottom, mPaint);
        mPaint.setColor(COLOR_TITLE_FONT);
        mPaint.getTextBounds(tag, 0, tag.length(), mBounds);
        // Example: a 28px strip with text 14px tall puts the baseline (28 - 14) / 2 = 7px above
        // the strip's bottom.
        c.drawText(tag, left + mTitlePaddingLeft, bottom - (mTitleHeight - mBounds.height()) / 2f, mPaint);
    }
}
