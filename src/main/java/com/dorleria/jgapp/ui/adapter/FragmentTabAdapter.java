/*
 * Switches fragments in one container as the buttons of a RadioGroup are checked, with the
 * button's child index choosing the fragment at the same index. The first fragment is added when
 * the adapter is built, and each of the others is added the first time its tab is picked. After
 * that, switching only shows the chosen fragment and hides the rest. onBackground and onForeground
 * tell fragments when they leave and return, and an optional extra listener is told after each
 * switch.
 */
package com.dorleria.jgapp.ui.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.dorleria.jgapp.ui.fragment.BaseFragment;

import java.util.List;

public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<BaseFragment> fragmentList;

	private FragmentActivity fragmentActivity;

	private RadioGroup radioGroup;

	private int curIndex = 0;

	private int fragmentContentId;

	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<BaseFragment> fragmentList, int fragmentContentId,
			RadioGroup radioGroup) {
		this.fragmentList = fragmentList;
		this.radioGroup = radioGroup;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;

		// Adds fragment 0 right away so a tab is showing before any button is checked.
		// fragmentList must not be empty, or get(0) throws.
		FragmentTransaction trxTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
		trxTransaction.add(fragmentContentId, fragmentList.get(0), "frag_" + 0);
		trxTransaction.commitAllowingStateLoss();

		this.radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < group.getChildCount(); i++) {
			// Only a child whose id matches counts. A checkedId of -1, which comes when the group
			// is cleared, matches no child, so nothing is switched.
			if (group.getChildAt(i).getId() == checkedId) {
				BaseFragment beShowFragment = fragmentList.get(i);
				// Runs before curIndex changes, so it reaches the outgoing fragment. A fragment
				// shown again gets onForeground, while one added for the first time gets neither
				// call.
				getCurrentFragment().onBackground();
				if (beShowFragment.isAdded()) {
					beShowFragment.onForeground();
				} else {
					// This add is committed before the show and hide transaction that showTab
					// queues next, so the fragment is already attached when it is shown.
					FragmentTransaction trxTransaction = fragmentActivity.getSupportFragmentManager()
							.beginTransaction();
					trxTransaction.add(fragmentContentId, beShowFragment, "frag_" + i);
					trxTransaction.commit();
				}
				showTab(i); // 显示目标tab
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(group, checkedId, i);
				}
				break;
			}
		}
	}

	/**
	 * 切换tab
	 */
	private void showTab(int idx) {
		FragmentTransaction transaction = obtainFragmentTransaction(idx);

		for (int i = 0; i < fragmentList.size(); i++) {
			if (idx == i) {
				transaction.show(fragmentList.get(i));
			} else {
				transaction.hide(fragmentList.get(i));
			}
		}
		transaction.commit();
		// Set only after the commit, so getCurrentFragment keeps returning the old tab until the
		// switch has been queued.
		curIndex = idx;
	}

	@SuppressLint("CommitTransaction")
	private FragmentTransaction obtainFragmentTransaction(int index) {
		return fragmentActivity.getSupportFragmentManager().beginTransaction();
	}

	public BaseFragment getCurrentFragment() {
		return fragmentList.get(curIndex);
	}

	public BaseFragment getFragment(int index) {
		return fragmentList.get(index);
	}

	/**
	 * 返回当前Fragment索引值
	 */
	public int getCurrentTab() {
		return curIndex;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
