/*
 * Lists the saved organisation/user accounts and marks the one whose organisation and user name
 * both match the names read when the adapter is built. The constructor loads the list and those
 * two names through AppUtils, and every row is then bound by MultiUserHolder. The holder colours
 * the matching row and shows its in-use label. Taps and long presses on any other row go to the
 * registered OnItemClickListener. remove writes the shortened list back through
 * AppUtils.multiUser, while add changes only the in-memory list.
 */
package com.dorleria.jgapp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.MultiUserInfo;
import com.dorleria.jgapp.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiUserAdapter extends RecyclerView.Adapter {
    /**
     * Replaced in the constructor by the list from AppUtils.getMultiUser, which is why
     * getItemCount still checks for null.
     */
    private List<MultiUserInfo> mData = new ArrayList<>();
    /**
     * Read once in the constructor and never refreshed, so the highlighted row stays the one that
     * matched at construction time.
     */
    private String orgName = null;
    private String userName = null;
    private Context context = null;

    public MultiUserAdapter(Context context) {
        this.context = context;
        orgName = AppUtils.getLastOrgName(context);
        userName = AppUtils.getLastUserName(context);
        mData = AppUtils.getMultiUser(context);
    }

    public MultiUserInfo getData(int index) {
        return mData.get(index);
    }

    /**
     * Order matters here: the entry is dropped first, the remaining list is handed to
     * AppUtils.multiUser, and only then are all rows redrawn. An index outside 0..size-1 makes
     * List.remove throw IndexOutOfBoundsException before anything is written.
     */
    public void remove(int index) {
        mData.remove(index);
        AppUtils.multiUser(context, mData);
        notifyDataSetChanged();
    }

    /**
     * Only the in-memory list grows and the rows are redrawn; AppUtils.multiUser is not called
     * here.
     */
    public void add(MultiUserInfo pojo) {
        mData.add(pojo);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MultiUserHolder holder = null;
        // getItemViewType returns 1 for every position, so this branch runs for each row.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_us_item, parent, false);
            holder = new MultiUserHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MultiUserHolder) {
            ((MultiUserHolder) holder).bindData(position);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }



    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    class MultiUserHolder extends RecyclerView.ViewHolder {

        TextView tv_org_user_name;
        TextView tv_using;

        public MultiUserHolder(View itemView) {
            super(itemView);
            tv_org_user_name = itemView.findViewById(R.id.tv_org_user_name);
            tv_using = itemView.findViewById(R.id.tv_using);
        }

        /**
         * Click handlers are reattached on every bind so they capture the position this holder now
         * shows.
         */
        public void bindData(final int position) {
            clickListener(position);
            MultiUserInfo pojo = mData.get(position);
            // Org "A" with user "B" shows as "A（B）", using full-width parentheses.
            tv_org_user_name.setText(pojo.getOrgName() + "（" + pojo.getUserName() + "）");
            // equals is called on the entry's names, so both must be non-null; a null saved name
            // simply never matches.
            if (pojo.getOrgName().equals(orgName) && pojo.getUserName().equals(userName)) {
                tv_using.setVisibility(View.VISIBLE);
                tv_org_user_name.setTextColor(context.getResources().getColor(R.color.primary));
            } else {
                tv_using.setVisibility(View.GONE);
                tv_org_user_name.setTextColor(context.getResources().getColor(R.color.primary_text));
            }
        }

        private void clickListener(final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the current account are ignored: the listener runs only when the
                    // organisation or the user name differs from the saved pair.
                    if (listener != null) {
                        MultiUserInfo pojo = mData.get(position);
                        if (!pojo.getOrgName().equals(orgName) || !pojo.getUserName().equals(userName) ) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        MultiUserInfo pojo = mData.get(position);
                        if (!pojo.getOrgName().equals(orgName) || !pojo.getUserName().equals(userName)) {
                            listener.onItemLongClick(position);
                        }
                    }
                    // Returning true consumes the long press, so no click follows when the finger
                    // lifts.
                    return true;
                }
            });


        }
    }


}
