/*
 * Callback handed a SwipeMenu to fill in; it returns nothing.
 */
package com.app.widget.com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
