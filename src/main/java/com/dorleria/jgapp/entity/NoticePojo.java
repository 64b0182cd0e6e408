/*
 * Data row for a notice: id, title, name and date, all strings with plain getters and setters and
 * no logic.
 */
package com.dorleria.jgapp.entity;

/**
 * One notice of "main/docs".
 */
public class NoticePojo {
    private String id;
    private String title;
    private String name;
    /**
     * Stays as the text received. Nothing here parses or formats it.
     */
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
