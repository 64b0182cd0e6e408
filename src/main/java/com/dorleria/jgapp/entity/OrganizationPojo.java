/*
 * One department node holding its contacts. It has no list of sub-departments, so the structure is
 * departments over contacts only.
 */
package com.dorleria.jgapp.entity;

import java.util.List;

/**
 * 组织架构中的一个部门，children 是部门下的联系人。
 */
public class OrganizationPojo {
    private String name;
    /**
     * setChildren keeps the caller's list, not a copy.
     */
    private List<ContactPojo> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ContactPojo> getChildren() {
        return children;
    }

    public void setChildren(List<ContactPojo> children) {
        this.children = children;
    }
}
