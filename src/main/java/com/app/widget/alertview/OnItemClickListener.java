/*
 * Callback receiving the clicked source object and the item's position.
 */
package com.app.widget.alertview;

/**
 * @Description：AlertView item的点击监听接口
 */
public  interface OnItemClickListener{
	public void onItemClick(Object o,int position);
}
