// Stand-in for PhotoView (chrisbanes): an ImageView that can be turned by steps; no pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotationBy(float degrees) {
        setRotation((getRotation() + degrees) % 360);
    }
}
