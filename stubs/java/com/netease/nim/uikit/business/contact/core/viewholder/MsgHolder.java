// Stand-in for the NetEase IM UI kit's MsgHolder: a session's name and its matching message (or count).
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.business.contact.core.item.MsgItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

public class MsgHolder extends AbsContactViewHolder<MsgItem> {
    @Override
    protected View inflate() {
        // Unlike the kit's row, which is inflated from a layout with an avatar and a time, the
        // stub builds a bare TextView in code.
        TextView tv = new TextView(context);
        tv.setTextSize(16);
        tv.setPadding(24, 24, 24, 24);
        return tv;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, MsgItem item) {
        MsgIndexRecord record = item.getRecord();
        String desc = record.getCount() > 1 ? record.getCount() + "条相关聊天记录" : record.getText();
        ((TextView) view).setText(item.getContact().getDisplayName() + "\n" + desc);
    }
}
