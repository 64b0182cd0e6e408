/*
 * Plain data bean for one approval entry, with only a default constructor and a public getter and
 * setter for each of its ten fields, so it can be filled field by field. All values are kept as
 * given: dates and status stay strings with no parsing here, and markRead is false until set.
 */
package com.dorleria.jgapp.union.entity;

/**
 * 审批列表中的一项。type 为列表类型（我的审批、我发起的、抄送我的），source 为应用编码，extendParams 为打开表单所需参数的 JSON 字符串。
 */
public class ApprovalPojo {
    private String id;
    private String title;
    private String flowName;
    private String launchUserName;
    private String createdate;
    private String currentStatus;
    private String type;
    private String source;
    /**
     * Kept as raw JSON text; nothing in this class parses it.
     */
    private String extendParams;
    private boolean markRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFlowName() {
        return flowName;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public String getLaunchUserName() {
        return launchUserName;
    }

    public void setLaunchUserName(String launchUserName) {
        this.launchUserName = launchUserName;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getExtendParams() {
        return extendParams;
    }

    public void setExtendParams(String extendParams) {
        this.extendParams = extendParams;
    }

    public boolean isMarkRead() {
        return markRead;
    }

    public void setMarkRead(boolean markRead) {
        this.markRead = markRead;
    }
}
