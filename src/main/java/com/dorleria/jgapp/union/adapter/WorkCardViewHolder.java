/*
 * Binds a work-card row: the icon comes from WorkCardConfig by the card's code, and a switch shows
 * the card's name and its default flag.
 */
package com.dorleria.jgapp.union.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.union.WorkCardConfig;
import com.dorleria.jgapp.union.entity.WorkCard;

class WorkCardViewHolder extends RecyclerView.ViewHolder {
    ImageView workIv;
    Switch workSwitch;

    public WorkCardViewHolder(@NonNull View view) {
        super(view);
        workIv = (ImageView) view.findViewById(R.id.iv_work);
        workSwitch = (Switch) view.findViewById(R.id.switch_work);
    }

    public void bind(WorkCard card) {
        workIv.setImageResource(WorkCardConfig.getCardIcon(card.getCode()));
        // A recycled row still holds the previous card's listener, which must not see this change.
        workSwitch.setOnCheckedChangeListener(null);
        workSwitch.setChecked(card.isDefault());
        workSwitch.setText(card.getName());
        // Writes straight into the card object held in the adapter's list, which is the object the
        // activity serializes when leaving.
        workSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            card.setDefault(isChecked);
        });
    }
}
