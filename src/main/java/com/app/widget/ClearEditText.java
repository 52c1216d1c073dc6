/*
 * EditText that shows a clear icon in the right compound-drawable slot whenever it has text. A
 * text watcher keeps the icon in sync, and a tap on that area empties the field.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.app.R;

/**
 * 有内容时右侧显示清除图标，点击图标清空内容并回调IClearTextListener
 */
public class ClearEditText extends EditText {
    private Drawable mClearDrawable;
    private IClearTextListener mClearTextListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = getResources().getDrawable(R.drawable.clear_edit_text_icon);
        // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set once
        // here.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Runs once at construction so that text set from XML already shows the icon.
        updateClearIcon();
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right slot; the left, top and bottom drawables are kept as they are.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // Clearing fires afterTextChanged, which removes the icon. The event still goes to
            // super for normal focus and cursor handling.
            setText("");
            if (mClearTextListener != null) {
                mClearTextListener.onClear();
            }
        }
        return super.onTouchEvent(event);
    }

    public void setClearTextListener(IClearTextListener listener) {
        mClearTextListener = listener;
    }

    public interface IClearTextListener {
        void onClear();
    }
}
