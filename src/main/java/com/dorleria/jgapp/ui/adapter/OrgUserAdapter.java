/*
 * Shows org/user entries as a RecyclerView, one row per KeyValue displaying its value. Taps are
 * passed with their position to an optional OnItemClickListener. The list and the context are
 * protected so subclasses can use them. The mutators never call a notify method, so the caller
 * must refresh the view after changing the list.
 */
package com.dorleria.jgapp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class OrgUserAdapter extends RecyclerView.Adapter<OrgUserAdapter.MyViewHolder> {

    protected List<KeyValue> list;
    private OnItemClickListener onItemClickListener;

    protected Context mContext;

    /**
     * The list starts empty and the field is never reassigned here, so it is non-null for the
     * adapter's lifetime.
     */
    public OrgUserAdapter(Context context) {
        this.mContext = context;
        this.list = new ArrayList<>();
    }


    public void add(KeyValue pojo) {
        this.list.add(pojo);
    }

    /**
     * The argument must be non-null; ArrayList.addAll throws NullPointerException on null.
     */
    public void addAll(List<KeyValue> pojo) {
        this.list.addAll(pojo);
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show here.
     */
    public void setAll(List<KeyValue> pojo) {
        this.list.clear();
        this.list.addAll(pojo);
    }

    public void clear() {
        this.list.clear();
    }

    @Override
    public OrgUserAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the context given to the constructor rather than the parent's.
        return new OrgUserAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_org_user, parent, false));
    }

    @Override
    public void onBindViewHolder(final OrgUserAdapter.MyViewHolder holder, final int position) {
        KeyValue pojo = list.get(position);
        holder.nameTv.setText(pojo.getValue());
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed on is the one captured at bind time.
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        ImageButton deleteBtn;


        public MyViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_name);
            deleteBtn = itemView.findViewById(R.id.btn_clear);
        }
    }

}
