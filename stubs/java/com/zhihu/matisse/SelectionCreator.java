// Stand-in for Matisse's SelectionCreator: collects the pick settings, then hands on to Android's own picker intent.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

/**
 * countable, showSingleMediaType, restrictOrientation, thumbnailScale and imageEngine are ignored,
 * and forResult opens Android's own picker, unlike Matisse, which applies these settings in its
 * own picker activity.
 */
public final class SelectionCreator {

    private final Activity activity;
    private Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Activity activity) {
        this.activity = activity;
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = Matisse.pickImages(maxSelectable > 1);
        if (mimeTypes != null && !mimeTypes.isEmpty()) {
            String[] types = new String[mimeTypes.size()];
            int i = 0;
            for (MimeType t : mimeTypes) types[i++] = t.mimeTypeName;
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        Matisse.sMaxSelectable = maxSelectable;
        activity.startActivityForResult(intent, requestCode);
    }
}
