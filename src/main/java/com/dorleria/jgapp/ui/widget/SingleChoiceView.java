/*
 * Text view that opens a dialog list of key/value items when tapped and shows the chosen item's
 * key as its own text. Every constructor calls init, which builds the list, the adapter and the
 * dialog once per instance. addAll, setAll and clearAll change that adapter's contents. Picking a
 * row selects it, notifies the optional extra listener and closes the dialog. getValue returns the
 * selected item's value.
 */
package com.dorleria.jgapp.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.blankj.utilcode.util.ScreenUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.KeyValue;
import com.dorleria.jgapp.ui.adapter.SingleChoiceItemAdapter;
import com.dorleria.jgapp.util.ToastUtils;

import java.util.List;

public class SingleChoiceView extends AppCompatTextView {
    /**
     * Created in init, so the public methods can use it as soon as a constructor returns.
     */
    private SingleChoiceItemAdapter adapter;
    private onExtraItemClickListener onExtraItemClickListener;

    public void setOnExtraItemClickListener(onExtraItemClickListener onExtraItemClickListener) {
        this.onExtraItemClickListener = onExtraItemClickListener;
    }

    public SingleChoiceView(Context context) {
        super(context);
        init();
    }

    public SingleChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SingleChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void addAll(List<KeyValue> list) {
        adapter.addAll(list);
    }

    public void clearAll() {
        adapter.clearAll();
    }

    public void setAll(List<KeyValue> list) {
        adapter.setAll(list);
    }

    /**
     * Marks pos in the adapter, then shows that item's key. If the item lookup throws, for example
     * for a position outside the list, the text is cleared instead.
     */
    public void select(int pos) {
        adapter.select(pos);
        try {
            setText(adapter.getItem(pos).getKey());
        } catch (Exception e) {
            setText(null);
        }
    }

    /**
     * Returns an empty string when no position is selected (a negative current position) or when
     * the lookup throws. Callers get "" rather than an exception.
     */
    public String getValue() {
        try {
            int curPos = adapter.getCurPos();
            if (curPos >= 0) {
                return adapter.getItem(adapter.getCurPos()).getValue();
            }
        } catch (Exception ignored) {

        }
        return "";
    }

    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_single_choice, null);
        ListView listView = rootView.findViewById(R.id.list_view_common);
        adapter = new SingleChoiceItemAdapter(getContext());
        listView.setAdapter(adapter);

        // The dialog is 90% of the screen width and 80% of its height. For example, a 1080 by 1920
        // screen gives 972 by 1536.
        Dialog dialog = new MyDialog(getContext(), true, true);
        dialog.setContentView(rootView);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth() * 9 / 10, ScreenUtils.getScreenHeight() * 8 / 10);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // select runs before the extra listener, so the text and getValue already reflect
                // the new choice inside onExtraItemClick.
                select(pos);
                if (onExtraItemClickListener != null)
                    onExtraItemClickListener.onExtraItemClick(pos, adapter.getItem(pos));
                dialog.dismiss();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no items, a tap shows a toast instead of opening an empty dialog.
                if (adapter != null && !adapter.isEmpty()) {
                    dialog.show();
                } else {
                    ToastUtils.toast(getContext(), "暂无可选项!");
                }
            }
        });
    }

    public interface onExtraItemClickListener {
        void onExtraItemClick(int pos, KeyValue kv);
    }
}
