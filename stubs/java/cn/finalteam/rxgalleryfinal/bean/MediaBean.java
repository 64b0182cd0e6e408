// Stand-in for RxGalleryFinal's MediaBean: one picked picture and its file path.
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {

    private final String path;

    public MediaBean(String path) {
        this.path = path;
    }

    public String getOriginalPath() {
        return path;
    }
}
