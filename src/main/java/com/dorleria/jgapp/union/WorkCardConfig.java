package com.dorleria.jgapp.union;

import com.dorleria.jgapp.R;

import java.util.LinkedHashMap;

/**
 * Static lookup table from a work card code to its icon, filled once by the static block. Keys
 * match the card codes in UCConst exactly and are case-sensitive.
 */
public class WorkCardConfig {
    public static LinkedHashMap<String, Integer> cardIconMap = new LinkedHashMap<String, Integer>();

    static {
        // 经营管理
        cardIconMap.put("publicDoc", R.drawable.ic_tzfw);
        cardIconMap.put("reminder", R.drawable.ic_txt);
        // 人事管理
        cardIconMap.put("Attendance", R.drawable.ic_kqdk);
        cardIconMap.put("Duty", R.drawable.ic_qd);
        // 项目管理
        cardIconMap.put("Project", R.drawable.ic_project_xmgl);
        cardIconMap.put("Contract", R.drawable.ic_project_htgl);
        cardIconMap.put("Task", R.drawable.ic_gzrw);
        cardIconMap.put("ProjectScene", R.drawable.ic_project_xcgl);
        cardIconMap.put("ProjectContract", R.drawable.ic_project_skht);
        cardIconMap.put("ProjectProgress", R.drawable.ic_project_jdgl);
    }

    public static int getCardIcon(String key) {
        Integer s = cardIconMap.get(key);
        return s == null ? R.drawable.ic_project_zdybd : s;
    }
}
