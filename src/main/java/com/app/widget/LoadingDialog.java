/*
 * Shows a title-less progress dialog with one line of text, using app layout and background
 * resources. Touches outside do not cancel it, so cancels come from the back key or a cancel()
 * call, and each one is forwarded to the listener registered later.
 */
package com.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.app.R;

/**
 * 加载中对话框，按返回键取消时回调IOnBackCancelListener
 */
public class LoadingDialog extends Dialog {
    private TextView mMessageView;
    private IOnBackCancelListener mOnBackCancelListener;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because the platform accepts window feature requests
        // only before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog_layout);
        getWindow().setBackgroundDrawableResource(R.drawable.loading_dialog_bg);
        setCanceledOnTouchOutside(false);
        mMessageView = (TextView) findViewById(R.id.loading_message);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The field is read when the cancel happens, so a listener set after construction
                // still applies; with none, cancelling just closes.
                if (mOnBackCancelListener != null) {
                    mOnBackCancelListener.onBackCancel(dialog);
                }
            }
        });
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }

    public void setOnBackCancelListener(IOnBackCancelListener listener) {
        mOnBackCancelListener = listener;
    }

    public interface IOnBackCancelListener {
        void onBackCancel(DialogInterface dialog);
    }
}
