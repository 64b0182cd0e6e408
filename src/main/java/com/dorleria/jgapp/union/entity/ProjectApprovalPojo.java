/*
 * Data bean holding the identifiers and labels of one project approval or task. It has seven
 * string fields, a public getter and setter for each, and only the default constructor. No field
 * is checked or derived, so any of them may be null until set.
 */
package com.dorleria.jgapp.union.entity;

/**
 * 项目应用的审批或任务数据，用于打开审批页面
 */
public class ProjectApprovalPojo {
    private String id;
    private String bizId;
    private String formCode;
    private String type;
    private String taskDetailId;
    private String title;
    private String processName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getFormCode() {
        return formCode;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTaskDetailId() {
        return taskDetailId;
    }

    public void setTaskDetailId(String taskDetailId) {
        this.taskDetailId = taskDetailId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }
}
