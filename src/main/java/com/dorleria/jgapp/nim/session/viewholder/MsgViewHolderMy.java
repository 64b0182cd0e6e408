/*
 * Renders a custom chat message whose attachment carries a title, a date, a JSON list of display
 * rows and a click action, and opens a web page when the item is tapped. inflateContentView caches
 * the item's views in fields, and bindContentView fills them for the bound message, handing the
 * parsed rows to the abstract row builder that subclasses implement. On tap, form data either
 * comes from the attachment itself or is fetched from its query URL, and loadWebView turns it into
 * a page path or a shared payload for WebViewActivity. The tap also writes a read flag into the
 * message's local extension, which bindContentView reads to choose the read icon.
 */
package com.dorleria.jgapp.nim.session.viewholder;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.TimeUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.CommonResult;
import com.dorleria.jgapp.nim.session.extension.MyAttachment;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.union.entity.ProjectApprovalPojo;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 说明：自定义消息基类，处理了背景，时间，可扩展内容区域
 */

public abstract class MsgViewHolderMy extends MsgViewHolderBase {
    private TextView titleTv;
    private TextView timeTv;
    private LinearLayout contentLayout;
    private View actionBtn;
    private TextView actionNameTv;
    private ImageView readStatusImage;
    /**
     * Set during each bind that has an attachment and returned by isMiddleItem(); true only for a
     * P2P chat whose peer has a userType above zero.
     */
    private boolean isMiddleItem = false;
    /**
     * Value stored under "readStatus" in the local extension once a message is tapped; any other
     * value, or no entry, shows the unread icon.
     */
    private int READ_STATUS = 1;

    public MsgViewHolderMy(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_my;
    }

    @Override
    protected void inflateContentView() {
        titleTv = view.findViewById(R.id.tv_task_title);
        timeTv = view.findViewById(R.id.tv_task_time);
        contentLayout = view.findViewById(R.id.layout_task_content);
        actionBtn = view.findViewById(R.id.btn_action);
        actionNameTv = view.findViewById(R.id.tv_action_name);
        readStatusImage = view.findViewById(R.id.image_read_status);
    }

