/*
 * Maps a file's display name to a drawable resource by its extension: a static table filled once
 * at class load pairs lowercase extensions with icon ids, and getIcon looks the extension up,
 * falling back to a generic icon when no entry matches.
 */
package com.dorleria.jgapp.util;

import com.dorleria.jgapp.R;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.util.HashMap;
import java.util.Map;

public class FileIcons {
    /**
     * 文件对应的 icon
     */
    private static final Map<String, Integer> iconMap;

    static {
        // Keys must be lowercase because getIcon lowercases the extension before lookup. Several
        // extensions share one icon id, e.g. doc and docx.
        iconMap = new HashMap<>();

        // 初始化 iconMap
        int doc = R.drawable.ic_file_word;
        iconMap.put("doc", doc);
        iconMap.put("docx", doc);

        int xls = R.drawable.ic_file_xls;
        iconMap.put("xls", xls);
        iconMap.put("xlsx", xls);

        int ppt = R.drawable.ic_file_ppt;
        iconMap.put("ppt", ppt);
        iconMap.put("pptx", ppt);

        iconMap.put("rar", R.drawable.ic_file_rar);

        iconMap.put("zip", R.drawable.ic_file_zip);

        iconMap.put("pdf", R.drawable.ic_file_pdf);

        iconMap.put("txt", R.drawable.ic_file_txt);

        iconMap.put("mp4", R.drawable.ic_file_video);

        iconMap.put("mp3", R.drawable.ic_file_music);

        int d = R.drawable.ic_file_d;
        iconMap.put("dwg", d);
        iconMap.put("dwt", d);
        iconMap.put("dxf", d);
    }

    public static int getIcon(String displayName) {
        // Lowercasing makes the lookup case-insensitive: "Plan.PDF" yields "pdf" and gets the pdf
        // icon.
        String ext = FileUtil.getExtensionName(displayName).toLowerCase();
        Integer res = iconMap.get(ext);

        // Any extension missing from the table, such as "png", gets the generic icon.
        if (res == null) {
            return R.drawable.ic_file_unknow;
        }

        return res;
    }
}
