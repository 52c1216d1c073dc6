/*
 * Lets list rows slide left to reveal a row of menu buttons. setAdapter wraps the caller's adapter
 * so that each row is a MenuRow, which holds the caller's content view plus a menu built once by
 * the SwipeMenuCreator. dispatchTouchEvent sorts each gesture into a horizontal swipe that drags
 * one row, a vertical move left to the ListView, or a down that only closes the open menu.
 * mOpenRow is shared by the touch code, the menu buttons and the adapter, and it tracks one open
 * row at a time.
 */
package com.app.widget.com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 列表项左滑显示菜单的ListView。菜单在生成列表项时由SwipeMenuCreator创建，
 * 回调中的position是setAdapter传入的适配器中的位置（不含header）。
 */
public class SwipeMenuListView extends ListView {

    /**
     * State for each gesture, reset on ACTION_DOWN. NONE means not yet classified, SWIPE means
     * this view drags the row, OTHER means the move is left to the list, and IGNORE means the down
     * only closed a menu, so the rest of the gesture is swallowed.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_OTHER = 2;
    private static final int TOUCH_IGNORE = 3;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mTouchState;
    /**
     * The row's offset when the finger went down, so a drag can start from a menu that is already
     * open.
     */
    private int mStartOffset;
    private MenuRow mTouchRow;
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null passes through so the list can be cleared; getAdapter now returns the wrapper, and
        // its getWrappedAdapter gives back the caller's adapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_NONE;
                // pointToPosition gives an adapter position, or -1 over empty space; subtracting
                // the first visible position turns it into a child index. getChildAt returns null
                // for an index out of range, so mTouchRow is null there, as it is for header and
                // footer views that are not MenuRows.
                View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
                // A down on another row, on empty space, or on the open row's content rather than
                // its buttons closes the menu. Returning true without passing the event on keeps
                // the list from treating it as a click or a scroll.
                if (mOpenRow != null && (mOpenRow != mTouchRow || !mOpenRow.isOnMenu(mDownX))) {
                    // 点在已打开菜单以外的地方：只关闭菜单
                    mOpenRow.setOffset(0, true);
                    mOpenRow = null;
                    mTouchState = TOUCH_IGNORE;
                    return true;
                }
                mStartOffset = mTouchRow == null ? 0 : mTouchRow.mOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_IGNORE) {
                    return true;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Each gesture is classified only once, and only on rows with a menu; rows whose
                // menu width is zero never swipe.
                if (mTouchState == TOUCH_NONE && mTouchRow != null && mTouchRow.mMenuWidth > 0) {
                    // For example, with a slop of 16, dx=-30 and dy=8 start a swipe, while dx=10
                    // and dy=20 become OTHER.
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mTouchState = TOUCH_SWIPE;
                        // The list has already seen the down and perhaps some moves, so a copy
                        // turned into CANCEL clears its pressed state and any pending click or
                        // long press before this view takes over.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(dy) > mTouchSlop) {
                        mTouchState = TOUCH_OTHER;
                    }
                }
                if (mTouchState == TOUCH_SWIPE) {
                    // Dragging left makes dx negative, so the offset grows, and setOffset clamps
                    // it. With a start of 0 and a menu width of 120, dx=-50 gives 50 and dx=-200
                    // stops at 120.
                    mTouchRow.setOffset((int) (mStartOffset - dx), false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_IGNORE) {
                    return true;
                }
                if (mTouchState == TOUCH_SWIPE) {
                    // On release the row snaps fully open if more than half the menu is showing.
                    // With a width of 120, an offset of 61 opens the row and 60 closes it.
                    boolean open = mTouchRow.mOffset > mTouchRow.mMenuWidth / 2;
                    mTouchRow.setOffset(open ? mTouchRow.mMenuWidth : 0, true);
                    mOpenRow = open ? mTouchRow : null;
                    return true;
                }
                break;
        }
        // Events that are not part of a swipe reach the ListView unchanged, so scrolling and item
        // clicks work as usual.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Return true to keep the menu open after the tap; returning false, or having no listener,
     * closes it. index is the button's place in the menu.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 列表项：内容View加上右侧隐藏的菜单，左滑时两者一起左移
     */
    private class MenuRow extends FrameLayout {
        private View mContentView;
        private LinearLayout mMenuView;
        /**
         * The sum of the item widths and so the largest allowed offset; it is zero until a menu is
         * set.
         */
        private int mMenuWidth;
        /**
         * How far the row is slid left, in pixels, kept within 0 to mMenuWidth.
         */
        private int mOffset;
        /**
         * The adapter position last bound to this row, read when a menu button is tapped.
         */
        private int mPosition;

        MenuRow(Context context) {
            super(context);
        }

        void setContentView(View contentView) {
            // A recycled row usually gets its own content view back from the wrapped adapter, and
            // then nothing is re-added; a different view replaces the old one.
            if (contentView != mContentView) {
                if (mContentView != null) {
                    removeView(mContentView);
                }
                mContentView = contentView;
                addView(contentView);
            }
        }

        void setMenu(final SwipeMenu menu) {
            // Runs only while mMenuView is null, so each row keeps the same menu across recycling.
            mMenuView = new LinearLayout(menu.getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView itemView = new TextView(menu.getContext());
                itemView.setGravity(Gravity.CENTER);
                itemView.setText(item.getTitle());
                itemView.setTextSize(item.getTitleSize());
                itemView.setTextColor(item.getTitleColor());
                itemView.setBackgroundDrawable(item.getBackground());
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener == null
                                || !mOnMenuItemClickListener.onMenuItemClick(mPosition, menu, index)) {
                            setOffset(0, true);
                            if (mOpenRow == MenuRow.this) {
                                mOpenRow = null;
                            }
                        }
                    }
                });
                mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                // Each item's width both sizes its button and extends the swipe range; two items
                // of width 90 give 180.
                mMenuWidth += item.getWidth();
            }
            // The menu is pinned to the right edge, and setOffset(0) then pushes it right by its
            // full width, out of sight until the row slides.
            addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            setOffset(0, false);
        }

        boolean isOnMenu(float x) {
            // The visible menu covers the rightmost mOffset pixels. With a row width of 720 and an
            // offset of 180, x of 540 or more counts as on the menu; a closed row matches only x
            // of at least its width.
            return x >= getWidth() - mOffset;
        }

        void setOffset(int offset, boolean smooth) {
            mOffset = Math.max(0, Math.min(mMenuWidth, offset));
            // Until a menu exists only the number is stored, so rows with no creator never move.
            if (mMenuView == null) {
                return;
            }
            // Smooth moves animate; immediate ones cancel any running animation first, so it
            // cannot overwrite the position just set.
            if (smooth) {
                // Content and menu move by the same amount: the content shifts left by the offset
                // while the menu comes in from its hidden position.
                mContentView.animate().translationX(-mOffset);
                mMenuView.animate().translationX(mMenuWidth - mOffset);
            } else {
                mContentView.animate().cancel();
                mMenuView.animate().cancel();
                mContentView.setTranslationX(-mOffset);
                mMenuView.setTranslationX(mMenuWidth - mOffset);
            }
        }
    }

    /**
     * 包装调用者的适配器，把每个列表项放进MenuRow
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row this adapter makes is a MenuRow, so a recycled convertView can be cast. It
            // is reset to closed because it may now show a different item.
            MenuRow row = (MenuRow) convertView;
            if (row == null) {
                row = new MenuRow(getContext());
            } else {
                row.setOffset(0, false);
                // An open row that is being reused is forgotten, so the next down does not try to
                // close it.
                if (mOpenRow == row) {
                    mOpenRow = null;
                }
            }
            // The row's current content goes to the wrapped adapter as its convertView, with the
            // row as its parent.
            row.setContentView(mAdapter.getView(position, row.mContentView, row));
            // The creator gets no position, so every row receives the same kind of menu. Rows made
            // before a creator was set get their menu on their next bind.
            if (row.mMenuView == null && mMenuCreator != null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                mMenuCreator.create(menu);
                row.setMenu(menu);
            }
            // Updated on every bind, so menu taps report the item the row currently shows.
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        /**
         * View types pass through, so the list recycles a row only for items of the same type and
         * the inner convertView stays compatible.
         */
        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
