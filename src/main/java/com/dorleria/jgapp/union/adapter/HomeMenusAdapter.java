/*
 * Backs a grid of menu entries and reuses cell views through a ListHolder kept in each view's tag.
 * Each cell shows the menu's name, an icon that UnionMenuConfig picks from the menu code, and a
 * marker when the menu has children. The last cell always gets a fixed all-actions icon instead.
 * The list is either the adapter's own empty list or the one passed in, and add, addAll and
 * clearAll edit it in place.
 */
package com.dorleria.jgapp.union.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.union.UnionMenuConfig;
import com.dorleria.jgapp.union.entity.UnionMenu;

import java.util.ArrayList;
import java.util.List;

public class HomeMenusAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<UnionMenu> list;

    class ListHolder {
        ImageView menuIv;
        TextView menuTv;
        ImageView childrenTag;
    }

    public HomeMenusAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.list = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so edits made here and edits made by the caller are seen by
     * both.
     */
    public HomeMenusAdapter(Context context, List<UnionMenu> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void add(UnionMenu menu) {
        if (menu == null) {
            return;
        }
        list.add(menu);
    }

    public void addAll(List<UnionMenu> list) {
        if (list == null) {
            return;
        }
        this.list.addAll(list);
    }

    public void clearAll() {
        this.list.clear();
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListHolder holder = null;
        if (convertView == null) {
            holder = new ListHolder();
            convertView = inflater.inflate(R.layout.union_grid_item_home_menus, null);
            holder.menuIv = (ImageView) convertView.findViewById(R.id.iv_union_menu);
            holder.menuTv = (TextView) convertView.findViewById(R.id.tv_union_menu);
            holder.childrenTag = (ImageView) convertView.findViewById(R.id.iv_has_children);
            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }

        // Whatever entry sits last gets the fixed icon regardless of its code; its name still
        // comes from the item.
        if (position == list.size() - 1) {
            holder.menuIv.setImageResource(R.drawable.ic_project_all_actions);
        } else {
            holder.menuIv.setImageResource(UnionMenuConfig.getMenuIcon(list.get(position).getCode()));
        }
        holder.menuTv.setText(list.get(position).getName());
        // A null or an empty children list both hide the marker.
        if (list.get(position).getChildren() != null && list.get(position).getChildren().size() > 0) {
            holder.childrenTag.setVisibility(View.VISIBLE);
        } else {
            holder.childrenTag.setVisibility(View.GONE);
        }
        return convertView;
    }
}
