// Stand-in for the NetEase IM UI kit's BaseMultiItemFetchLoadAdapter: the list adapter message view holders belong to.
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import android.widget.BaseAdapter;

public abstract class BaseMultiItemFetchLoadAdapter extends BaseAdapter {
}
