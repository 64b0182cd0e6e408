// Stand-in for the NetEase IM UI kit's NimToolBarOptions: how UI.setToolBar sets up a tool bar.
package com.netease.nim.uikit.api.wrapper;

public class NimToolBarOptions {
    public String titleString;
    public boolean isNeedNavigate = true;
}
