/*
 * Single-method callback that receives one untyped object on dismissal.
 */
package com.app.widget.alertview;

public interface OnDismissListener {
	
	public void onDismiss(Object object);
}
