// Stand-in for RxGalleryFinal's multiple-pick result event; getResult() is the picked media.
package cn.finalteam.rxgalleryfinal.rxbus.event;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import java.util.List;

public class ImageMultipleResultEvent {

    private final List<MediaBean> list;

    public ImageMultipleResultEvent(List<MediaBean> list) {
        this.list = list;
    }

    public List<MediaBean> getResult() {
        return list;
    }
}
