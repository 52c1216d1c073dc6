/*
 * Calls onVisible each time the fragment is both resumed and user-visible, reached through
 * onResume or setUserVisibleHint, and passes true only on the first such call.
 */
package com.app.ui.fragment;

import com.yy.analytics.UmsFragment;

/**
 * 所有Fragment的基类：显示时回调onVisible，第一次显示时isFirstLoad为true
 */
public class BaseFragment extends UmsFragment {

	/**
	 * Cleared after the first onVisible call, so every later call receives false.
	 */
	private boolean isFirstLoad = true;

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			onVisible(isFirstLoad);
			isFirstLoad = false;
		}
	}

	/**
	 * ViewPager中已resume的Fragment被切换到时也回调onVisible
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The isResumed check stops this from firing before onResume, which covers that case
		// itself.
		if (isVisibleToUser && isResumed()) {
			onVisible(isFirstLoad);
			isFirstLoad = false;
		}
	}

	/**
	 * Fragment显示时调用
	 */
	protected void onVisible(boolean isFirstLoad) {
	}

	/**
	 * 宿主Activity把返回键交给Fragment时调用
	 */
	public void onBackPressed() {
	}
}
