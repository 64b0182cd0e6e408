// Stand-in for the NetEase IM UI kit's IContact: a user or team found by a search.
package com.netease.nim.uikit.business.contact.core.model;

public interface IContact {
    String getContactId();

    /** 1 user, 2 team */
    int getContactType();

    String getDisplayName();
}
