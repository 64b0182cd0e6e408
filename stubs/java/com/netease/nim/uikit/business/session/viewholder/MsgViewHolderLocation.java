// Stand-in for the NetEase IM UI kit's location view holder: shows the address; a click opens it
// through the app's LocationProvider.
package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;

import android.widget.TextView;

public class MsgViewHolderLocation extends MsgViewHolderText {
    public MsgViewHolderLocation(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void bindContentView() {
        LocationAttachment location = (LocationAttachment) message.getAttachment();
        ((TextView) view).setText("[位置] " + location.getAddress());
    }

    @Override
    protected void onItemClick() {
        LocationAttachment location = (LocationAttachment) message.getAttachment();
        if (NimUIKit.getLocationProvider() != null) {
            NimUIKit.getLocationProvider().openMap(context, location.getLongitude(), location.getLatitude(), location.getAddress());
        }
    }
}
