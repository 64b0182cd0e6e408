/*
 * Tree node for the action menus. A group keeps its actions in children, and any action may itself
 * carry children, so the same type nests to any depth.
 */
package com.dorleria.jgapp.entity;

import java.util.List;

/**
 * An action (menu) entry: a group of "main/menus" or "main/workflows" with its children, or one
 * action. checked marks an action that is in my actions.
 */
public class ActionPojo {
    private String id;
    private String text;
    private String img;
    private String processConfigId;
    private String functionId;
    /**
     * Defaults to false, so an action is outside my actions until something sets it.
     */
    private boolean checked;
    /**
     * Null or empty for a leaf action. setChildren keeps the caller's list itself rather than a
     * copy, so later changes to that list show here.
     */
    private List<ActionPojo> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getProcessConfigId() {
        return processConfigId;
    }

    public void setProcessConfigId(String processConfigId) {
        this.processConfigId = processConfigId;
    }

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<ActionPojo> getChildren() {
        return children;
    }

    public void setChildren(List<ActionPojo> children) {
        this.children = children;
    }
}
