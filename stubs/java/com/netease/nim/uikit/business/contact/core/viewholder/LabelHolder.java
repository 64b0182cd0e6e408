// Stand-in for the NetEase IM UI kit's LabelHolder: a group's title row.
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;

public class LabelHolder extends AbsContactViewHolder<LabelItem> {
    @Override
    protected View inflate() {
        // The stub builds a plain grey TextView in code rather than inflating the kit's label
        // layout.
        TextView tv = new TextView(context);
        tv.setBackgroundColor(Color.parseColor("#F0F0F0"));
        tv.setPadding(24, 8, 24, 8);
        return tv;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, LabelItem item) {
        ((TextView) view).setText(item.getText());
    }
}
