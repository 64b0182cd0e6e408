package com.dorleria.jgapp.ui.widget.indexbar;

import java.util.List;

/**
 * @describe 索引搜索帮助类（逻辑算法处理）interface
 */

public interface IIndexBarDataHelper {

    /**
     * 填充indextag
     */
    IIndexBarDataHelper fillIndexTag(List<? extends BaseIndexPinyinBean> sourceDatas);

    /**
     * 排序，按照indextag
     */
    IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas);

    /**
     * 将汉字转化为拼音，用于判断首字母
     */
    IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> sourceDatas);

    /**
     * 获取处理后的索引和数据源
     */
    IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> dataSource, List<String> indexDatas);
}
