/*
 * Shows a full-screen, frameless text-entry dialog with a title, an optional message, an optional
 * length counter and OK/close buttons, and reports the result through an IBtnOnClickListener. The
 * newInstance overloads all funnel into the six-argument one, which stores the display settings in
 * the arguments Bundle but keeps the listener only in a field, so a recreated instance has no
 * listener. onCreateView reads those arguments, wires the views and validates input on OK. show
 * and dismiss fall back to state-loss-tolerant fragment operations instead of letting a late call
 * throw.
 */
package com.app.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.BaseApplication;
import com.app.R;
import com.app.util.Tools;
import com.app.util.string.StringUtils;

public class EditTextDialog extends DialogFragment {
    /**
     * Set only by newInstance and never saved, so it is null after the fragment is recreated by
     * the system; every call site checks for null.
     */
    private IBtnOnClickListener mListener;

    public interface IBtnOnClickListener {

        /**
         * Called only after the content passes the length checks in the OK handler, just before
         * the keyboard is hidden and the dialog dismissed.
         */
        void onOk(View v, String content);

        void onCancel(View v);

        /**
         * Fires on a system cancel such as the back key or a touch outside, not on the close
         * button, which reports through onCancel(View) instead.
         */
        void onBackCancel(DialogInterface dialog);

    }

    /**
     * 重写生成该Fragment的工厂方法，综合考虑给它传参设置常见数据
     *
     * @param title       对话框标题
     * @param defaultText 编辑框默认内容
     * @param listener    确定与取消按钮点击事件的监听器
     */
    public static EditTextDialog newInstance(String title, String defaultText, IBtnOnClickListener listener) {
        return newInstance(title, "", defaultText, 0, true, listener);
    }

    public static EditTextDialog newInstance(String title, String defaultText, boolean isCancel, IBtnOnClickListener listener) {
        return newInstance(title, "", defaultText, 0, isCancel, listener);
    }

    public static EditTextDialog newInstance(String title, String defaultText, int maxTextLength, IBtnOnClickListener listener) {
        return newInstance(title, "", defaultText, maxTextLength, true, listener);
    }

    public static EditTextDialog newInstance(String title, String dialogMsg, String defaultText, IBtnOnClickListener listener) {
        return newInstance(title, dialogMsg, defaultText, 0, true, listener);
    }

    /**
     * A maxTextLength of 0 or less means no length filter and no counter, and switches the OK
     * check to the fixed 2–7 character rule.
     */
    public static EditTextDialog newInstance(String title, String dialogMsg, String defaultText, int maxTextLength, boolean isCancel, IBtnOnClickListener listener) {
        EditTextDialog dialog = new EditTextDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("defaultText", defaultText);
        args.putString("dialogMsg", dialogMsg);
        args.putInt("maxTextLength", maxTextLength);
        args.putBoolean("isCancel", isCancel);
        dialog.setArguments(args);
        dialog.mListener = listener;
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog and its view are created, for the style and
        // theme to take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME,
                android.R.style.Theme_Translucent);
        // 重建后没有监听器，输入的内容无处可交，直接关闭
        if (savedInstanceState != null && mListener == null) {
            dismiss();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.edittext_dialog_layout, container, false);

        final String defaultText = getArguments().getString("defaultText");
        String title = getArguments().getString("title");
        String dialogMsg = getArguments().getString("dialogMsg");
        final int maxTextLength = getArguments().getInt("maxTextLength", 0);
        boolean isCancel = getArguments().getBoolean("isCancel");


        TextView titleView = (TextView) v.findViewById(R.id.dialog_title);
        titleView.setText(title);

        final EditText contactText = (EditText) v.findViewById(R.id.contact_text);
        // The keyboard is forced open only for an empty field; with default text the user sees the
        // text first.
        if (StringUtils.isEmpty(defaultText)) {
            contactText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }

        final TextView textLengthView = (TextView) v.findViewById(R.id.text_length);
        if (maxTextLength > 0) {
            // Caps typing and pasting at maxTextLength characters; the OK handler repeats the
            // check on the final text.
            contactText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextLength)});

            textLengthView.setVisibility(View.VISIBLE);

            final String format = getString(R.string.lines_feedback);
            final int numColor = Color.parseColor("#fe7c91");
            // Registered before setText below, so setting the default text already fires
            // onTextChanged and the counter shows the initial length.
            contactText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String currentLength = String.valueOf(s.length());
                    String text = String.format(format, currentLength);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    // Colors as many leading characters as the count has digits, so a length of 12
                    // colors the first two characters of the formatted text.
                    style.setSpan(new ForegroundColorSpan(numColor), 0, currentLength.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    textLengthView.setText(style);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        contactText.setText(defaultText);
        if (!StringUtils.isEmpty(defaultText)) {
            try {
                // Puts the cursor after the default text so typing appends to it.
                contactText.setSelection(contactText.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TextView dialogMsgView = (TextView) v.findViewById(R.id.dialog_msg);
        if (!StringUtils.isEmpty(dialogMsg)) {
            dialogMsgView.setText(dialogMsg);
            dialogMsgView.setVisibility(View.VISIBLE);
        }

        ImageView btnClose = (ImageView) v.findViewById(R.id.btn_close);
        if (!isCancel) {
            btnClose.setVisibility(View.GONE);
            // Also stops the back key and outside touches from cancelling, so onCancel and
            // onBackCancel are not reached.
            setCancelable(false);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel(v);
                }
                hideSystemSoftInputKeyboard(contactText);
                // A plain dismiss does not trigger onCancel, so the listener hears only
                // onCancel(View) from this button.
                EditTextDialog.this.dismiss();
            }
        });

        View okBtn = v.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String content = contactText.getEditableText().toString();
                    if (StringUtils.isEmpty(content)) {
                        Tools.showToast("请昵称不能为空");
                    } else if (maxTextLength > 0 && content.length() > maxTextLength) {
                        Tools.showToast("输入内容不能大于" + maxTextLength + "个字");
                    } else if (maxTextLength <= 0 && (content.length() > 7 || content.length() < 2)) {
                        Tools.showToast("昵称限制2-7个字");
                    } else {
                        if (mListener != null) {
                            mListener.onOk(v, content);
                        }
                        hideSystemSoftInputKeyboard(contactText);
                        EditTextDialog.this.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return v;
    }

    private void hideSystemSoftInputKeyboard(EditText editText) {
        // Uses the application context, so it works even if the fragment is already detached from
        // its activity.
        InputMethodManager imm = (InputMethodManager) BaseApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Runs here because the dialog's window exists by now; resizing lets the layout shrink
        // above the soft keyboard instead of being covered.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onBackCancel(dialog);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // super.show commits normally and throws IllegalStateException once the host's state
            // is saved; the fallback adds the fragment with commitAllowingStateLoss instead.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            // Tried first so closing after state has been saved does not throw; a plain dismiss is
            // the fallback if it fails.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }
}
