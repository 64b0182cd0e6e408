// Stand-in for the NetEase IM UI kit's MsgViewHolderBase: one message row of a session list. The
// subclass gives the content view, binds the message into it and handles its click; the row puts
// it left (received), right (sent) or in the middle.
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public abstract class MsgViewHolderBase {
    protected BaseMultiItemFetchLoadAdapter adapter;
    protected Context context;
    /** The content view. */
    protected View view;
    protected IMMessage message;

    private LinearLayout root;
    private TextView nameTv;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected boolean isMiddleItem() {
        return false;
    }

    /**
     * This stub gives 0, so bind sets no bubble unless a subclass overrides it; the kit's default
     * returns a left bubble drawable.
     */
    protected int leftBackground() {
        return 0;
    }

    protected int rightBackground() {
        return 0;
    }

    protected void onItemClick() {
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(getContentResId(), parent, false);
    }

    protected void setLayoutParams(int width, int height, View... views) {
        for (View v : views) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(width, height);
            } else {
                params.width = width;
                params.height = height;
            }
            v.setLayoutParams(params);
        }
    }

    public View create(ViewGroup parent) {
        context = parent.getContext();
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        nameTv = new TextView(context);
        nameTv.setTextSize(12);
        root.addView(nameTv);
        view = createContentView(LayoutInflater.from(context), root);
        root.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        inflateContentView();
        root.setTag(this);
        return root;
    }

    public void bind(IMMessage msg) {
        message = msg;
        String name = msg.getFromAccount();
        UserInfo user = NimUIKit.getUserInfoProvider() == null ? null : NimUIKit.getUserInfoProvider().getUserInfo(name);
        if (user != null && user.getName() != null) name = user.getName();
        nameTv.setText(name + "  " + TimeUtil.getDateTimeString(msg.getTime(), "MM-dd HH:mm"));
        bindContentView();
        int gravity = isMiddleItem() ? Gravity.CENTER_HORIZONTAL : (isReceivedMessage() ? Gravity.START : Gravity.END);
        root.setGravity(gravity);
        int background = isReceivedMessage() ? leftBackground() : rightBackground();
        if (background != 0) {
            view.setBackgroundResource(background);
        }
    }
}
