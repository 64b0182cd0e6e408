/*
 * Lists selectable nodes in a RecyclerView and passes a click on a row, with the node clicked, to
 * the one registered listener. In multiple mode each row shows a checkbox, drawn checked when the
 * node's id is in checkedIds; in single mode the checkbox is hidden. The adapter only reads
 * checkedIds, so toggling a selection means the caller changes that list, reachable through
 * getCheckedIds, and then notifies the adapter.
 */
package com.dorleria.jgapp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.union.entity.SelectNode;

import java.util.ArrayList;
import java.util.List;

public class SelectorAdapter extends RecyclerView.Adapter<SelectorAdapter.MyViewHolder> {

    private List<SelectNode> list;
    /**
     * A list given to the constructor is shared, not copied, with the caller and with
     * getCheckedIds.
     */
    private List<String> checkedIds;
    private boolean multiple;
    private OnItemClickListener onItemClickListener;

    /**
     * Single mode with no checked ids: rows show only names.
     */
    public SelectorAdapter(List<SelectNode> list) {
        this(list, null, false);
    }

    public SelectorAdapter(List<SelectNode> list, List<String> checkedIds, boolean multiple) {
        this.list = list;
        if (checkedIds == null) {
            this.checkedIds = new ArrayList<>();
        } else {
            this.checkedIds = checkedIds;
        }
        this.multiple = multiple;
    }

    public List<String> getCheckedIds() {
        return checkedIds;
    }

    public List<SelectNode> getAll() {
        return list;
    }

    public SelectNode get(int position) {
        if (list == null) {
            return null;
        }
        return list.get(position);
    }

    /**
     * Does nothing when the list is null, and does not notify, so the new node appears only after
     * the caller refreshes.
     */
    public void add(SelectNode node) {
        if (list == null) {
            return;
        }
        list.add(node);
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_selector_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.nameTv.setText(list.get(position).getName());
        if (multiple) {
            holder.checkImage.setVisibility(View.VISIBLE);
            // Matching uses the list's contains, so ids are compared with equals.
            if (checkedIds.contains(list.get(position).getId())) {
                holder.checkImage.setImageResource(R.drawable.ic_file_checkbox_s);
            } else {
                holder.checkImage.setImageResource(R.drawable.ic_file_checkbox_n);
            }
        } else {
            holder.checkImage.setVisibility(View.GONE);
        }
        // The listener field is read when the row is clicked, so a listener set after binding
        // still receives clicks; with none set, clicks are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(list.get(position));
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        ImageView checkImage;

        MyViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_node_name);
            checkImage= itemView.findViewById(R.id.image_check);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SelectNode node);
    }

}
