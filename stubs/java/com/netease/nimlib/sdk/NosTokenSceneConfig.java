// Stand-in for the NetEase IM SDK's NosTokenSceneConfig: expiry days of upload scenes.
package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

public class NosTokenSceneConfig {
    private final Map<String, Integer> scenes = new HashMap<>();

    public void updateDefaultIMSceneExpireTime(int expireTimeByDay) {
        scenes.put("nim_default_im", expireTimeByDay);
    }

    public void updateDefaultProfileSceneExpireTime(int expireTimeByDay) {
        scenes.put("nim_default_profile_icon", expireTimeByDay);
    }

    public void appendCustomScene(String scene, int expireTimeByDay) {
        scenes.put(scene, expireTimeByDay);
    }
}
