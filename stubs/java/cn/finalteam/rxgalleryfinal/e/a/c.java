// Stand-in for RxGalleryFinal's multiple-pick result event (decompiled short name e.a.c); a() is the picked media.
package cn.finalteam.rxgalleryfinal.e.a;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import java.util.List;

public class c {

    private final List<MediaBean> list;

    public c(List<MediaBean> list) {
        this.list = list;
    }

    public List<MediaBean> a() {
        return list;
    }
}
