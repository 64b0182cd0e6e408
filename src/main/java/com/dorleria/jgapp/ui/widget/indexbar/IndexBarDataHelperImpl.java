/*
 * Fills in the index fields on the beans in three passes that the caller runs in order: pinyin,
 * then tag, then sort. It can also collect the tags in list order. Each step returns this for
 * chaining and does nothing for a null list. Pinyin comes from the platform ICU transliterator in
 * android.icu.
 */
package com.dorleria.jgapp.ui.widget.indexbar;

import android.icu.text.Transliterator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @describe 索引搜索帮助类：汉字转拼音、填充索引、排序
 */

public class IndexBarDataHelperImpl implements IIndexBarDataHelper {

    /**
     * Built on first use and then shared by every call in every instance.
     */
    private static Transliterator transliterator;

    /**
     * 汉字转拼音（小写、去掉空格和声调），如"张三" -> "zhangsan"
     */
    private static String toPinyin(String target) {
        if (target == null) {
            return "";
        }
        if (transliterator == null) {
            // The ICU id chain turns Han characters into Latin, strips the accents down to ASCII,
            // and then lowercases the result.
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        // Anything other than lowercase letters and digits is removed, so spaces and punctuation
        // vanish; text with nothing convertible becomes empty, and fillIndexTag turns that into
        // "#".
        return transliterator.transliterate(target).replaceAll("[^a-z0-9]", "");
    }

    @Override
    public IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> sourceDatas) {
        if (sourceDatas == null) {
            return this;
        }
        for (BaseIndexPinyinBean bean : sourceDatas) {
            if (bean.isNeedToPinyin()) {
                bean.setBaseIndexPinyin(toPinyin(bean.getTarget()));
            }
        }
        return this;
    }

    @Override
    public IIndexBarDataHelper fillIndexTag(List<? extends BaseIndexPinyinBean> sourceDatas) {
        if (sourceDatas == null) {
            return this;
        }
        for (BaseIndexPinyinBean bean : sourceDatas) {
            if (bean.isNeedToPinyin()) {
                String pinyin = bean.getBaseIndexPinyin();
                // Example: the pinyin "3d" gives "3", which fails the [A-Z] match and becomes "#".
                String tag = pinyin == null || pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
                // 不是字母的都归到"#"
                bean.setBaseIndexTag(tag.matches("[A-Z]") ? tag : "#");
            }
        }
        return this;
    }

    @Override
    public IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        if (sourceDatas == null) {
            return this;
        }
        // 稳定排序：不转拼音的数据按原顺序在前，其余按索引（"#"在最后）再按拼音
        Collections.sort(sourceDatas, new Comparator<BaseIndexPinyinBean>() {
            @Override
            public int compare(BaseIndexPinyinBean lhs, BaseIndexPinyinBean rhs) {
                // Boolean.compare puts false before true, so an item that skips pinyin sorts ahead
                // of one that needs it; two such items compare equal.
                if (!lhs.isNeedToPinyin() || !rhs.isNeedToPinyin()) {
                    return Boolean.compare(lhs.isNeedToPinyin(), rhs.isNeedToPinyin());
                }
                String lTag = lhs.getBaseIndexTag();
                String rTag = rhs.getBaseIndexTag();
                // Example: tags "B" and "#" put "#" after "B"; two letter tags compare
                // alphabetically.
                if (!lTag.equals(rTag)) {
                    if ("#".equals(lTag)) {
                        return 1;
                    } else if ("#".equals(rTag)) {
                        return -1;
                    }
                    return lTag.compareTo(rTag);
                }
                // Only reached for two pinyin items with the same tag, whose tag and pinyin
                // convert and fillIndexTag have already set to non-null values.
                return lhs.getBaseIndexPinyin().compareTo(rhs.getBaseIndexPinyin());
            }
        });
        return this;
    }

    @Override
    public IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> dataSource, List<String> indexDatas) {
        if (dataSource == null) {
            return this;
        }
        for (BaseIndexPinyinBean bean : dataSource) {
            String tag = bean.getBaseIndexTag();
            // Each tag is added the first time it appears, so the labels follow the sorted order:
            // tags of no-pinyin items first and "#" last.
            if (tag != null && !indexDatas.contains(tag)) {
                indexDatas.add(tag);
            }
        }
        return this;
    }
}
