// Stand-in for RxGalleryFinal's MediaBean: one picked picture; c() is its file path (decompiled short name).
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {

    private final String path;

    public MediaBean(String path) {
        this.path = path;
    }

    public String c() {
        return path;
    }
}
