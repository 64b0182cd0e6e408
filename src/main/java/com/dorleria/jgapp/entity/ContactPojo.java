/*
 * Contact that plugs into the index bar. getTarget supplies the name as the text to convert, and
 * isNeedToPinyin turns conversion off for pinned entries. The pinyin is kept in the base class,
 * and getPingYin reads it back for search. All the other fields are plain values with getters and
 * setters.
 */
package com.dorleria.jgapp.entity;

import com.dorleria.jgapp.ui.widget.indexbar.BaseIndexPinyinBean;

/**
 * 通讯录联系人。按姓名转拼音和索引；置顶的（固定入口、常用联系人）保留调用方给的标签，不转拼音。
 */
public class ContactPojo extends BaseIndexPinyinBean {
    private String userId;
    private String name;
    private String phone;
    private String email;
    private String dept;
    private String position;
    private String imgUrl;
    private String imId;
    /**
     * 1 表示常用联系人（已加星）
     */
    private int fc;
    private boolean top;
    private boolean star;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public int getFc() {
        return fc;
    }

    public void setFc(int fc) {
        this.fc = fc;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    /**
     * 姓名的拼音（索引条转换后才有），搜索时用
     */
    public String getPingYin() {
        return getBaseIndexPinyin();
    }

    /**
     * Writes the base-class pinyin field directly. getPingYin returns whatever was last stored
     * there, by this setter or by the base class.
     */
    public void setPingYin(String pingYin) {
        setBaseIndexPinyin(pingYin);
    }

    @Override
    public String getTarget() {
        return name;
    }

    /**
     * Pinned entries, where top is true, skip conversion. Every other contact is converted,
     * including one whose setTop was never called, because top defaults to false.
     */
    @Override
    public boolean isNeedToPinyin() {
        return !top;
    }
}
