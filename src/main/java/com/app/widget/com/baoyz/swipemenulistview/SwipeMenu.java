/*
 * Holds the context and the ordered items of one row's swipe menu. A creator fills it through
 * addMenuItem, and the row reads getMenuItems to build one button per item, in that order.
 */
package com.app.widget.com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项左滑后显示的菜单，由SwipeMenuCreator填充
 */
public class SwipeMenu {

    private Context mContext;
    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

}
