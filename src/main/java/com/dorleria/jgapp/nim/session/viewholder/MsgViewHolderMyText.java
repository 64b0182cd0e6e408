/*
 * Fills the content area of a custom chat message with one text row per display item, each showing
 * an optional "name:" label and a value, coloured when a colour string is given.
 */
package com.dorleria.jgapp.nim.session.viewholder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.List;
import java.util.Map;

public class MsgViewHolderMyText extends MsgViewHolderMy {
    public MsgViewHolderMyText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    void inflateContentView(LinearLayout contentLayout, List<Map<String, Object>> content) {
        // Clears rows left from the message this recycled holder showed before.
        contentLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            for (Map<String, Object> item : content) {
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_nim_message_task_item, null);
                TextView keyTextView = layout.findViewById(R.id.tv_key);
                TextView valueTextView = layout.findViewById(R.id.tv_value);

                // Here name, value and colour sit directly on each item rather than under a "data"
                // map.
                if (item.get("name") == null) {
                    keyTextView.setVisibility(View.GONE);
                } else {
                    keyTextView.setVisibility(View.VISIBLE);
                    keyTextView.setText(item.get("name") + ":");
                }
                // A value that is not a CharSequence, or a bad colour string, throws, and the
                // catch ends the loop while keeping the rows already added.
                valueTextView.setText((CharSequence) item.get("value"));
                if (item.get("color") != null) {
                    valueTextView.setTextColor(Color.parseColor((String) item.get("color")));
                }

                contentLayout.addView(layout);
            }
        } catch (Exception ignored) {
        }
    }
}
