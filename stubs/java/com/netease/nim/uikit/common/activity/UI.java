// Stand-in for the NetEase IM UI kit's UI: base activity with a tool bar whose up button goes back.
package com.netease.nim.uikit.common.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;

public abstract class UI extends AppCompatActivity {
    private Toolbar toolbar;

    public void setToolBar(int toolBarId, NimToolBarOptions options) {
        toolbar = findViewById(toolBarId);
        if (options.titleString != null) {
            setTitle(options.titleString);
        } else {
            toolbar.setTitle(getTitle());
        }
        if (options.isNeedNavigate) {
            // This stub always uses the appcompat back arrow, unlike the kit, which takes the icon
            // from the options.
            toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigateUpClicked();
                }
            });
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public void onNavigateUpClicked() {
        onBackPressed();
    }

    protected <T extends View> T findView(int resId) {
        return findViewById(resId);
    }

    protected void showKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (imm == null || focus == null) return;
        if (isShow) {
            imm.showSoftInput(focus, 0);
        } else {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
