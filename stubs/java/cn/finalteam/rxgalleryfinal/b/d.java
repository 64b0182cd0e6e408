// Stand-in for RxGalleryFinal's image-loader choice (decompiled short name b.d).
package cn.finalteam.rxgalleryfinal.b;

public enum d {
    GLIDE
}
