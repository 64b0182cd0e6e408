// Stand-in for the NetEase IM UI kit's ContactGroupStrategy: the groups rows are sorted into, with titles.
package com.netease.nim.uikit.business.contact.core.model;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ContactGroupStrategy {
    private final Map<String, Integer> orders = new HashMap<>();
    private final Map<String, String> titles = new HashMap<>();

    protected final void add(String group, int order, String title) {
        orders.put(group, order);
        titles.put(group, title);
    }

    public abstract String belongs(AbsContactItem item);

    public String getTitle(String group) {
        return titles.get(group);
    }

    /** The group keys in their order. */
    public List<String> groups() {
        List<String> keys = new ArrayList<>(orders.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return orders.get(a) - orders.get(b);
            }
        });
        return keys;
    }
}
