/*
 * Custom card attachment carried in chat messages. parse() reads the attachment JSON, picks the
 * Text or ImageText subclass from the type field and copies the fields of data; toJson() writes
 * the same shape back. Each subclass only fixes its type code, which the UI kit uses to choose a
 * view holder. Fields are assigned only inside parse(), so instances built through the public
 * constructors keep null strings and a zero clickAction.
 */
package com.dorleria.jgapp.nim.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 卡片消息附件，格式为 {"type":1或2,"data":{...}}。
 * type 1 为文字卡片（Text），type 2 为图文卡片（ImageText）；
 * displayData、queryParams、formData 为 JSON 字符串
 */
public class MyAttachment implements MsgAttachment {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE_TEXT = 2;

    /**
     * Card type code, 1 or 2; final and set by the subclass constructor.
     */
    private final int type;
    private String title;
    private String date;
    private String displayData;
    private int clickAction;
    private String queryMode;
    private String queryUrl;
    private String queryParams;
    private String referrer;
    private String msgType;
    private String formData;

    /**
     * Package-private, so outside code gets instances through the two subclasses or parse().
     */
    MyAttachment(int type) {
        this.type = type;
    }

    /**
     * 无法解析或类型未知时返回null
     */
    public static MyAttachment parse(String attach) {
        try {
            // Any exception from here on, such as one from malformed JSON, is caught below and
            // turned into null.
            JSONObject json = JSON.parseObject(attach);
            MyAttachment attachment;
            // getIntValue gives 0 for a missing type, which falls to default and returns null. For
            // example, {"type":2} with no data builds an ImageText whose fields are all unset.
            switch (json.getIntValue("type")) {
                case TYPE_TEXT:
                    attachment = new Text();
                    break;
                case TYPE_IMAGE_TEXT:
                    attachment = new ImageText();
                    break;
                default:
                    return null;
            }
            JSONObject data = json.getJSONObject("data");
            // A card without a data object is still returned, with every field at its default.
            if (data != null) {
                attachment.title = data.getString("title");
                attachment.date = data.getString("date");
                // These three may arrive as nested JSON; for example, the array [{"name":"a"}] is
                // stored as the string [{"name":"a"}].
                attachment.displayData = jsonString(data.get("displayData"));
                // A missing clickAction reads as 0.
                attachment.clickAction = data.getIntValue("clickAction");
                attachment.queryMode = data.getString("queryMode");
                attachment.queryUrl = data.getString("queryUrl");
                attachment.queryParams = jsonString(data.get("queryParams"));
                attachment.referrer = data.getString("referrer");
                attachment.msgType = data.getString("msgType");
                attachment.formData = jsonString(data.get("formData"));
            }
            return attachment;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 服务端可能直接下发对象，统一转为 JSON 字符串
     */
    private static String jsonString(Object value) {
        // Null stays null and an existing string is kept as it is, so text is never quoted twice.
        if (value == null || value instanceof String) {
            return (String) value;
        }
        return JSON.toJSONString(value);
    }

    @Override
    public String toJson(boolean send) {
        // Strings are written back as strings, so displayData that arrived as an object is emitted
        // as a JSON string; parse() accepts both forms.
        JSONObject data = new JSONObject();
        data.put("title", title);
        data.put("date", date);
        data.put("displayData", displayData);
        data.put("clickAction", clickAction);
        data.put("queryMode", queryMode);
        data.put("queryUrl", queryUrl);
        data.put("queryParams", queryParams);
        data.put("referrer", referrer);
        data.put("msgType", msgType);
        data.put("formData", formData);
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("data", data);
        return json.toJSONString();
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getDisplayData() {
        return displayData;
    }

    public int getClickAction() {
        return clickAction;
    }

    public String getQueryMode() {
        return queryMode;
    }

    public String getQueryUrl() {
        return queryUrl;
    }

    public String getQueryParams() {
        return queryParams;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getFormData() {
        return formData;
    }

    /**
     * 文字卡片：displayData 为 [{name,value,color}]
     */
    public static class Text extends MyAttachment {
        public Text() {
            super(TYPE_TEXT);
        }
    }

    /**
     * 图文卡片：displayData 为 [{type:"picture"|"text",data:{...}}]
     */
    public static class ImageText extends MyAttachment {
        public ImageText() {
            super(TYPE_IMAGE_TEXT);
        }
    }
}
