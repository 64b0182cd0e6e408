/*
 * Bottom sheet that shows a menu's name as its title and the menu's children as a grid of icons
 * with names, passing a tap on any child to an optional listener. The whole view is built in the
 * constructor and show only displays it; the cancel button dismisses the sheet.
 */
package com.dorleria.jgapp.union.widget;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.ui.widget.nest.NestFullGridView;
import com.dorleria.jgapp.ui.widget.nest.NestFullViewAdapter;
import com.dorleria.jgapp.ui.widget.nest.NestFullViewHolder;
import com.dorleria.jgapp.union.UnionMenuConfig;
import com.dorleria.jgapp.union.entity.UnionMenu;

public class UnionMenuDialog {

    private final BottomSheetDialog dialog;

    public UnionMenuDialog(Context context, UnionMenu menu, OnItemClickListener onItemClickListener) {
        dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.union_dialog_menus, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(menu.getName());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        NestFullGridView gridView = view.findViewById(R.id.grid_view_sub_menus);
        // Each child menu is bound to its name and to an icon looked up from its code.
        gridView.setAdapter(new NestFullViewAdapter<UnionMenu>(R.layout.union_grid_item_all_menus, menu.getChildren()) {
            @Override
            public void onBind(int pos, UnionMenu item, NestFullViewHolder holder) {
                holder.setText(R.id.tv_union_menu, item.getName());
                holder.setImageResource(R.id.iv_union_menu, UnionMenuConfig.getMenuIcon(item.getCode()));
                // Click handlers are attached only when a listener was given, so without one the
                // grid items do nothing on tap; a tap does not dismiss the sheet.
                if (onItemClickListener != null) {
                    holder.getItemView().setOnClickListener(v -> onItemClickListener.onItemClick(item));
                }
            }
        }, 2);
        // The view is attached to the sheet once, so each show reuses the same grid instead of
        // rebuilding it.
        dialog.setContentView(view);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(UnionMenu unionMenu);
    }
}
