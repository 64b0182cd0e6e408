/*
 * Holds a group heading row and shows the heading card's name in its one text view.
 */
package com.dorleria.jgapp.union.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.union.entity.WorkCard;

class WorkTitleViewHolder extends RecyclerView.ViewHolder {
    TextView nameTv;

    public WorkTitleViewHolder(@NonNull View view) {
        super(view);
        nameTv = (TextView) view.findViewById(R.id.tv_name);
    }

    /**
     * Only the name is used here.
     */
    public void bind(WorkCard card) {
        nameTv.setText(card.getName());
    }
}
