/*
 * Bean pairing a project's id with its name, both strings that stay null until set.
 */
package com.dorleria.jgapp.union.entity;

/**
 * 项目应用中的项目
 */
public class ProjectPojo {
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
