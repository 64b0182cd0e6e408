/*
 * Fragment base that makes the status bar transparent over the title_bar view and offers empty
 * onForeground and onBackground hooks for subclasses.
 */
package com.dorleria.jgapp.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.dorleria.jgapp.R;

public class BaseFragment extends Fragment {

    public void setStatusBar(View rootView) {
        View titleBar = rootView.findViewById(R.id.title_bar);
        StatusBarUtil.setTransparentForImageViewInFragment(getActivity(), titleBar);
    }

    public void onForeground() {
    }

    public void onBackground() {
    }

}
