// Stand-in for RxGalleryFinal's image-loader choice.
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    GLIDE
}
