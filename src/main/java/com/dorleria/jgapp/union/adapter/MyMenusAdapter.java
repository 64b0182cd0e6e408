/*
 * Backs a RecyclerView grid of menus over a list that the caller supplies and shares, with an edit
 * mode that shows a remove button on each cell. Binding sets the icon from UnionMenuConfig by
 * code, the name, a marker for menus with children and the background for the current mode. It
 * also connects clicks, long clicks and the remove button to OnItemClickListener, passing the
 * bound position. None of the methods notify RecyclerView themselves, so after setEditMode, add or
 * remove the caller must notify it for the rows to change.
 */
package com.dorleria.jgapp.union.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.union.UnionMenuConfig;
import com.dorleria.jgapp.union.entity.UnionMenu;

import java.util.List;

public class MyMenusAdapter extends RecyclerView.Adapter<MyMenusAdapter.MyViewHolder> {

    private final List<UnionMenu> list;
    private OnItemClickListener onItemClickListener;
    /**
     * Read only in onBindViewHolder, so a change appears on rows as they are bound again.
     */
    private boolean isEditMode = false;

    public MyMenusAdapter(List<UnionMenu> list, OnItemClickListener onItemClickListener) {
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    public MyMenusAdapter(List<UnionMenu> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    /**
     * onItemRemove only reports the position of the tapped remove button; removing the entry is
     * left to the listener.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onItemRemove(int position);
    }

    public List<UnionMenu> getAll() {
        return list;
    }

    public UnionMenu get(int position) {
        if (list == null) return null;
        return list.get(position);
    }

    public void remove(int position) {
        if (list == null) return;
        list.remove(position);
    }

    public void add(UnionMenu menu) {
        if (list == null) return;
        list.add(menu);
    }

    /**
     * Matches by id rather than by object, so a separate instance with the same id counts as
     * contained; stored items must have non-null ids because equals is called on them.
     */
    public boolean contains(UnionMenu menu) {
        if (list == null) return false;
        for (UnionMenu item : list) {
            if (item.getId().equals(menu.getId())) {
                return true;
            }
        }

        return false;
    }

    public boolean isEmpty() {
        return list == null || list.size() == 0;
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.union_grid_item_my_menus, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        myViewHolder.menuIv.setImageResource(UnionMenuConfig.getMenuIcon(list.get(i).getCode()));
        myViewHolder.menuTv.setText(list.get(i).getName());

        if (isEditMode) {
            myViewHolder.itemView.setBackgroundResource(R.drawable.bg_grid_item);
            myViewHolder.removeBtn.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.itemView.setBackgroundResource(R.drawable.selector_common_btn);
            myViewHolder.removeBtn.setVisibility(View.GONE);
        }

        if (list.get(i).getChildren() != null && list.get(i).getChildren().size() > 0) {
            myViewHolder.childrenTag.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.childrenTag.setVisibility(View.GONE);
        }

        // The handlers capture i, the position at bind time, so after an insert or removal rows
        // must be bound again before clicks report current positions. A row bound while no
        // listener is set gets no handlers until it is bound again.
        if (onItemClickListener != null) {
            myViewHolder.itemView.setOnClickListener((v) -> {
                onItemClickListener.onItemClick(myViewHolder.itemView, i);
            });
            myViewHolder.itemView.setOnLongClickListener((v) -> {
                onItemClickListener.onItemLongClick(myViewHolder.itemView, i);
                return true;
            });
            myViewHolder.removeBtn.setOnClickListener((v) -> {
                onItemClickListener.onItemRemove(i);
            });
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView menuIv;
        TextView menuTv;
        ImageView removeBtn;
        ImageView childrenTag;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // 每项高度取屏幕宽度的 0.9 / 4
            int screenWidth = ScreenUtils.getScreenWidth();
            // The layout params exist here because onCreateViewHolder inflates with the parent
            // passed as root.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = (int) ((double) screenWidth * 0.9 / 4);
            itemView.setLayoutParams(params);

            menuIv = (ImageView) itemView.findViewById(R.id.iv_union_menu);
            menuTv = (TextView) itemView.findViewById(R.id.tv_union_menu);
            removeBtn = (ImageView) itemView.findViewById(R.id.iv_remove);
            childrenTag = (ImageView) itemView.findViewById(R.id.iv_has_children);
        }
    }
}
