/*
 * Callback that reports which menu entry was chosen, as an int.
 */
package com.dorleria.jgapp.ui.adapter;

public interface OnUnionMenuClickListener {
    void onMenuClick(int which);
}
