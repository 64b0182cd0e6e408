/*
 * Menu node holding its own list of child menus, so one instance can stand for a whole subtree.
 * ProcessCreateActivity fills source for every node and level for every node below a top-level
 * menu. It also resets expanded to false before showing a subtree. Unlike TreeNode, level and
 * expanded carry no serialization annotations.
 */
package com.dorleria.jgapp.union.entity;

import java.util.List;

/**
 * 应用菜单，来自用户中心权限中的 app 列表。source 为所属应用编码（MANAGE、PROJECT、HR）。
 */
public class UnionMenu {
    private String id;
    private String name;
    private String code;
    private String url;
    private String source;
    /**
     * Null for a menu without children; the activity's tree walks check for null before iterating.
     */
    private List<UnionMenu> children;
    // 树形列表中的层级和展开状态，仅界面使用
    private int level;
    private boolean expanded;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<UnionMenu> getChildren() {
        return children;
    }

    public void setChildren(List<UnionMenu> children) {
        this.children = children;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
