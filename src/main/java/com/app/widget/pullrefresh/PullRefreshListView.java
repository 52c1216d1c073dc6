/*
 * Adds pull-to-refresh and load-more to a ListView. The refresh header is never a list child.
 * Instead, mHeaderVisibleHeight shifts the list's drawing down in dispatchDraw and its touches up
 * in dispatchTouchEvent. onTouchEvent changes that height while the finger pulls at the top, and
 * mScroller with computeScroll animates it back after release. Load-more uses a real footer row,
 * and a tap on it or a pull-up at the bottom starts loading. Each action stays in progress until
 * the host calls stopRefresh or stopLoadMore.
 */
package com.app.widget.pullrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.app.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。
 * 下拉提示不是ListView的header：它画在列表内容上方，列表内容随之下移，
 * 所以列表项的position不受影响；加载更多用footer。
 */
public class PullRefreshListView extends ListView {
    /**
     * Finger travel is divided by this when pulling the header: a 90 px drag adds 50 px of header.
     */
    private static final float OFFSET_RADIO = 1.8f;
    private static final int SCROLL_DURATION = 300;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private IXListViewListener mListener;
    private final Scroller mScroller;
    /**
     * Pull-up distance needed to arm load-more: 50 dp, which is 150 px at density 3.
     */
    private final int mPullLoadDelta;
    private float mLastY = -1;
    private boolean mTouchCanceled;

    // 下拉刷新
    private final View mHeaderView;
    private final ImageView mHeaderArrow;
    private final TextView mHeaderHintText;
    private final TextView mHeaderTimeText;
    /**
     * Pulling beyond this full height arms refresh, and while refreshing the header settles at
     * this height.
     */
    private final int mHeaderHeight;
    private int mHeaderVisibleHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;

    // 加载更多
    private final FrameLayout mFooterView;
    /**
     * The footer row in the list is the wrapping FrameLayout, so this content can be GONE while
     * the row itself stays added.
     */
    private final View mFooterContent;
    private final View mFooterProgressBar;
    private final TextView mFooterHintText;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mFooterAdded;
    /**
     * How far the finger has moved up at the bottom in this gesture; a nonzero value also blocks
     * the pull-down branch until release.
     */
    private float mPullUpDistance;

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mPullLoadDelta = (int) (50 * getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = inflater.inflate(R.layout.pull_refresh_header, null);
        mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.header_arrow);
        mHeaderHintText = (TextView) mHeaderView.findViewById(R.id.header_hint_text);
        mHeaderTimeText = (TextView) mHeaderView.findViewById(R.id.header_hint_time);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        setHeaderState(STATE_NORMAL);

