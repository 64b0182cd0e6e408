// Stand-in for the NetEase IM UI kit's AbsContactItem: a row of a contact/search list.
package com.netease.nim.uikit.business.contact.core.item;

public abstract class AbsContactItem {
    /** -1 label, 1 user, 2 team, 4 message record */
    public abstract int getItemType();
}
