/*
 * Shows a text message in its own overlay window through the WindowManager, as a toast-like view
 * with a configurable background, color, size, position and duration. makeText builds an instance
 * and converts the duration codes to milliseconds. show adds a TextView to the window and
 * schedules cancel after the interval on a Handler. cancel removes the pending callback and the
 * view, so the next show builds a new one. The text and color setters also update a visible view,
 * while gravity, offset, size and background take effect at the next show.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.R;

/**
 * Alert style toast
 */

public final class Toast {

    /**
     * Duration codes that makeText turns into 2000 and 3000 ms; other values are taken as
     * milliseconds.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    public int mGravity = Gravity.BOTTOM
            | Gravity.CENTER_HORIZONTAL;

    private final Context mContext;
    private final WindowManager mWM;
    private CharSequence mText;
    /**
     * Text size in sp.
     */
    private float mTextSize = 14;
    private int mColor = Color.WHITE;

    /**
     * Display time in ms; -1 makes show do nothing.
     */
    private long mInterval = 2000;
    private View mView;
    private TextView textView;

    private Drawable mBgDrawable;
    /**
     * mY is replaced by the toast_y_offset dimension in the constructor, and mX starts at 0.
     */
    private int mX = 0, mY = 0;

    public Toast(Context context) {
        mContext = context;
        mY = mContext.getResources().getDimensionPixelSize(
                R.dimen.toast_y_offset);
        mWM = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        setBackground(R.drawable.toast_bg);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // A gravity of -1 keeps the default bottom-center placement.
        return makeText(context, text, -1, duration);
    }

    public static Toast makeText(Context context, CharSequence text,
                                 int gravity, int duration) {
        // Only 0 and 1 are rewritten, so makeText(ctx, text, 5000) shows for 5000 ms and a
        // duration of -1 keeps the toast hidden.
        if (duration == LENGTH_LONG) {
            duration = 3000;
        } else if (duration == LENGTH_SHORT) {
            duration = 2000;
        }

        Toast result = new Toast(context);
        result.setText(text);
        result.setInterval(duration);
        if (gravity > -1)
            result.setGravity(gravity);
        return result;
    }

    private Handler mHandler;
    private final Runnable mHide = new Runnable() {
        public void run() {
            cancel();
        }
    };

    public final void show() {
        // An interval of -1 means the toast is not shown
        if (mInterval != -1) {

            if (mHandler == null) {
                // The no-argument Handler binds to the looper of the calling thread, so show needs
                // a thread with a looper, normally the main thread.
                mHandler = new Handler();
            }
            // Scheduled each time show runs, so the toast hides itself once the interval has
            // passed.
            mHandler.postDelayed(this.mHide, this.mInterval);

            if (this.mView == null) {
                this.mView = new TextView(mContext);
                // The view is given this id so that the lookup below finds the view itself as the
                // TextView.
                this.mView.setId(R.id.yy_toast_id);
            }

            this.mView.setBackgroundDrawable(mBgDrawable);
            this.textView = (TextView) this.mView.findViewById(R.id.yy_toast_id);

            if (null != this.textView) {
                this.textView.setGravity(Gravity.CENTER);
                this.textView.setText(this.mText);
                this.textView.setTextColor(this.mColor);
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        this.mTextSize);
            }

            // Wraps the text and ignores focus and touches, so input goes to the windows below; it
            // also uses the system toast window type and animation.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            try {

                lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            } catch (Exception e2) {
                lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }

            lp.format = PixelFormat.TRANSLUCENT;
            lp.type = WindowManager.LayoutParams.TYPE_TOAST;

            lp.windowAnimations = android.R.style.Animation_Toast;
            lp.gravity = this.mGravity;
            lp.x = this.mX;
            // Offsets count from the gravity edge, so the default y moves the toast up from the
            // bottom.
            lp.y = this.mY;
            mWM.addView(this.mView, lp);
        }
    }

    public final void setTextColor(int color) {
        this.mColor = color;
        // Applies at once to a shown toast and is kept for the next show.
        if (this.textView != null)
            this.textView.setTextColor(color);
    }

    /**
     * @param millis how long the toast stays visible, -1 to not show it
     */
    public final void setInterval(long millis) {
        this.mInterval = millis;
    }

    /**
     * Set the text in the toast.
     *
     * @param resId
     */
    public void setText(int resId) {
        setText(mContext.getText(resId));
    }

    /**
     * Set the text in the toast.
     *
     * @param s CharSequence The text.
     */
    public void setText(CharSequence s) {
        this.mText = s;
        if (this.textView != null)
            this.textView.setText(s);
    }

    /**
     * Close the view if it's showing. Normally the view disappears on its
     * own after the interval.
     */
    public final void cancel() {
        if (mHandler != null) {
            // Drops the pending auto-hide so that an early cancel is not followed by a second one.
            mHandler.removeCallbacks(mHide);
            mHandler = null;
        }
        if (this.mView != null) {
            if (this.mWM != null) {
                try {

                    // Removal errors, such as for a view that was never added, are ignored.
                    this.mWM.removeView(this.mView);
                } catch (Exception e) {
                }
            }
            // Clearing the view makes the next show create a fresh TextView.
            this.mView = null;
        }
    }

    /**
     * How the toast should be displayed.
     *
     * @param gravity The location of this toast.
     */
    public final void setGravity(int gravity) {
        mGravity = gravity;
    }

    public final void setOffset(int x, int y) {
        mX = x;
        mY = y;
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        mGravity = gravity;
        mX = xOffset;
        mY = yOffset;
    }

    /**
     * Set the background drawable of the toast.
     *
     * @param resId
     */
    public final void setBackground(int resId) {
        mBgDrawable = mContext.getResources().getDrawable(resId);
    }

    public final void setTextSize(int size) {
        // Stored only, and applied the next time show runs.
        mTextSize = size;
    }
}
