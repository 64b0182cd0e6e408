/*
 * Header bar with two alternating layouts, a tab layout and a search layout, swapped by the search
 * and close buttons. The tab slot shows either a plain title or a row of radio-button tabs built
 * from a map, and setTitle and setContent switch between the two. Back, tab selection and closing
 * search are reported through one optional listener that is read at click time, so it may be set
 * after construction. Opening search only swaps visibility; closing swaps back and tells the
 * listener, and the typed text is reached through getApprovalSearch.
 */
package com.dorleria.jgapp.union.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.util.Map;

public class ApprovalTopBar extends LinearLayout {

    private final ApprovalSearch approvalSearch;
    /**
     * Kept to create the tab buttons in setContent.
     */
    private final Context context;
    private final RadioGroup contentRadioGroup;
    private final TextView titleTv;
    private final ImageButton sortBtn;
    /**
     * Null until setonTopBarChangeListener is called; every callback checks it first.
     */
    private onTopBarChangeListener listener;

    public ApprovalTopBar(Context context) {
        this(context, null);
    }

    public ApprovalTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setContentView(R.layout.union_approval_top_bar);
        contentRadioGroup = findViewById(R.id.radio_group_content);
        titleTv = findViewById(R.id.tv_title);
        approvalSearch = findViewById(R.id.et_search);
        sortBtn = findViewById(R.id.btn_sort);

        // Final locals so the click handlers below can toggle them; the handlers always set the
        // two to opposite visibility.
        final View tabMode = findViewById(R.id.layout_mode_tab);
        final View searchMode = findViewById(R.id.layout_mode_search);
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only visibility changes here; the listener hears nothing when search opens.
                tabMode.setVisibility(GONE);
                searchMode.setVisibility(VISIBLE);
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tabMode.setVisibility(VISIBLE);
                searchMode.setVisibility(GONE);
                if (listener != null) {
                    listener.onCloseSearch();
                }
            }
        });
    }

    private void setContentView(int viewId) {
        View view = LayoutInflater.from(getContext()).inflate(viewId, null);
        // Width fills this bar while height wraps the content, because a view inflated with no
        // parent carries no params of its own.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(view);
    }

    public void setTitle(String title) {
        // Title and tabs share one slot, so showing one hides the other.
        contentRadioGroup.setVisibility(GONE);
        titleTv.setVisibility(VISIBLE);
        titleTv.setText(title);
    }

    /**
     * Each key becomes a tab's tag and its value the label; tabs follow the map's key iteration
     * order, so a map with a fixed order gives a predictable row.
     */
    public void setContent(Map<String, String> content) {
        contentRadioGroup.setVisibility(VISIBLE);
        titleTv.setVisibility(GONE);
        // Clears tabs from an earlier call so repeated calls do not stack buttons.
        contentRadioGroup.removeAllViews();
        // The previous listener would fire for the new first tab before it is in the group.
        contentRadioGroup.setOnCheckedChangeListener(null);

        // Ids run from 1 to the entry count; for three keys the buttons get ids 1, 2 and 3, which
        // is the range the listener below loops over.
        int index = 0;
        for (String tag : content.keySet()) {
            index++;
            RadioButton radioButton = new RadioButton(context);
            radioButton.setId(index);
            radioButton.setTag(tag);
            radioButton.setBackgroundColor(Color.TRANSPARENT);
            // No radio circle is drawn; the selection shows through the text, colored by a state
            // list and enlarged when checked.
            radioButton.setButtonDrawable(null);
            radioButton.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(content.get(tag));
            radioButton.setTextColor(getResources().getColorStateList(R.color.approval_text_color));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            // The first tab starts checked at the larger 17sp size; no listener is attached yet,
            // so no onTab is sent for this initial choice.
            if (index == 1) {
                radioButton.setChecked(true);
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }
            final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
            contentRadioGroup.addView(radioButton, params);
        }
        // Tab count copied to a final local, since the anonymous listener can only read final
        // locals.
        final int finalIndex = index;
        //实现RadioGroup功能
        contentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Enlarges the newly checked tab and resets every other tab to 15sp; with
                // checkedId 2 of 3, tabs 1 and 3 go back to 15sp.
                RadioButton checkedRB = group.findViewById(checkedId);
                checkedRB.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                for (int i = 1; i <= finalIndex; i++) {
                    if (i != checkedId) {
                        ((RadioButton) group.findViewById(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                15);
                    }
                }
                if (listener != null) {
                    // Reports the map key stored as the tag, not the label shown.
                    listener.onTab((String) checkedRB.getTag());
                }
            }
        });
    }

    public ApprovalSearch getApprovalSearch() {
        return approvalSearch;
    }

    public ImageButton getSortBtn() {
        return sortBtn;
    }

    public void setSortable(boolean sortable) {
        // GONE rather than INVISIBLE, so a hidden sort button frees its space.
        sortBtn.setVisibility(sortable ? VISIBLE : GONE);
    }

    public void setonTopBarChangeListener(onTopBarChangeListener listener) {
        this.listener = listener;
    }

    public interface onTopBarChangeListener {
        void onBack();

        void onTab(String tag);

        void onCloseSearch();
    }
}
