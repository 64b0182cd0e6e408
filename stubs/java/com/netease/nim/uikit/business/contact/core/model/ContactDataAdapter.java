// Stand-in for the NetEase IM UI kit's ContactDataAdapter: the rows a ContactDataProvider finds for
// a query, sorted into the strategy's groups under their title rows, drawn by the holder added for
// each row type.
package com.netease.nim.uikit.business.contact.core.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactDataAdapter extends BaseAdapter {
    private final Context context;
    private final ContactGroupStrategy groupStrategy;
    private final ContactDataProvider dataProvider;
    private final Map<Integer, Class<? extends AbsContactViewHolder<? extends AbsContactItem>>> holders = new HashMap<>();
    private final List<AbsContactItem> rows = new ArrayList<>();

    public ContactDataAdapter(Context context, ContactGroupStrategy groupStrategy, ContactDataProvider dataProvider) {
        this.context = context;
        this.groupStrategy = groupStrategy;
        this.dataProvider = dataProvider;
    }

    public void addViewHolder(int itemType, Class<? extends AbsContactViewHolder<? extends AbsContactItem>> viewHolder) {
        holders.put(itemType, viewHolder);
    }

    /**
     * This stub runs the provider's search synchronously on the calling thread and redraws before
     * returning. The kit's adapter runs the query in a background task and applies the results
     * when it finishes.
     */
    public void query(String query) {
        rows.clear();
        Map<String, List<AbsContactItem>> groups = new LinkedHashMap<>();
        for (String group : groupStrategy.groups()) {
            groups.put(group, new ArrayList<AbsContactItem>());
        }
        for (AbsContactItem item : dataProvider.provide(query)) {
            String group = groupStrategy.belongs(item);
            // Items of no group go under "?".
            List<AbsContactItem> list = groups.get(group == null ? "?" : group);
            if (list != null) list.add(item);
        }
        for (Map.Entry<String, List<AbsContactItem>> entry : groups.entrySet()) {
            if (entry.getValue().isEmpty()) continue;
            String title = groupStrategy.getTitle(entry.getKey());
            if (!TextUtils.isEmpty(title)) rows.add(new LabelItem(title));
            rows.addAll(entry.getValue());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return rows.get(position).getItemType() != -1;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsContactItem item = rows.get(position);
        Class<? extends AbsContactViewHolder> clazz = holders.get(item.getItemType());
        AbsContactViewHolder holder = convertView == null ? null : (AbsContactViewHolder) convertView.getTag();
        if (holder == null || holder.getClass() != clazz) {
            try {
                holder = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("no holder for type " + item.getItemType(), e);
            }
            convertView = holder.create(context);
        }
        holder.refresh(this, position, item);
        return convertView;
    }
}
