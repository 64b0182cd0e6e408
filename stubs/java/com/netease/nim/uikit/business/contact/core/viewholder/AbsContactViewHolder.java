// Stand-in for the NetEase IM UI kit's AbsContactViewHolder: makes and fills one row of a ContactDataAdapter.
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.content.Context;
import android.view.View;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;

public abstract class AbsContactViewHolder<T extends AbsContactItem> {
    protected Context context;
    protected View view;

    public View create(Context context) {
        this.context = context;
        view = inflate();
        view.setTag(this);
        return view;
    }

    protected abstract View inflate();

    public abstract void refresh(ContactDataAdapter adapter, int position, T item);
}
