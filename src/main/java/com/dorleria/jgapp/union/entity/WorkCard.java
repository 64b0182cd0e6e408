/*
 * Work card bean with two ways to build it: the empty constructor for filling through setters, and
 * one that sets all four fields at once. The flag is read by isDefault and written by setDefault,
 * and it is false until set.
 */
package com.dorleria.jgapp.union.entity;

/**
 * 工作台卡片。code 为 "card_title" 的是分组标题；isDefault 表示是否在工作台显示。
 */
public class WorkCard {
    private String name;
    private String code;
    private boolean isDefault;
    private String source;

    public WorkCard() {
    }

    public WorkCard(String name, String code, boolean isDefault, String source) {
        this.name = name;
        this.code = code;
        this.isDefault = isDefault;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
