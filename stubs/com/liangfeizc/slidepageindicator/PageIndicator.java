// Stand-in for the SlidePageIndicator library (com.liangfeizc.slidepageindicator.PageIndicator): shows
// which page of a ViewPager is current, as a row of dots (CIRCLE) or as "n/total" (FRACTION).
// It takes the pager's page-change listener (support-v4 19.1.0 has room for one only).
package com.liangfeizc.slidepageindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PageIndicator extends LinearLayout {

	public enum IndicatorType {
		CIRCLE, FRACTION, UNKNOWN
	}

	private ViewPager mViewPager;
	private IndicatorType mIndicatorType = IndicatorType.UNKNOWN;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCurrent();
			}
		});
		if (viewPager.getAdapter() != null) {
			viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					rebuild();
				}
			});
		}
		rebuild();
	}

	public void setIndicatorType(IndicatorType type) {
		mIndicatorType = type;
		rebuild();
	}

	private int getCount() {
		return mViewPager != null && mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0;
	}

	private void rebuild() {
		removeAllViews();
		int count = getCount();
		if (count == 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		if (mIndicatorType == IndicatorType.CIRCLE) {
			int size = (int) (8 * density);
			for (int i = 0; i < count; i++) {
				LayoutParams params = new LayoutParams(size, size);
				params.setMargins(size / 2, 0, size / 2, 0);
				addView(new View(getContext()), params);
			}
		} else if (mIndicatorType == IndicatorType.FRACTION) {
			TextView text = new TextView(getContext());
			text.setTextColor(Color.WHITE);
			int padding = (int) (6 * density);
			text.setPadding(2 * padding, padding / 2, 2 * padding, padding / 2);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(0x80000000);
			bg.setCornerRadius(10 * density);
			text.setBackgroundDrawable(bg);
			addView(text);
		}
		showCurrent();
	}

	private void showCurrent() {
		int count = getCount();
		if (getChildCount() == 0 || count == 0) {
			return;
		}
		int current = Math.min(mViewPager.getCurrentItem(), count - 1);
		if (mIndicatorType == IndicatorType.CIRCLE) {
			for (int i = 0; i < getChildCount(); i++) {
				GradientDrawable dot = new GradientDrawable();
				dot.setShape(GradientDrawable.OVAL);
				if (i == current) {
					dot.setColor(Color.WHITE);
				} else {
					dot.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), Color.WHITE);
				}
				getChildAt(i).setBackgroundDrawable(dot);
			}
		} else {
			((TextView) getChildAt(0)).setText((current + 1) + "/" + count);
		}
	}
}
