/*
 * Work message as listed: id, title, body and creation date kept as strings. extraData is left as
 * an unparsed JSON string for the reader to decode.
 */
package com.dorleria.jgapp.entity;

/**
 * 工作消息，extraData 为业务数据的 json 字符串(businessType、dealId、processType、formKey、formType)
 */
public class MessagePojo {
    private String pkId;
    private String title;
    private String content;
    /**
     * Kept as the text received. Nothing here parses it into a date.
     */
    private String createDate;
    /**
     * Stays a raw string here. Callers parse it and must handle a null or malformed value
     * themselves.
     */
    private String extraData;

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
