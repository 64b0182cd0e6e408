/*
 * Lets an item say whether a pinned header shows, and give its tag.
 */
package com.dorleria.jgapp.ui.widget.indexbar;

/**
 * @describe 吸顶分栏interface
 */

public interface ISuspensionInterface {
    boolean isShowSuspension();

    String getSuspensionTag();
}
