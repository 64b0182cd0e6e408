/*
 * Fragment base whose refreshData is an empty hook subclasses override.
 */
package com.dorleria.jgapp.ui.fragment;

import android.support.v4.app.Fragment;

public class BaseChildFragment extends Fragment {

    public void refreshData() {
    }

}
