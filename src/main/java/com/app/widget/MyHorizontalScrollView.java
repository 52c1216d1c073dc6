/*
 * Lays out one scrolling row of item views built by a HomeListUserAdapter and reports taps and
 * long presses with each item's adapter position. initDatas rebuilds the row from scratch on every
 * call, and the listeners are read at click time, so they may be set before or after it.
 */
package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滚动的列表，条目由HomeListUserAdapter生成
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 按适配器重新生成全部条目（布局中可不放子View，或放一个横向LinearLayout）
     */
    public void initDatas(HomeListUserAdapter adapter) {
        // A HorizontalScrollView holds only one child; when the layout supplies none, a
        // LinearLayout, which is horizontal by default, becomes the row container.
        if (getChildCount() == 0) {
            addView(new LinearLayout(getContext()));
        }
        // Any existing first child is assumed to be a ViewGroup; clearing it makes a repeat call
        // replace the items instead of appending to them.
        ViewGroup container = (ViewGroup) getChildAt(0);
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so that each listener keeps its own index; for example,
            // the third item reports 2.
            final int position = i;
            // No convertView is passed, so the adapter builds a fresh view for every item.
            View view = adapter.getView(i, null, container);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(v, position);
                    }
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onLongClick(v, position);
                        // Returning true consumes the long press so no ordinary click follows it;
                        // with no listener, false lets the normal click handling go ahead.
                        return true;
                    }
                    return false;
                }
            });
            container.addView(view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onLongClick(View view, int position);
    }
}
