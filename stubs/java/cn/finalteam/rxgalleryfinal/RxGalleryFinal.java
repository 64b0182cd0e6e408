// Stand-in for RxGalleryFinal's builder: with(ctx), image(), multiple(), maxSize(n), hideCamera(), imageLoader(type), subscribe(subscriber), openGallery().
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.content.Intent;

import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.ui.activity.MediaActivity;

public class RxGalleryFinal {

    public static RxBusResultDisposable<ImageMultipleResultEvent> sSubscriber;
    private final Context context;
    private boolean multiple;
    private int maxSize = 1;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    public RxGalleryFinal image() {
        return this;
    }

    public RxGalleryFinal multiple() {
        multiple = true;
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /**
     * This stub ignores hideCamera and imageLoader, and image() changes nothing, unlike
     * RxGalleryFinal, where they hide the camera entry, choose the image loader and restrict the
     * picker to images.
     */
    public RxGalleryFinal hideCamera() {
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType loader) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<ImageMultipleResultEvent> subscriber) {
        sSubscriber = subscriber;
        return this;
    }

    public void openGallery() {
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra(MediaActivity.EXTRA_MAX, multiple ? maxSize : 1);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
