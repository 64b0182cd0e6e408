/*
 * Dialog that lists options in a vertical RecyclerView. The multiple flag picks the layout: single
 * choice or multiple choice with a confirm button. The caller supplies the adapter and the title
 * after construction. Cancel always dismisses the dialog. In multiple mode the confirm button is
 * exposed so the caller can attach its own action.
 */
package com.dorleria.jgapp.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.ui.adapter.SelectorAdapter;

/**
 * @desc : 弹窗 单选/多选
 */

public class SelectorDialog extends MyDialog {

    private final RecyclerView recyclerView;
    private final TextView titleTv;
    /**
     * Not final because it is assigned only in multiple mode. For a single-choice dialog it stays
     * null, and getConfirmBtn returns null.
     */
    private Button confirmBtn;

    public SelectorDialog(Context context, boolean multiple) {
        super(context, true, true);
        if (multiple) {
            setContentView(R.layout.dialog_selector_multiple);
        } else setContentView(R.layout.dialog_selector);

        //设置dialog的宽度为当前手机屏幕的宽度
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        recyclerView = findViewById(R.id.recycler_view_selector);
        // Without a layout manager the RecyclerView would not lay out the adapter's rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleTv = findViewById(R.id.tv_title);

        // Only the multiple-choice layout is searched for a confirm button.
        if (multiple) confirmBtn = findViewById(R.id.btn_confirm);
    }

    public Button getConfirmBtn() {
        return confirmBtn;
    }

    public void setTitle(String text) {
        titleTv.setText(text);
    }

    public void setAdapter(SelectorAdapter adapter) {
        if (recyclerView != null) recyclerView.setAdapter(adapter);
    }
}
