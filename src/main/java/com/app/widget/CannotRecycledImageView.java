/*
 * ImageView whose drawing catches runtime errors, such as drawing an already recycled bitmap, so
 * that frame's image is skipped instead of crashing.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片不参与回收的ImageView（BaseActivity.destroyViewGroupAndGC跳过它），绘制已回收的图片时不崩溃
 */
public class CannotRecycledImageView extends ImageView {

    public CannotRecycledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
