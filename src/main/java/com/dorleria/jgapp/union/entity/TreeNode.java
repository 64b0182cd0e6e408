/*
 * Tree node for a selection dialog that carries its own list of child nodes. When fastjson
 * serializes a node, only id, pid, name and children are written. The annotations on level and
 * expanded, and on their getters, keep that display-only state out of the output.
 */
package com.dorleria.jgapp.union.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 树形选择的节点，level 和 expanded 只用于显示，不回传给页面
 */
public class TreeNode {
    private String id;
    private String pid;
    private String name;
    private List<TreeNode> children;
    @JSONField(serialize = false)
    private int level;
    @JSONField(serialize = false)
    private boolean expanded;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    /**
     * Returns false both for a null children list and for an empty one.
     */
    public boolean hasChildren() {
        return children != null && children.size() > 0;
    }

    @JSONField(serialize = false)
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @JSONField(serialize = false)
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
