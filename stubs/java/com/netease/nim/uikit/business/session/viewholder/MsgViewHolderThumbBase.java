// Stand-in for the NetEase IM UI kit's MsgViewHolderThumbBase: the size limit of image thumbnails.
package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public abstract class MsgViewHolderThumbBase extends MsgViewHolderBase {
    public MsgViewHolderThumbBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /** Half the screen's short side. */
    public static int getImageMaxEdge() {
        return ScreenUtil.screenWidth / 2;
    }
}
