/*
 * RecyclerView adapter that shows a TreeNode tree as a flat, indented list. It keeps the root list
 * and a flat list of visible rows built by TreeDataUtils. Toggling a node flips its expanded flag,
 * rebuilds the flat list from the roots and redraws every row. A row click either toggles a parent
 * or reports the node to the listener, depending on parentSelectable.
 */
package com.dorleria.jgapp.ui.widget.treeview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.union.entity.TreeNode;

import java.util.List;

/**
 * 树形列表，点击箭头展开/收起。parentSelectable 为 false 时点击有子节点的行也是展开/收起，只有叶子节点可选
 */
public class TreeViewAdapter extends RecyclerView.Adapter<TreeViewAdapter.MyViewHolder> {

    private final List<TreeNode> nodes;
    private final boolean parentSelectable;
    private final OnItemClickListener onItemClickListener;
    /**
     * Derived from nodes. It must be rebuilt after any change to an expanded flag, because item
     * count and positions come from it.
     */
    private List<TreeNode> visibleNodes;

    public TreeViewAdapter(List<TreeNode> nodes, boolean parentSelectable, OnItemClickListener listener) {
        this.nodes = nodes;
        this.parentSelectable = parentSelectable;
        this.onItemClickListener = listener;
        this.visibleNodes = TreeDataUtils.getVisibleNodes(nodes);
    }

    private void toggle(TreeNode node) {
        node.setExpanded(!node.isExpanded());
        // Recomputes the rows from the roots instead of inserting or removing rows, so no position
        // bookkeeping is needed; notifyDataSetChanged then rebinds every row.
        visibleNodes = TreeDataUtils.getVisibleNodes(nodes);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visibleNodes.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tree_node, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final TreeNode node = visibleNodes.get(position);
        // The indent is 16 dp plus 20 dp per level, so a level-2 node starts at 56 dp. The level
        // is read from the node, for example as set by TreeDataUtils.convert.
        holder.itemView.setPadding(SizeUtils.dp2px(16 + node.getLevel() * 20), 0, 0, 0);
        holder.nameTv.setText(node.getName());
        if (node.hasChildren()) {
            holder.arrowImage.setVisibility(View.VISIBLE);
            holder.arrowImage.setImageResource(node.isExpanded() ? R.drawable.ic_arrow_down : R.drawable.ic_arrow);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space reserved in the row.
            holder.arrowImage.setVisibility(View.INVISIBLE);
        }
        holder.arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(node);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With parentSelectable true, every row, parent or leaf, goes to the listener, and
                // parents expand only through the arrow.
                if (node.hasChildren() && !parentSelectable) {
                    toggle(node);
                } else if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(node);
                }
            }
        });
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView arrowImage;
        TextView nameTv;

        MyViewHolder(View itemView) {
            super(itemView);
            arrowImage = itemView.findViewById(R.id.image_arrow);
            nameTv = itemView.findViewById(R.id.tv_node_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(TreeNode node);
    }
}
