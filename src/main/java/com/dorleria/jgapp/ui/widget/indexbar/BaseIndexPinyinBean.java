/*
 * Holds the tag and the pinyin that the index-bar helper writes into each item. It returns the tag
 * as the suspension tag, so the group headers and the index bar both read the same value.
 * Subclasses supply getTarget; isNeedToPinyin and isShowSuspension default to true.
 */
package com.dorleria.jgapp.ui.widget.indexbar;

/**
 * @describe 索引类的汉语拼音的接口（需要转成拼音的数据源继承此类）
 */

public abstract class BaseIndexPinyinBean implements ISuspensionInterface {
    /**
     * 所属的分类（首字母，或调用方固定的标签如"↑"）
     */
    private String baseIndexTag;
    /**
     * 目标字段的拼音（小写，不含空格）
     */
    private String baseIndexPinyin;

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public void setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
    }

    /**
     * 需要转化成拼音的目标字段
     */
    public abstract String getTarget();

    /**
     * 是否需要转拼音、填充索引和参与排序；不需要的数据保持调用方给的标签和顺序，排在最前面
     */
    public boolean isNeedToPinyin() {
        return true;
    }

    @Override
    public boolean isShowSuspension() {
        return true;
    }

    @Override
    public String getSuspensionTag() {
        return baseIndexTag;
    }
}
