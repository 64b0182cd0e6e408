/*
 * Plain data row for an action's record list: id, title, name and date as strings, a numeric
 * status, and one getter and setter per field.
 */
package com.dorleria.jgapp.entity;

/**
 * One row of an action's record list ("datalist/{id}").
 */
public class ActionRecordPojo {
    private String id;
    private String title;
    private String name;
    private String date;
    /**
     * An int, so a reply without status reads as 0, the int default.
     */
    private int status;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
