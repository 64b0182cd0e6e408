/*
 * Shows a grid of action tiles, each with an icon and a label, plus an edit mode that swaps the
 * tile background and reveals a remove button. The list passed to the constructor is held by
 * reference, so getAll hands back that same object. add and remove change it without notifying,
 * and setEditMode does not redraw either, so the caller must call a notify method afterwards. One
 * OnItemClickListener receives the tap, long-press and remove events, each carrying the bound
 * position.
 */
package com.dorleria.jgapp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.ActionPojo;
import com.dorleria.jgapp.util.AppUtils;

import java.util.List;

public class MyActionsAdapter extends RecyclerView.Adapter<MyActionsAdapter.MyViewHolder> {

    private List<ActionPojo> list;
    private OnItemClickListener onItemClickListener;
    private boolean isEditMode = false;

    private Context context;

    /**
     * The list may be null; get, add, remove and getItemCount each check for that case.
     */
    public MyActionsAdapter(List<ActionPojo> list, OnItemClickListener onItemClickListener) {
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    public MyActionsAdapter(List<ActionPojo> list) {
        this(list, null);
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

    public List<ActionPojo> getAll() {
        return list;
    }

    /**
     * Returns null only when there is no list; an out-of-range position still throws from
     * List.get.
     */
    public ActionPojo get(int position) {
        if (list == null) {
            return null;
        }
        return list.get(position);
    }

    public void remove(int position) {
        if (list == null) {
            return;
        }
        list.remove(position);
    }

    public void add(ActionPojo actionPojo) {
        if (list == null) {
            return;
        }
        list.add(actionPojo);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept from the parent on each create, so it refers to the RecyclerView's context.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_my_actions, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The item's img value is turned into a drawable id by AppUtils.getImageResource.
        holder.actionImage.setImageResource(AppUtils.getImageResource(list.get(position).getImg()));
        holder.actionTv.setText(list.get(position).getText());
        // isEditMode is read at bind time, so a mode change shows only on rows bound after it.
        if (isEditMode) {
            holder.itemView.setBackgroundResource(R.drawable.bg_grid_item);
            holder.removeBtn.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.selector_common_btn);
            holder.removeBtn.setVisibility(View.GONE);
        }

        // When no listener is set at bind time, this bind attaches no handlers.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(holder.itemView, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemClickListener.onItemLongClick(holder.itemView, position);
                    // true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
            holder.removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports only the position; the listener is expected to remove the item and
                    // refresh the grid.
                    onItemClickListener.onItemRemove(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView actionTv;
        public ImageView actionImage;
        public ImageView removeBtn;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Four cells per row: item height follows the screen width
            int screenWidth = ScreenUtils.getScreenWidth();
            int padding = SizeUtils.dp2px(3.0F);
            // The view is inflated with its parent, so it already has layout params to change
            // here.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Example: a 1080 px wide screen at density 3 gives padding 9 px, so the height is
            // (1080 - 90) / 4 = 247 px.
            layoutParams.height = (screenWidth - padding * 10) / 4;
            itemView.setLayoutParams(layoutParams);

            actionImage = itemView.findViewById(R.id.image_action);
            actionTv = itemView.findViewById(R.id.tv_action);
            removeBtn = itemView.findViewById(R.id.btn_remove_action);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onItemRemove(int position);
    }
}
