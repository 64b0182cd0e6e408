/*
 * Draws a column of index labels in cells of equal height and maps each touch to a cell. The
 * touched label appears in an outside TextView, and the linked LinearLayoutManager scrolls to the
 * first source item with that tag. The labels come from INDEX_STRING, or, in real-index mode, from
 * the tags found in the sorted source data. setSourceDatas converts, tags and sorts the caller's
 * own list in place, so any adapter showing that list must be refreshed afterwards. Call
 * setNeedRealIndex(true) before setSourceDatas, because the real labels are only built inside
 * initSourceDatas.
 */
package com.dorleria.jgapp.ui.widget.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @describe 右侧的索引条：按下或滑动时显示所按的索引，并把列表滚到该索引的第一条
 */

public class IndexBar extends View {

    /**
     * 默认的索引（不需要真实索引时），"↑"和"☆"是通讯录固定在顶部的两组
     */
    public static final String[] INDEX_STRING = {"↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * 是否用数据源里真实出现的索引
     */
    private boolean isNeedRealIndex;
    /**
     * The labels drawn from top to bottom; real-index mode clears and refills this list.
     */
    private List<String> mIndexDatas;
    private int mWidth, mHeight;
    /**
     * Height of one label cell. It stays 0 until the view is sized, and while it is 0 touches
     * select nothing.
     */
    private float mGapHeight;
    private Paint mPaint;
    private int mPressedBackground;
    private IIndexBarDataHelper mDataHelper;
    /**
     * 按下时显示索引的TextView，由外部设置
     */
    private TextView mPressedShowTextView;
    private List<? extends BaseIndexPinyinBean> mSourceDatas;
    private LinearLayoutManager mLayoutManager;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 12sp converted to pixels for the current screen.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());
        mPressedBackground = Color.parseColor("#39000000");
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(textSize);
        mPaint.setColor(Color.parseColor("#FF757575"));
        // Copied into an ArrayList, since a list from Arrays.asList has a fixed size and clear()
        // on it would throw.
        mIndexDatas = new ArrayList<>(Arrays.asList(INDEX_STRING));
        mDataHelper = new IndexBarDataHelperImpl();
    }

    public IndexBar setPressedShowTextView(TextView pressedShowTextView) {
        mPressedShowTextView = pressedShowTextView;
        return this;
    }

    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        isNeedRealIndex = needRealIndex;
        // Turning real index on changes nothing until setSourceDatas runs; turning it off puts
        // back all 29 default labels at once.
        if (!needRealIndex) {
            mIndexDatas.clear();
            mIndexDatas.addAll(Arrays.asList(INDEX_STRING));
        }
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager mLayoutManager) {
        this.mLayoutManager = mLayoutManager;
        return this;
    }

    /**
     * 设置数据源：转拼音、填充索引并在原列表上排序
     */
    public IndexBar setSourceDatas(List<? extends BaseIndexPinyinBean> mSourceDatas) {
        this.mSourceDatas = mSourceDatas;
        initSourceDatas();
        return this;
    }

    private void initSourceDatas() {
        // For a null or empty list nothing is converted, and the labels keep whatever they held
        // before.
        if (mSourceDatas == null || mSourceDatas.isEmpty()) {
            return;
        }
        // The order matters: fillIndexTag reads the pinyin that convert wrote, the sort reads both
        // tags and pinyin, and the real labels are collected from the sorted list so they follow
        // list order.
        mDataHelper.convert(mSourceDatas);
        mDataHelper.fillIndexTag(mSourceDatas);
        mDataHelper.sortSourceDatas(mSourceDatas);
        if (isNeedRealIndex) {
            mIndexDatas.clear();
            mDataHelper.getSortedIndexDatas(mSourceDatas, mIndexDatas);
            // Recomputes the cell height for the new label count; before the first layout mHeight
            // is 0, and onSizeChanged redoes this later.
            computeGapHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Rect bounds = new Rect();
        int maxWidth = 0, maxHeight = 0;
        // Asks for the widest label plus horizontal padding, and the tallest label times the label
        // count plus vertical padding. Example: 29 labels 14px tall with no padding ask for 406px,
        // and resolveSize then fits that to the parent's limits.
        for (String index : mIndexDatas) {
            mPaint.getTextBounds(index, 0, index.length(), bounds);
            maxWidth = Math.max(maxWidth, bounds.width());
            maxHeight = Math.max(maxHeight, bounds.height());
        }
        int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxHeight * mIndexDatas.size() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        computeGapHeight();
    }

    private void computeGapHeight() {
        if (mIndexDatas.isEmpty()) {
            return;
        }
        // Example: height 600 with 10px padding at top and bottom and 29 labels gives (600 - 20) /
        // 29 = 20px per cell.
        mGapHeight = (float) (mHeight - getPaddingTop() - getPaddingBottom()) / mIndexDatas.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        for (int i = 0; i < mIndexDatas.size(); i++) {
            String index = mIndexDatas.get(i);
            // 文字在每格内垂直居中
            float baseline = getPaddingTop() + mGapHeight * i + (mGapHeight - fontMetrics.bottom - fontMetrics.top) / 2;
            // Each label is centred horizontally by its measured width.
            canvas.drawText(index, (mWidth - mPaint.measureText(index)) / 2, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // There is no break here, so a press also runs the move branch and picks a label
                // on the first touch.
                setBackgroundColor(mPressedBackground);
            case MotionEvent.ACTION_MOVE:
                if (mGapHeight > 0 && !mIndexDatas.isEmpty()) {
                    // Example: with 10px top padding and 20px cells, y = 95 gives (95 - 10) / 20 =
                    // 4, which is "C" in the default list; the clamp maps touches above or below
                    // the bar to the first or last label.
                    int pressI = (int) ((event.getY() - getPaddingTop()) / mGapHeight);
                    pressI = Math.max(0, Math.min(pressI, mIndexDatas.size() - 1));
                    onIndexPressed(mIndexDatas.get(pressI));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Every other action, including up and cancel, clears the pressed background and hides
            // the indicator.
            default:
                setBackgroundResource(android.R.color.transparent);
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(View.GONE);
                }
                break;
        }
        // The bar always consumes the event, so it keeps getting the rest of the gesture after the
        // press.
        return true;
    }

    private void onIndexPressed(String text) {
        if (mPressedShowTextView != null) {
            mPressedShowTextView.setVisibility(View.VISIBLE);
            mPressedShowTextView.setText(text);
        }
        if (mLayoutManager != null) {
            int position = getPosByTag(text);
            // A label with no items still shows in the indicator but leaves the list where it is.
            if (position != -1) {
                // An offset of 0 puts the group's first item at the top edge of the list.
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    /**
     * 数据源中第一条该索引的位置，没有时为-1
     */
    public int getPosByTag(String tag) {
        if (mSourceDatas == null || tag == null) {
            return -1;
        }
        // A linear scan that returns the first match, which is the start of the group because
        // setSourceDatas sorted the list; it reads the caller's list as it is now.
        for (int i = 0; i < mSourceDatas.size(); i++) {
            if (tag.equals(mSourceDatas.get(i).getBaseIndexTag())) {
                return i;
            }
        }
        return -1;
    }
}
