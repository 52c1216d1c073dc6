/*
 * Shows the empty-state screen for a user with no home, and its create-home area hands the tap to
 * the hosting activity.
 */
package com.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.R;
import com.app.ui.activity.HomeActivity;

/**
 * 没有家庭时的首页：引导创建家庭
 */
public class NoHomesFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.no_homes_layout, container, false);
		// The cast requires this fragment to be hosted by HomeActivity; any other host throws
		// ClassCastException on click.
		view.findViewById(R.id.create_home_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).createHome();
			}
		});
		return view;
	}
}
