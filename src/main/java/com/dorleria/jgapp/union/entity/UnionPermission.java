/*
 * Bean for one app's permissions as received: a source and two fields that each hold JSON text
 * rather than parsed objects. ProcessCreateActivity parses app into a list of UnionMenu.
 */
package com.dorleria.jgapp.union.entity;

/**
 * 用户中心返回的一个应用的权限：source 为应用编码，app 和 card 为该应用菜单和工作卡片的 JSON 字符串。
 */
public class UnionPermission {
    private String source;
    private String app;
    private String card;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }
}
