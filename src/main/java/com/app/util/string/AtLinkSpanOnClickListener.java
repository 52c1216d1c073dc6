/*
 * A clickable text span for at-mentions: when tapped, it stores its text as the tapped view's tag
 * and then calls the listener with a fixed marker string. It draws the text bold, in a fixed
 * colour and without an underline.
 */
package com.app.util.string;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class AtLinkSpanOnClickListener extends ClickableSpan {

    public static final String AT_LINK_LISTENER_TAG = "atLinkListener";

    private final ILinkOnClickListener listener;

    private String string;

    public AtLinkSpanOnClickListener(final ILinkOnClickListener listener, String string){
        this.listener=listener;
        this.string = string;
    }

    public void onClick(View widget) {
        // The tag is set before the callback so that the listener can read the clicked text from
        // the view.
        widget.setTag(string);
        if (listener!=null) {
            listener.onLinkClick(widget, AT_LINK_LISTENER_TAG);
        }
    }

    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#fa474d"));
        ds.setFakeBoldText(true);
        ds.setUnderlineText(false);
    }

}
