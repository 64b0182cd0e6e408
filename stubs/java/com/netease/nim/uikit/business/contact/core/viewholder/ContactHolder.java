// Stand-in for the NetEase IM UI kit's ContactHolder: a user or team row showing its name.
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;

public class ContactHolder extends AbsContactViewHolder<ContactItem> {
    @Override
    protected View inflate() {
        TextView tv = new TextView(context);
        tv.setTextSize(16);
        tv.setPadding(24, 24, 24, 24);
        return tv;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem item) {
        ((TextView) view).setText(item.getContact().getDisplayName());
    }
}
