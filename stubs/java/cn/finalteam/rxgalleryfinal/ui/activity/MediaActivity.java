// Stand-in for RxGalleryFinal's gallery screen: starts Android's own picker and hands the picked files to the subscriber as MediaBeans.
package cn.finalteam.rxgalleryfinal.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zhihu.matisse.Matisse;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import java.util.ArrayList;
import java.util.List;

public class MediaActivity extends Activity {

    public static final String EXTRA_MAX = "max_size";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        startActivityForResult(Matisse.pickImages(getIntent().getIntExtra(EXTRA_MAX, 1) > 1), PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) return;
        List<MediaBean> list = new ArrayList<>();
        int max = getIntent().getIntExtra(EXTRA_MAX, 1);
        if (resultCode == RESULT_OK && max > 0) {
            for (String path : Matisse.toPaths(this, data, max, "rxgallery")) {
                list.add(new MediaBean(path));
            }
        }
        // A cancelled or empty pick reaches no subscriber here, and the stored subscriber is
        // cleared, so each subscribe call gets at most one delivery.
        RxBusResultDisposable<ImageMultipleResultEvent> subscriber = RxGalleryFinal.sSubscriber;
        RxGalleryFinal.sSubscriber = null;
        if (subscriber != null && !list.isEmpty()) {
            subscriber.deliver(new ImageMultipleResultEvent(list));
        }
        finish();
    }
}
