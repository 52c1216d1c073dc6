/*
 * Picks an enter or exit animation resource from a dialog gravity: centered views fade and bottom
 * views slide.
 */
package com.app.widget.alertview;

import android.view.Gravity;

import com.app.R;

public class AlertAnimateUtil {

	private static final int INVALID = -1;
	static int getAnimationResource(int gravity, boolean isInAnimation) {
		int animationResource = INVALID;
		switch (gravity) {
			case Gravity.CENTER:
				animationResource = isInAnimation ? R.anim.fade_in_center : R.anim.fade_out_center;
				break;
			case Gravity.BOTTOM:
				animationResource = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
				break;
			 
			// Any other gravity returns INVALID (-1). Combined flags also land here; for example,
			// BOTTOM|CENTER_HORIZONTAL (81) does not equal BOTTOM (80).
			default:
				break;
		}
		return animationResource;
	}
	
	

}
