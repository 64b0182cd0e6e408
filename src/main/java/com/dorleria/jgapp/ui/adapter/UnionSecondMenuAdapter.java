/*
 * Shows a tree of UnionMenu entries as a flat, expandable list in a RecyclerView. The list holds
 * only the visible nodes, and each expanded parent's children sit directly after it. Tapping a
 * parent inserts or removes its children through onCollapse, while tapping a leaf reports the
 * position to OnUnionMenuClickListener. Each node's level serves as the view type and sets the
 * icon's indent.
 */
package com.dorleria.jgapp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.union.UnionMenuConfig;
import com.dorleria.jgapp.union.entity.UnionMenu;

import java.util.ArrayList;
import java.util.List;

public class UnionSecondMenuAdapter extends RecyclerView.Adapter<UnionSecondMenuAdapter.SecondMenuViewHolder>{

    private final Context mContext;
    private final List<UnionMenu> list;
    private OnUnionMenuClickListener onUnionMenuClickListener;

    public void setOnUnionMenuClickListener(
            OnUnionMenuClickListener onUnionMenuClickListener) {
        this.onUnionMenuClickListener = onUnionMenuClickListener;
    }

    public UnionSecondMenuAdapter(Context context) {
        this.mContext = context;
        this.list = new ArrayList<>();
    }

    public void clear() {
        list.clear();
    }

    public void add(List<UnionMenu> items) {
        if (items != null) {
            list.addAll(items);
        }
    }

    public UnionMenu get(int index) {
        return list.get(index);
    }


    @Override
    public SecondMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_menu_second, parent, false);
        ImageView unionMenuIv = itemView.findViewById(R.id.iv_union_menu);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) unionMenuIv.getLayoutParams();
        // Indents the icon by 32dp per level, converted to pixels, so a level 2 node gets a 64dp
        // left margin and a level 0 node gets none. Because the view type is the level, a holder
        // is only reused for rows of the same level, and the margin set here stays correct.
        layoutParams.setMargins(viewType * SizeUtils.dp2px(32), 0, 0, 0);

        return new SecondMenuViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(SecondMenuViewHolder holder, int position) {
        holder.unionMenuTv.setText(list.get(position).getName());

        holder.unionMenuIv.setImageResource(UnionMenuConfig.getMenuIcon(list.get(position).getCode()));
        // Leaves get no arrow. A parent shows ic_arrow_down while expanded and ic_arrow while
        // collapsed.
        if (list.get(position).getChildren() == null || list.get(position).getChildren().size() == 0) {
            holder.arrowImage.setVisibility(View.GONE);
        } else {
            holder.arrowImage.setVisibility(View.VISIBLE);
            holder.arrowImage.setImageResource(list.get(position).isExpanded() ? R.drawable.ic_arrow_down : R.drawable.ic_arrow);
        }
        holder.itemView.setOnClickListener(v -> {
            if (list.get(position).getChildren() == null || list.get(position).getChildren().size() == 0) {
                if (onUnionMenuClickListener != null) {
                    onUnionMenuClickListener.onMenuClick(position);
                }
            } else {
                // Uses the holder's current adapter position as the point where the children are
                // inserted.
                onCollapse(list.get(position), holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getLevel();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Collapses depth-first. Expanded descendants are removed and reset before the node's own
     * children, so re-expanding shows only the direct children, all collapsed. Nodes that are not
     * expanded or have no children are left alone.
     */
    private void removeChildren(UnionMenu node) {
        if (node.isExpanded() && node.getChildren() != null && node.getChildren().size() != 0) {
            for (UnionMenu n : node.getChildren()) {
                removeChildren(n);
            }
            list.removeAll(node.getChildren());
            node.setExpanded(false);
        }
    }

    /**
     * Toggles a parent. Example: with list [A], where A has children B and C and B has child D,
     * tapping A gives [A, B, C] and tapping B gives [A, B, D, C]. Tapping A again removes D, then
     * B and C, leaving [A].
     */
    private void onCollapse(UnionMenu node, int position) {
        if (node.isExpanded()) {
            removeChildren(node);
        } else {
            list.addAll(position + 1, node.getChildren());
            node.setExpanded(true);
        }
        notifyDataSetChanged();
    }

    class SecondMenuViewHolder extends RecyclerView.ViewHolder {

        private final ImageView unionMenuIv;
        private final TextView unionMenuTv;
        private final ImageView arrowImage;

        public SecondMenuViewHolder(View itemView) {
            super(itemView);

            unionMenuIv = itemView.findViewById(R.id.iv_union_menu);
            unionMenuTv = itemView.findViewById(R.id.tv_union_menu);
            arrowImage = itemView.findViewById(R.id.image_arrow);
        }

    }


}