        mFooterView = new FrameLayout(context);
        mFooterContent = inflater.inflate(R.layout.pull_refresh_footer, mFooterView, false);
        mFooterView.addView(mFooterContent);
        mFooterProgressBar = mFooterContent.findViewById(R.id.footer_progressbar);
        mFooterHintText = (TextView) mFooterContent.findViewById(R.id.footer_hint_text);
        // Load-more starts disabled: mEnablePullLoad is false and the content stays hidden until
        // setPullLoadEnable(true).
        mFooterContent.setVisibility(View.GONE);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPullLoading) {
                    startLoadMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added only once, before super.setAdapter, as older platform versions
        // require; it is not selectable.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Also clears a running load and resets the footer look, so load-more can be switched off
        // or on in the middle of a load.
        mPullLoading = false;
        setFooterState(STATE_NORMAL);
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            // The flag must be cleared before resetHeaderHeight, because that method reads it; if
            // it were left true, the header would settle at full height instead of 0.
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTimeText.setText(getContext().getString(R.string.header_hint_refresh_time) + time);
        // The header has no parent, so the list itself must redraw for the new text to show.
        invalidate();
    }

    private void setHeaderState(int state) {
        mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        mHeaderArrow.setImageResource(state == STATE_READY ? R.drawable.pull_refresh_arrow_up : R.drawable.pull_refresh_arrow_down);
        mHeaderHintText.setText(state == STATE_LOADING ? R.string.header_hint_refresh_loading
                : state == STATE_READY ? R.string.header_hint_refresh_ready : R.string.header_hint_refresh_normal);
        invalidate();
    }

    private void setFooterState(int state) {
        mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mFooterHintText.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
        mFooterHintText.setText(state == STATE_READY ? R.string.footer_hint_load_ready : R.string.footer_hint_load_normal);
    }

    private void setHeaderVisibleHeight(int height) {
        // Clamped at 0 so that pushing the header up past closed never gives a negative offset.
        mHeaderVisibleHeight = Math.max(0, height);
        invalidate();
    }

    private void resetHeaderHeight() {
        int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
        // Animates from the current height to the target. With 240 px visible, a 150 px header and
        // a refresh running, it scrolls by -90 and settles at 150 over 300 ms.
        mScroller.startScroll(0, mHeaderVisibleHeight, 0, finalHeight - mHeaderVisibleHeight, SCROLL_DURATION);
        invalidate();
    }

    private void startLoadMore() {
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private boolean isAtTop() {
        // Row 0 must be first with its top not above the padding; an empty list counts as at the
        // top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean isAtBottom() {
        // getCount includes the footer row, so this holds only once the footer row is on screen.
        return getLastVisiblePosition() == getCount() - 1;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            setHeaderVisibleHeight(mScroller.getCurrY());
        }
        super.computeScroll();
    }

    /**
     * 列表内容下移了mHeaderVisibleHeight，触摸坐标相应上移
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int offset = mHeaderVisibleHeight;
        // Moves getY up by the header offset so that touches hit rows where they are drawn;
        // getRawY, which onTouchEvent uses, is not changed. The offset is undone afterwards, so
        // the caller gets the event back unchanged.
        ev.offsetLocation(0, -offset);
        boolean handled = super.dispatchTouchEvent(ev);
        ev.offsetLocation(0, offset);
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mTouchCanceled = false;
                mPullUpDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Applies only while refresh is enabled and idle, the list is at its top and no
                // pull-up began in this gesture; once the header shows, upward moves also land
                // here and shrink it.
                if (mEnablePullRefresh && !mPullRefreshing && isAtTop() && mPullUpDistance == 0 && (deltaY > 0 || mHeaderVisibleHeight > 0)) {
                    // Stops a settle animation that is still running, so computeScroll does not
                    // overwrite the height the finger sets.
                    mScroller.forceFinished(true);
                    setHeaderVisibleHeight((int) (mHeaderVisibleHeight + deltaY / OFFSET_RADIO));
                    setHeaderState(mHeaderVisibleHeight > mHeaderHeight ? STATE_READY : STATE_NORMAL);
                    if (!mTouchCanceled) {
                        // 下拉期间ListView自身不再处理这次触摸
                        mTouchCanceled = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // Sent once per gesture to end the list's own press or scroll handling;
                        // returning true keeps the following pull moves from reaching it.
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                }
                if (mEnablePullLoad && !mPullLoading && ((deltaY < 0 && isAtBottom()) || mPullUpDistance > 0)) {
                    // deltaY is negative when the finger moves up, so subtracting it adds
                    // distance; moving back down lowers it, but never below 0.
                    mPullUpDistance = Math.max(0, mPullUpDistance - deltaY);
                    setFooterState(mPullUpDistance > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                mTouchCanceled = false;
                // Only a release past the full header height starts a refresh; a shorter pull, or
                // one made after refresh was disabled, just animates back to 0.
                if (mHeaderVisibleHeight > 0 && !mPullRefreshing) {
                    if (mEnablePullRefresh && mHeaderVisibleHeight > mHeaderHeight) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (mEnablePullLoad && !mPullLoading && mPullUpDistance > mPullLoadDelta) {
                    startLoadMore();
                }
                mPullUpDistance = 0;
                break;
        }
        // Down, up and any moves the pull-down branch did not take still reach the ListView, so
        // scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mHeaderVisibleHeight <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        canvas.save();
        canvas.translate(0, mHeaderVisibleHeight);
        super.dispatchDraw(canvas);
        canvas.restore();

        mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        mHeaderView.layout(0, 0, getWidth(), mHeaderHeight);
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), mHeaderVisibleHeight);
        // Only the header's lower part shows: with a 150 px header and 60 px visible, it is drawn
        // 90 px up and clipped to the top 60 px.
        canvas.translate(0, mHeaderVisibleHeight - mHeaderHeight);
        mHeaderView.draw(canvas);
        canvas.restore();
    }

    /**
     * Host hooks: onRefresh after a release that armed refresh, onLoadMore after a footer tap or
     * an armed pull-up. The loading state lasts until the host calls stopRefresh or stopLoadMore.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
