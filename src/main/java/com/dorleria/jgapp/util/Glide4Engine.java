/*
 * Supplies Glide-backed image loading for the Matisse picker through its ImageEngine interface.
 * Thumbnail methods decode a still bitmap at a square size of resize by resize pixels, show the
 * placeholder until ready, and center-crop to fill the cell. Full-size methods scale to fit inside
 * resizeX by resizeY at high priority, and loadGifImage decodes the file as an animated GIF.
 */
package com.dorleria.jgapp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public class Glide4Engine  implements ImageEngine {
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .placeholder(placeholder)  //加载占位图
                        .centerCrop())    //图片同比例压缩
                .into(imageView); //显示
    }

    /**
     * GIF thumbnails also go through asBitmap, so the grid shows a still first frame rather than
     * an animation.
     */
    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .placeholder(placeholder)   //加载占位图
                        .centerCrop())  //图片同比例压缩
                .into(imageView);   //显示
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // With neither asBitmap nor asGif, Glide picks the decoder from the content, so an
        // animated image passed here may still animate.
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)   //提高图片的加载优先级
                        .fitCenter())   //图片居中显示
                .into(imageView);   //显示
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // asGif makes the request fail on input that is not a GIF, rather than falling back to a
        // still image.
        Glide.with(context)
                .asGif()    //只加载gif
                .load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)   //提高图片的加载优先级
                        .fitCenter())   //图片居中显示
                .into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        return true;
    }
}
