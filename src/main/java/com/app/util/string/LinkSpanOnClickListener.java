/*
 * A clickable text span with a configurable colour and an optional text size. When tapped, it
 * stores its text as the view's tag and calls the listener with the same fixed marker string the
 * at-mention span uses.
 */
package com.app.util.string;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpanOnClickListener extends ClickableSpan {

    public static final String AT_LINK_LISTENER_TAG = "atLinkListener";

    private final ILinkOnClickListener listener;

    private String string;

    private float textSize;

    /**
     * Default colour, replaced only when the four-argument constructor supplies one.
     */
    private int color = Color.parseColor("#f9687f");

    /**
     * Fully transparent ARGB value, written into the paint's background colour on every draw.
     */
    private int colorBackground = Color.parseColor("#00000000");

    public LinkSpanOnClickListener(final ILinkOnClickListener listener, String string, float textSize){
        this.listener=listener;
        this.string = string;
        this.textSize = textSize;
    }

    public LinkSpanOnClickListener(final ILinkOnClickListener listener, String string, float textSize, int color){
        this.listener=listener;
        this.string = string;
        this.textSize = textSize;
        this.color = color;
    }

    public void onClick(View widget) {
        widget.setTag(string);
        listener.onLinkClick(widget, AT_LINK_LISTENER_TAG);
    }

    @Override
    public void updateDrawState(TextPaint ds) {

        // A size of -1 keeps the paint's current size; any other value, such as 14f, replaces it.
        if (textSize != -1) {
            ds.setTextSize(textSize);
        }

        ds.setColor(color);
        ds.setUnderlineText(false);
        ds.bgColor = colorBackground;
    }
}
