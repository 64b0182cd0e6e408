package com.dorleria.jgapp.entity;

/**
 * 扫码结果: what the server answers for a scanned office code. action 1 opens the form
 * formKey at url in the web view, with formalParam=pkId as its search data.
 */
public class ScanPojo {
    private int action;
    private String title;
    private String formKey;
    private String url;
    private String formalParam;
    private String pkId;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormalParam() {
        return formalParam;
    }

    public void setFormalParam(String formalParam) {
        this.formalParam = formalParam;
    }

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }
}
