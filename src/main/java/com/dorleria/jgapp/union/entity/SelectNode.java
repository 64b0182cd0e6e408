/*
 * Bean for one selectable option, an id and a display name, both null until set.
 */
package com.dorleria.jgapp.union.entity;

/**
 * 选择弹窗的选项
 */
public class SelectNode {
    private String id;
    private String name;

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
}
