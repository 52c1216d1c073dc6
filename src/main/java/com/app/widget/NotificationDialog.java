/*
 * Shows a translucent, frameless dialog fragment. Its title, message, description and up to two
 * buttons come from a serialized DialogModel in the arguments, with an optional message color.
 * Button captions and the click/cancel listener are set together through setListButtonText before
 * showing. Captions are saved and restored across recreation but the listener is not, so a
 * recreated dialog closes itself. Taps outside the first child of the root view cancel the dialog
 * unless the model's type is 1, and the show and dismiss overrides fall back to
 * state-loss-tolerant calls when the fragment state is already saved.
 */
package com.app.widget;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;
import com.app.model.DialogModel;
import com.app.util.string.StringUtils;

import java.util.ArrayList;

/**
 * 统一dialog样式
 */
public class NotificationDialog extends DialogFragment {
    /**
     * Receives button clicks and cancellations; it is held only in memory, so it is null after the
     * fragment is recreated.
     */
    private IOnClikDialogButtonListener listener;
    /**
     * Captions in display order; only the first two entries are used, and a null list means no
     * buttons are shown.
     */
    private ArrayList<String> mListButtonText;


    /**
     * Uses 0 as the color, which leaves the message in the layout's own color.
     */
    public static NotificationDialog newInstance(DialogModel notification) {
        return newInstance(notification, 0);
    }

    public static NotificationDialog newInstance(DialogModel notification, int msgTextColor) {
        NotificationDialog frag = new NotificationDialog();
        Bundle args = new Bundle();
        args.putSerializable("notification", notification);
        // 0 is never stored because onCreateView reads a missing key back as 0 and treats that as
        // no custom color.
        if (msgTextColor != 0)
            args.putInt("msgTextColor", msgTextColor);
        frag.setArguments(args);

        return frag;
    }

    @SuppressLint("WrongCall")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Repeats the restore done in onCreate; the empty-bundle check skips bundles that carry no
        // saved captions.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            mListButtonText = savedInstanceState.getStringArrayList("listButtonText");
        }
        final DialogModel notification = (DialogModel) getArguments().getSerializable("notification");
        int msgTextColor = getArguments().getInt("msgTextColor", 0);

        View v = inflater.inflate(R.layout.notification_dialog_layout, container, false);

        TextView titleView = (TextView) v.findViewById(R.id.dialog_title);
        TextView messageView = (TextView) v.findViewById(R.id.dialog_message);
        if (msgTextColor != 0)
            messageView.setTextColor(msgTextColor);

        String sTitle = notification.getNotifTitle();
        // The title view and its divider keep the layout's default visibility unless a non-empty
        // title is given.
        if (!StringUtils.isEmpty(sTitle)) {
            titleView.setText(sTitle);
            titleView.setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialog_title_divider).setVisibility(View.VISIBLE);
        }
        String sMessage = notification.getNotifMessage();
        if (!StringUtils.isEmpty(sMessage)) {
            // The message is parsed as HTML, so tags such as line breaks and bold are rendered
            // rather than shown as text.
            messageView.setText(Html.fromHtml(sMessage));
            messageView.setVisibility(View.VISIBLE);
            // With auto-link on, URLs, e-mail addresses, phone numbers and map addresses become
            // links, and LinkMovementMethod makes those spans respond to taps.
            if (notification.isAutoLink()) {
                messageView.setAutoLinkMask(Linkify.ALL);
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        String desc = notification.getNotifDesc();
        if (!StringUtils.isEmpty(desc)) {
            TextView descView = (TextView) v.findViewById(R.id.dialog_desc);
            descView.setText(Html.fromHtml(desc));
            descView.setVisibility(View.VISIBLE);
        }

        if (mListButtonText != null) {
            LinearLayout btnLayout = (LinearLayout) v.findViewById(R.id.button_layout);
            final int buttonSize = mListButtonText.size();

            // Index 0 maps to dialog_button_1, and index 1 maps to dialog_button_2 plus the
            // divider line; a third caption onward is ignored. An empty caption skips its slot, so
            // ["", "OK"] shows only the second button, tagged 1.
            for (int i = 0; i < buttonSize; i++) {
                if (i == 2)
                    break;
                String btnText = mListButtonText.get(i);
                if (StringUtils.isEmpty(btnText))
                    continue;

                Button button;
                if (i == 1) {
                    button = (Button) btnLayout.findViewById(R.id.dialog_button_2);
                    btnLayout.findViewById(R.id.dialog_btn_line).setVisibility(View.VISIBLE);
                } else
                    button = (Button) btnLayout.findViewById(R.id.dialog_button_1);

                button.setVisibility(View.VISIBLE);
                button.setText(btnText);
                // The tag holds the caption's list index, which the click handler passes to the
                // listener as the position.
                button.setTag(i);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.OnClick(NotificationDialog.this, notification, v, (Integer) v.getTag());
                    }

                });
            }
        }

        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Type 1 makes the dialog ignore outside taps; any other type dismisses when the
                // touch falls outside the first child's bounds. Returning false leaves the event
                // for other handlers.
                if (notification.getNotifType() != 1 && v instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) v;
                    View layoutView = parent.getChildAt(0);
                    if (null == layoutView)
                        return false;

                    int y = (int) event.getY();
                    int x = (int) event.getX();
                    // The child's bounds are in the root view's coordinates, the same space as the
                    // event's x and y, so a tap at (5, 5) with the child starting at (40, 200)
                    // lies outside.
                    Rect rect = new Rect(layoutView.getLeft(),
                            layoutView.getTop(), layoutView.getRight(), layoutView.getBottom());
                    if (!rect.contains(x, y)) {
                        if (listener != null)
                            listener.onCancel(NotificationDialog.this);

                        // Goes through the overridden dismiss, which tolerates an already saved
                        // state.
                        dismiss();
                    }
                    rect.setEmpty();
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mListButtonText = savedInstanceState.getStringArrayList("listButtonText");
            // 重建后没有监听器，按钮点了无反应，直接关闭
            if (listener == null)
                dismiss();
        }
        // Applied in onCreate so the style is in place before the dialog and its window are
        // created.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the captions survive recreation, because the listener cannot be put in the bundle.
        if (outState != null)
            outState.putStringArrayList("listButtonText", mListButtonText);
    }

    @Override
    public void dismiss() {
        try {
            // Tries the state-loss-tolerant dismissal first; the plain dismiss is only a fallback
            // when that throws.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();

            super.dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Outside taps call the listener's onCancel directly, while back-press and other dialog
        // cancels come through here.
        if (listener != null)
            listener.onCancel(NotificationDialog.this);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Returns the commit id from the base show, or -1 when the commit throws
        // IllegalStateException.
        int show = -1;
        try {
            show = super.show(transaction, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return show;
    }

    /**
     * Must be called before the view is created, since the buttons are bound only in onCreateView.
     */
    public void setListButtonText(ArrayList<String> listButtonText, IOnClikDialogButtonListener listener) {
        mListButtonText = listButtonText;
        this.listener = listener;
    }

    /**
     * OnClick receives the dialog, its model, the clicked button and its caption index; onCancel
     * is called for outside taps and dialog cancels, not for button clicks.
     */
    public interface IOnClikDialogButtonListener {
        void OnClick(NotificationDialog dialog, DialogModel model, View v, int position);

        void onCancel(NotificationDialog dialog);
    }

}
