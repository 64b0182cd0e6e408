// Stand-in for the NetEase IM UI kit's MsgAdapter: lists messages, each bound through the view holder
// registered for its attachment class (text and location messages through the kit's own).
package com.netease.nim.uikit.business.session.module.list;

import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderLocation;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView BaseAdapter in this stub, unlike the kit's MsgAdapter, which is a RecyclerView
 * adapter.
 */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter {
    private final List<IMMessage> messages = new ArrayList<>();

    public void setMessages(List<IMMessage> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public IMMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    Class<? extends MsgViewHolderBase> holderClass(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.location) {
            return MsgViewHolderLocation.class;
        }
        if (message.getAttachment() != null) {
            Class<? extends MsgViewHolderBase> registered = NimUIKit.getMsgItemViewHolder(message.getAttachment().getClass());
            if (registered != null) return registered;
        }
        return MsgViewHolderText.class;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMMessage message = messages.get(position);
        Class<? extends MsgViewHolderBase> clazz = holderClass(message);
        MsgViewHolderBase holder = convertView == null ? null : (MsgViewHolderBase) convertView.getTag();
        if (holder == null || holder.getClass() != clazz) {
            try {
                holder = clazz.getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
            } catch (Exception e) {
                throw new IllegalStateException("cannot make " + clazz, e);
            }
            convertView = holder.create(parent);
        }
        holder.bind(message);
        return convertView;
    }
}
