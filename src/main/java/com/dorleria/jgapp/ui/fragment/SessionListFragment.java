/*
 * Inflates the message page, calls setStatusBar on it, and puts a RecentContactsFragment from the
 * NIM UIKit into its container.
 */
package com.dorleria.jgapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorleria.jgapp.R;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;

/**
 * 消息页: 云信UIKit的最近会话列表.
 */
public class SessionListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_list, container, false);
        setStatusBar(view);
        // Looking up the container first means a recreated view whose child fragment was restored
        // does not get a second copy.
        if (getChildFragmentManager().findFragmentById(R.id.layout_recent_contacts) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.layout_recent_contacts, new RecentContactsFragment())
                    .commit();
        }
        return view;
    }
}
