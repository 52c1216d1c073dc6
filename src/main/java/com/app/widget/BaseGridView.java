/*
 * GridView that, with scrolling turned off, measures tall enough for every row, so a parent
 * ScrollView can scroll it.
 */
package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可放在ScrollView中的GridView：setHaveScrollbar(false)时显示全部高度
 */
public class BaseGridView extends GridView {
    private boolean haveScrollbar = true;

    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHaveScrollbar(boolean haveScrollbar) {
        this.haveScrollbar = haveScrollbar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!haveScrollbar) {
            // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by 2 to
            // fit. AT_MOST with that bound lets GridView size itself to all its rows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
