/*
 * Fills the content area of a custom chat message with pictures and key–value text rows, in the
 * order of the display list. Each item's "type" picks the kind: "picture" adds a fixed-height,
 * centre-cropped image loaded by Glide with a default image on error, and "text" adds a row whose
 * optional name becomes a "name:" label and whose value may take a colour. Items of any other type
 * are skipped.
 */
package com.dorleria.jgapp.nim.session.viewholder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorleria.jgapp.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.util.List;
import java.util.Map;

public class MsgViewHolderMyImageText extends MsgViewHolderMy {
    public MsgViewHolderMyImageText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    void inflateContentView(LinearLayout contentLayout, List<Map<String, Object>> content) {
        // A recycled holder still has the previous message's rows, so they are cleared first.
        contentLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any failure, such as a missing data map, a value of the wrong type or a colour that
        // Color.parseColor rejects, silently ends the loop and keeps the rows added so far.
        try {
            for (Map<String, Object> item : content) {
                String messageType = (String) item.get("type");
                if ("picture".equals(messageType)) {
                    Map<String, String> data = (Map<String, String>) item.get("data");
                    String url = data.get("url");
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Full width, 180 dp high with an 8 dp gap below, e.g. 540 px and 24 px at 3x
                    // density.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(180));
                    params.setMargins(0, 0, 0, ScreenUtil.dip2px(8));
                    Glide.with(context).load(url).apply(new RequestOptions()
                            .error(R.drawable.nim_custom_img_default)).into(imageView);
                    contentLayout.addView(imageView, params);
                } else if ("text".equals(messageType)) {
                    // Inflated without a parent, so addView gives the row the container's default
                    // layout params.
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_nim_message_task_item, null);
                    TextView keyTextView = layout.findViewById(R.id.tv_key);
                    TextView valueTextView = layout.findViewById(R.id.tv_value);

                    Map<String, String> data = (Map<String, String>) item.get("data");
                    if (data.get("name") == null) {
                        keyTextView.setVisibility(View.GONE);
                    } else {
                        keyTextView.setVisibility(View.VISIBLE);
                        keyTextView.setText(data.get("name") + ":");
                    }
                    valueTextView.setText(data.get("value"));
                    // The colour must be a string Color.parseColor accepts, such as "#FF0000";
                    // without one the value keeps the layout's colour.
                    if (data.get("color") != null) {
                        valueTextView.setTextColor(Color.parseColor(data.get("color")));
                    }

                    contentLayout.addView(layout);
                }
            }
        } catch (Exception ignored) {

        }
    }
}
