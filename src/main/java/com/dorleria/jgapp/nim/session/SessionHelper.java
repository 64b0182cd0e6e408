/*
 * Wires custom card messages into the chat SDK and UI kit, and wraps the UI kit calls that open
 * one-to-one and team chats. init() registers MyAttachment.parse as the custom attachment parser,
 * so incoming custom attachments become Text or ImageText objects, then maps each subclass to its
 * view holder. It therefore needs to run before custom messages are received or shown.
 */
package com.dorleria.jgapp.nim.session;

import android.content.Context;

import com.dorleria.jgapp.nim.session.extension.MyAttachment;
import com.dorleria.jgapp.nim.session.viewholder.MsgViewHolderMyImageText;
import com.dorleria.jgapp.nim.session.viewholder.MsgViewHolderMyText;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * 会话：自定义消息的解析和显示，打开单聊和群聊
 */
public class SessionHelper {

    public static void init() {
        // 注册自定义消息附件解析器
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new MsgAttachmentParser() {
            @Override
            public MsgAttachment parse(String attach) {
                // Null comes back for malformed or unknown payloads, as MyAttachment.parse returns
                // it.
                return MyAttachment.parse(attach);
            }
        });

        // 注册卡片消息的显示ViewHolder
        NimUIKit.registerMsgItemViewHolder(MyAttachment.Text.class, MsgViewHolderMyText.class);
        // Holders are keyed by the concrete subclass, which is why parse() creates Text or
        // ImageText rather than a bare MyAttachment.
        NimUIKit.registerMsgItemViewHolder(MyAttachment.ImageText.class, MsgViewHolderMyImageText.class);
    }

    /**
     * Used by MainActivity to open the chat named by a push tap.
     */
    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account);
    }

    public static void startTeamSession(Context context, String teamId) {
        NimUIKit.startTeamSession(context, teamId);
    }
}
