// Stand-in for the NetEase IM UI kit's text view holder: shows a message's text (also for messages
// with no registered holder).
package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

public class MsgViewHolderText extends MsgViewHolderBase {
    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        // This stub gives 0 and builds a plain TextView in createContentView, unlike the kit,
        // which inflates a layout resource for text messages.
        return 0;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        TextView tv = new TextView(parent.getContext());
        tv.setTextSize(16);
        return tv;
    }

    @Override
    protected void inflateContentView() {
    }

    @Override
    protected void bindContentView() {
        String text = message.getContent();
        if (message.getMsgType() == MsgTypeEnum.custom && TextUtils.isEmpty(text)) {
            text = "[自定义消息]";
        }
        ((TextView) view).setText(text);
    }
}
