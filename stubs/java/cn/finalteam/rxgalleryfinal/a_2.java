// Stand-in for RxGalleryFinal's builder (decompiled short names): a(ctx) start, a() images, c() multiple, a(n) max, b() no camera, a(d) loader, a(c) subscriber, d() open.
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.content.Intent;

import cn.finalteam.rxgalleryfinal.b.d;
import cn.finalteam.rxgalleryfinal.e.c;

public class a_2 {

    static c sSubscriber;
    private final Context context;
    private boolean multiple;
    private int maxSize = 1;

    private a_2(Context context) {
        this.context = context;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public a_2 a() {
        return this;
    }

    public a_2 c() {
        multiple = true;
        return this;
    }

    public a_2 a(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public a_2 b() {
        return this;
    }

    public a_2 a(d loader) {
        return this;
    }

    public a_2 a(c subscriber) {
        sSubscriber = subscriber;
        return this;
    }

    public void d() {
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra(MediaActivity.EXTRA_MAX, multiple ? maxSize : 1);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
