/*
 * Data row with one string field per column and a getter and setter for each. It carries no logic.
 */
package com.dorleria.jgapp.entity;

/**
 * One process of "workflow/backlog/list" or "workflow/relatedtome/list".
 */
public class MyProcessPojo {
    private String id;
    private String name;
    private String title;
    private String assignee;
    /**
     * Kept as the text received. Nothing here parses it or orders by it.
     */
    private String createDate;
    /**
     * Copied through as received, with no check against known forms.
     */
    private String formKey;
    private String operationResult;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getOperationResult() {
        return operationResult;
    }

    public void setOperationResult(String operationResult) {
        this.operationResult = operationResult;
    }
}
