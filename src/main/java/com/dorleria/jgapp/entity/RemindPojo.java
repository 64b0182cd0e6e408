/*
 * Plain data holder for one reminder entry: function id, title, reminder index and form key as
 * strings, plus an integer count. Each field has a getter and a setter with no logic. The strings
 * stay null and count stays 0 until they are set.
 */
package com.dorleria.jgapp.entity;

public class RemindPojo {
    private String functionId;
    private String title;
    private String reminderIndex;
    private int count;
    private String formKey;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public String getReminderIndex() {
        return reminderIndex;
    }

    public void setReminderIndex(String reminderIndex) {
        this.reminderIndex = reminderIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
