// Stand-in for ImageSelector's picking screen: starts Android's own picker and returns the picked files' paths as "select_result".
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {

    public static final String EXTRA_MAX = "max_select_count";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        // Unlike the library's own grid screen, this stub hands picking straight to another
        // picker; it asks for multiple images unless the max is exactly 1, so 0 also allows
        // several.
        startActivityForResult(Matisse.pickImages(getIntent().getIntExtra(EXTRA_MAX, 0) != 1), PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) return;
        ArrayList<String> paths = resultCode == RESULT_OK
                ? Matisse.toPaths(this, data, getIntent().getIntExtra(EXTRA_MAX, 0), "image_select") : new ArrayList<>();
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths));
        }
        finish();
    }
}