    @Override
    protected void bindContentView() {
        MyAttachment attachment = (MyAttachment) message.getAttachment();
        // A message without an attachment leaves the views as an earlier bind on this recycled
        // holder left them.
        if (attachment == null) return;

        titleTv.setText(attachment.getTitle());
        // The date string is parsed with TimeUtils' default pattern and shown as month, day and
        // 24-hour time in Chinese form.
        timeTv.setText(TimeUtils.millis2String(TimeUtils.string2Millis(attachment.getDate()),
                new SimpleDateFormat("MM月dd日 HH:mm")));
        // Display data must be a JSON array of objects; if it parses to null the content area
        // keeps whatever rows it already holds.
        List<Map<String, Object>> content = JsonUtils.parseObject(attachment.getDisplayData(), new TypeReference<List<Map<String, Object>>>() {
        });
        if (content != null) {
            inflateContentView(contentLayout, content);
        }
        // Action 0 hides the button, and 1 and 2 show it with different labels; any other value
        // leaves the button as it was.
        switch (attachment.getClickAction()) {
            case 0:
                actionBtn.setVisibility(View.GONE);
                break;
            case 1:
                actionBtn.setVisibility(View.VISIBLE);
                actionNameTv.setText("点击办理");
                break;
            case 2:
                actionBtn.setVisibility(View.VISIBLE);
                actionNameTv.setText("查看详情");
                break;
        }

        // Any failure here, such as no user info for the session id, no extension or a non-integer
        // userType, is swallowed and leaves userType at -1, which hides the read icon and uses the
        // side layout.
        NimUserInfo contractor = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(message.getSessionId());
        int userType = -1;
        try {
            userType = (int) contractor.getExtensionMap().get("userType");
        } catch (Exception ignored) {

        }
        if (userType > 0) {
            Map<String, Object> localExtension = message.getLocalExtension();
            if (localExtension == null || localExtension.get("readStatus") == null) {
                readStatusImage.setImageResource(R.drawable.nim_ic_unread);
            } else {
                int readStatus = (int) localExtension.get("readStatus");
                if (readStatus == READ_STATUS) {
                    readStatusImage.setImageResource(R.drawable.nim_ic_read);
                } else {
                    readStatusImage.setImageResource(R.drawable.nim_ic_unread);
                }
            }
            readStatusImage.setVisibility(View.VISIBLE);
        } else {
            readStatusImage.setVisibility(View.GONE);
        }

        // Content width is 85% of the screen for centred items, e.g. 0.85 × 1080 = 918 px;
        // otherwise 85% of what remains after 60 dp, e.g. (1080 − 180) × 0.85 = 765 px at 3x
        // density.
        if (message.getSessionType() == SessionTypeEnum.P2P) {
            if (userType > 0) {
                setLayoutParams((int) ((double) ScreenUtil.screenWidth * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT, contentLayout);
                isMiddleItem = true;
            } else {
                setLayoutParams((int) (((double) ScreenUtil.screenWidth - ScreenUtil.dip2px(60)) * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT, contentLayout);
                isMiddleItem = false;
            }
        } else {
            setLayoutParams((int) (((double) ScreenUtil.screenWidth - ScreenUtil.dip2px(60)) * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT, contentLayout);
            isMiddleItem = false;
        }
    }

    //是否按居中布局显示
    @Override
    protected boolean isMiddleItem() {
        return isMiddleItem;
    }

    //开发者可重写来改变气泡背景
    @Override
    protected int leftBackground() {
        // Both sides return 0 as the bubble background resource id.
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void onItemClick() {
        // Opening the page and marking the message read are independent: the read flag is stored
        // right away, even while a remote query is pending or if it fails.
        MyAttachment attachment = (MyAttachment) message.getAttachment();
        if (attachment == null) return;

        // Mode "local" uses the attachment's form data as is; any other mode sends a GET to
        // queryUrl with the parsed query params, or none when they fail to parse, and passes the
        // response's data on.
        if ("local".equals(attachment.getQueryMode())) {
            loadWebView(attachment.getReferrer(), attachment.getMsgType(), attachment.getFormData(), attachment.getTitle());
        } else {
            Map<String, String> queryParams = JsonUtils.parseObject(attachment.getQueryParams(), new TypeReference<Map<String, String>>() {
            });
            if (queryParams == null) queryParams = new HashMap<>();

            ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
            Call<CommonResult> call = apiStores.getForSimple(attachment.getQueryUrl(), queryParams);
            call.enqueue(new ApiCallback<CommonResult>(context, "") {
                @Override
                public void onSuccess(Response<CommonResult> response) {
                    // Runs only when the request succeeds; using the captured attachment keeps the
                    // page tied to this message even if the holder is rebound meanwhile.
                    loadWebView(attachment.getReferrer(), attachment.getMsgType(), response.body().getData(), attachment.getTitle());
                }
            });
        }
        // readStatus is written only when it is absent or differs, so repeated taps do not persist
        // the message or refresh the list again.
        boolean needRefresh = false;
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension == null || localExtension.get("readStatus") == null) {
            // A message with no local extension gets a new map; other local entries are kept.
            if (localExtension == null) localExtension = new HashMap<>();
            localExtension.put("readStatus", READ_STATUS);
            needRefresh = true;
        } else {
            int readStatus = (int) localExtension.get("readStatus");
            if (readStatus != READ_STATUS) {
                localExtension.put("readStatus", READ_STATUS);
                needRefresh = true;
            }
        }
        if (needRefresh) {
            // Setting the extension back is required because the map may be newly created; the
            // full list refresh lets bindContentView redraw the read icon.
            message.setLocalExtension(localExtension);
            NIMClient.getService(MsgService.class).updateIMMessage(message);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the page by referrer, ignoring case: PROJECT and HR put a relative path and a source
     * tag in the bundle, and any other referrer hands the data to ParamsUtils as JSON and passes
     * only a title. Data that does not parse for PROJECT or HR opens nothing.
     */
    private void loadWebView(String referrer, String msgType, String data, String title) {
        if ("PROJECT".equalsIgnoreCase(referrer)) {
            ProjectApprovalPojo projectApprovalPojo = JsonUtils.parseObject(data, ProjectApprovalPojo.class);
            if (projectApprovalPojo == null) return;

            String path;
            Bundle bundle = new Bundle();
            // For example id 42 gives "detailpage/42?path=/taskManagement/task/all"; other message
            // types use bizId both as the path segment and as the bizId parameter.
            if ("workTask".equals(msgType)) {
                path = String.format("detailpage/%s?path=/taskManagement/task/all",
                        projectApprovalPojo.getId());
            } else {
                path = String.format("approvepage/%s?bizId=%s&id=%s&formCode=%s&type=%s&taskDetailId=%s",
                        projectApprovalPojo.getBizId(), projectApprovalPojo.getBizId(),
                        projectApprovalPojo.getId(), projectApprovalPojo.getFormCode(),
                        projectApprovalPojo.getType(), projectApprovalPojo.getTaskDetailId());
            }
            bundle.putString("source", "PROJECT");
            bundle.putString("path", path);
            // A null title falls back to the process name.
            bundle.putString("title", projectApprovalPojo.getTitle() == null ?
                    projectApprovalPojo.getProcessName() : projectApprovalPojo.getTitle());
            AppUtils.startActivity(context, bundle, WebViewActivity.class);
        } else if ("HR".equalsIgnoreCase(referrer)) {
            Map<String, String> formData = JsonUtils.parseObject(data, new TypeReference<Map<String, String>>() {
            });
            if (formData == null) return;

            Bundle bundle = new Bundle();
            bundle.putString("source", "HR");
            // A missing key is formatted as the text "null" in the path.
            bundle.putString("path", String.format("/phone/oaDetails?workflowCode=%s&instanceId=%s",
                    formData.get("workflowCode"), formData.get("instanceId")));
            bundle.putString("title", title);
            AppUtils.startActivity(context, bundle, WebViewActivity.class);
        } else {
            // Builds {"type":"msg","data":{"msgType":…,"formData":{…}}} and stores it in the
            // ParamsUtils instance before the activity starts.
            Map<String, Object> postData = new HashMap<>();
            postData.put("type", "msg");
            Map<String, Object> msgData = new HashMap<>();
            msgData.put("msgType", msgType);
            msgData.put("formData", JsonUtils.parseObject(data, new TypeReference<Map<String, Object>>() {
            }));
            postData.put("data", msgData);
            ParamsUtils.getInstance().setParams(JsonUtils.toJson(postData));
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            AppUtils.startActivity(context, bundle, WebViewActivity.class);
        }
    }

    //加载不同的内容区域View，开发者继承此类以实现自定义内容区域
    abstract void inflateContentView(LinearLayout contentLayout, List<Map<String, Object>> content);
}
