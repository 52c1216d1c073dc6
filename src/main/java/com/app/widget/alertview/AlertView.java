/*
 * Builds an iOS-style alert or bottom action sheet as an overlay inside the Activity's content
 * view, with optional title, message, extra buttons and a cancel button. The constructor inflates
 * everything once. show attaches the overlay and plays an enter animation; dismiss plays the exit
 * animation, detaches the overlay after that animation's duration and then calls the dismiss
 * listener. isDismissing is shared by dismiss and the button handlers, so taps during the exit are
 * ignored and dismiss cannot run twice at once.
 */
package com.app.widget.alertview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description：仿iOS的Alert和ActionSheet，加在Activity的内容View上。
 * 按钮位置从0开始：othersFirst为false时destructive在前、others在后，为true时others在前；cancel的位置为-1。
 * 点击按钮后自动dismiss，每次dismiss结束后回调OnDismissListener。
 */
public class AlertView {
	public enum Style {
		ActionSheet, Alert
	}

	/**
	 * Reported for the cancel button so that it never collides with the 0-based indexes of the
	 * other buttons.
	 */
	private static final int CANCELPOSITION = -1;

	private final ViewGroup decorView;
	private final ViewGroup rootView;
	private final ViewGroup contentContainer;
	private final int gravity;
	private OnItemClickListener onItemClickListener;
	private OnDismissListener onDismissListener;
	/**
	 * True from the start of the exit animation until the overlay is removed.
	 */
	private boolean isDismissing;

	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others, Context context,
			Style style, boolean othersFirst, OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		// Alert centres the box and ActionSheet pins it to the bottom; the same gravity later
		// picks the enter and exit animations.
		gravity = style == Style.Alert ? Gravity.CENTER : Gravity.BOTTOM;
		LayoutInflater inflater = LayoutInflater.from(context);
		// The context must be an Activity or this cast fails; the overlay joins its content view
		// instead of opening a window of its own.
		decorView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
		// The parent is used only for layout params, and the view is not attached, so isShowing
		// stays false until show.
		rootView = (ViewGroup) inflater.inflate(R.layout.layout_alertview, decorView, false);
		contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
		((FrameLayout.LayoutParams) contentContainer.getLayoutParams()).gravity = gravity;
		inflater.inflate(style == Style.Alert ? R.layout.layout_alertview_alert : R.layout.layout_alertview_actionsheet,
				contentContainer);
		// Taps that reach the background overlay also dismiss it, without calling the item
		// listener.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		TextView tvTitle = (TextView) contentContainer.findViewById(R.id.tvAlertTitle);
		TextView tvMsg = (TextView) contentContainer.findViewById(R.id.tvAlertMsg);
		setTextOrHide(tvTitle, title);
		setTextOrHide(tvMsg, msg);
		// With neither text present, the whole header block is hidden, not only its two fields.
		if (title == null && msg == null) {
			contentContainer.findViewById(R.id.loAlertHeader).setVisibility(View.GONE);
		}

		List<String> datas = new ArrayList<String>();
		// Null arrays become empty lists, so the ordering below needs no null checks.
		List<String> destructiveList = destructive == null ? new ArrayList<String>() : Arrays.asList(destructive);
		List<String> othersList = others == null ? new ArrayList<String>() : Arrays.asList(others);
		// The order fixes the positions. With othersFirst false, destructive {"Delete"} and others
		// {"Share","Copy"} give Delete=0, Share=1, Copy=2; with othersFirst true they give
		// Share=0, Copy=1, Delete=2.
		datas.addAll(othersFirst ? othersList : destructiveList);
		datas.addAll(othersFirst ? destructiveList : othersList);
		ViewGroup buttons = (ViewGroup) contentContainer.findViewById(R.id.loAlertButtons);
		for (int i = 0; i < datas.size(); i++) {
			View item = inflater.inflate(R.layout.item_alertbutton, buttons, false);
			((TextView) item.findViewById(R.id.tvAlert)).setText(datas.get(i));
			setItemClick(item, i);
			buttons.addView(item);
		}

		TextView tvCancel = (TextView) contentContainer.findViewById(R.id.tvAlertCancel);
		setTextOrHide(tvCancel, cancel);
		setItemClick(tvCancel, CANCELPOSITION);
	}

	private void setTextOrHide(TextView view, String text) {
		if (text == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
		}
	}

	private void setItemClick(View view, final int position) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap during the exit animation is dropped, so a double tap cannot report twice.
				if (isDismissing) {
					return;
				}
				if (onItemClickListener != null) {
					// The listener runs before the exit starts, while the overlay is still
					// attached.
					onItemClickListener.onItemClick(AlertView.this, position);
				}
				dismiss();
			}
		});
	}

	public AlertView setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
		return this;
	}

	public boolean isShowing() {
		// Attachment is the only state tracked, so this stays true for the whole exit animation.
		return rootView.getParent() != null;
	}

	public void show() {
		// Guards against adding the same view twice, which addView would reject because the view
		// already has a parent.
		if (isShowing()) {
			return;
		}
		decorView.addView(rootView);
		contentContainer.startAnimation(
				AnimationUtils.loadAnimation(rootView.getContext(), AlertAnimateUtil.getAnimationResource(gravity, true)));
	}

	public void dismiss() {
		if (isDismissing || !isShowing()) {
			return;
		}
		isDismissing = true;
		Animation outAnim = AnimationUtils.loadAnimation(rootView.getContext(),
				AlertAnimateUtil.getAnimationResource(gravity, false));
		// Holds the content at its final, off-screen frame until removal, so it does not jump back
		// when the animation ends.
		outAnim.setFillAfter(true);
		contentContainer.startAnimation(outAnim);
		// Removal is timed by the animation's duration rather than by an animation listener.
		// clearAnimation undoes the fill-after before the view is detached, and the flag is reset
		// so later show and dismiss calls work.
		decorView.postDelayed(new Runnable() {
			@Override
			public void run() {
				contentContainer.clearAnimation();
				decorView.removeView(rootView);
				isDismissing = false;
				if (onDismissListener != null) {
					onDismissListener.onDismiss(AlertView.this);
				}
			}
		}, outAnim.getDuration());
	}
}
