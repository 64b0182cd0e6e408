/*
 * Lists work cards for the settings screen in two row kinds: cards whose code is card_title become
 * group headings, and all others become rows with a switch. The list passed in is held and exposed
 * by getAll, so the activity's drag swaps and the switches' flag changes all land in that same
 * list. getItemSource exposes each item's source, which the activity uses as the group an item
 * belongs to.
 */
package com.dorleria.jgapp.union.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.union.entity.WorkCard;

import java.util.List;

public class WorkCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType and passed to onCreateViewHolder as the view type; any value
     * other than VIEW_TYPE_TITLE builds a card row.
     */
    public static final int VIEW_TYPE_WORK = 1;
    public static final int VIEW_TYPE_TITLE = 2;

    private final List<WorkCard> list;

    public WorkCardAdapter(List<WorkCard> list) {
        this.list = list;
    }

    public List<WorkCard> getAll() {
        return list;
    }

    public String getItemSource(int position) {
        return list.get(position).getSource();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (VIEW_TYPE_TITLE == i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.union_list_item_work_card_title, viewGroup, false);
            return new WorkTitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.union_list_item_work_card_setting, viewGroup, false);
            return new WorkCardViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Chooses the binder by holder class, which matches the view type because
        // onCreateViewHolder built the holder for that type.
        if (viewHolder instanceof WorkTitleViewHolder) {
            ((WorkTitleViewHolder) viewHolder).bind(list.get(i));
        } else {
            ((WorkCardViewHolder) viewHolder).bind(list.get(i));
        }
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (list != null && !list.isEmpty()) {
            if ("card_title".equals(list.get(position).getCode())) {
                return VIEW_TYPE_TITLE;
            }
            return VIEW_TYPE_WORK;
        }
        // A null or empty list has no positions to ask about, so this fallback is reached only in
        // that case.
        return super.getItemViewType(position);
    }
}
