/*
 * Title bar fragment with a left button, a centred title and a right button. newInstance stores
 * resource ids in the arguments, with -1 meaning absent, and onCreateView applies them, making a
 * button visible only when a name or image id was given. Each view's click is forwarded to a
 * listener held in a field, and the setters can swap those listeners at any time. The setters use
 * the views directly, so they must be called after onCreateView. A title click goes to the title
 * listener if one is set; otherwise clicks are counted and a burst of three fires onDoubleClick.
 */
package com.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;

public class ActionBarFragment extends Fragment {
    private TextView titleName;
    private TextView leftView;
    private TextView rightView;
    private IActionBarRightBtnOnClickListener rightBtnOnClickListener;
    private IActionBarLeftOnClickListener leftOnClickListener;
    private IActionBarTitleBtnOnClickListener titleBtnOnClickListener;
    private IActionBarTitleOnDoubleClickListener titleOnDoubleClickListener;

    /**
     * Title clicks counted in the current window; it is reset by the one-second timer or once
     * onDoubleClick fires.
     */
    private int onClickCount = 0;

    /**
     * The trigger is count > 2, so the third click inside the window fires.
     */
    private static final int MAX_DOUBLE_CLICK_COUNT = 2;// 最多连续点击次数

    // 是否可以展示配置界面了
    private boolean isShowConfig = false;

    public static ActionBarFragment newInstance(int titleId, int leftBtnImage, int rightBtnImage) {
        // Passes -1 for both button names, so only the images are shown.
        return newInstance(titleId, -1, leftBtnImage, -1, rightBtnImage);
    }

    public static ActionBarFragment newInstance(int titleId, int leftBtnName, int leftBtnImage, int rightBtnName,
            int rightBtnImage) {
        ActionBarFragment fragment = new ActionBarFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("leftBtnName", leftBtnName);
        args.putInt("leftBtnImage", leftBtnImage);
        args.putInt("rightBtnName", rightBtnName);
        args.putInt("rightBtnImage", rightBtnImage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View mainView = inflater.inflate(R.layout.action_bar_title, container, false);

        leftView = (TextView) mainView.findViewById(R.id.btn_left);
        leftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null listener makes the click a no-op rather than a crash.
                if (leftOnClickListener != null) {
                    leftOnClickListener.onClick(v);
                }
            }
        });

        titleName = (TextView) mainView.findViewById(R.id.title_name);
        titleName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title listener takes priority; the multi-click check runs only when no title
                // listener is set.
                if (titleBtnOnClickListener != null) {
                    titleBtnOnClickListener.onClick(v);
                } else if (titleOnDoubleClickListener != null) {

                    // 点击之后的响应
                    if (onClickCount == 0) {
                        // The handler is created on the click's thread, the UI thread, so the
                        // reset runs there and shares the counter without locking.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isShowConfig = false;
                                onClickCount = 0;
                            }
                        }, 1000);
                    }

                    onClickCount++;

                    // Example: clicks at 0.0s, 0.3s and 0.6s take the count to 1, 2 and 3; 3 > 2
                    // fires onDoubleClick. If the third click lands after the 1s reset, counting
                    // starts again from 1.
                    if (onClickCount > MAX_DOUBLE_CLICK_COUNT) {
                        isShowConfig = true;
                    }

                    // 显示实时配置界面
                    if (isShowConfig) {
                        titleOnDoubleClickListener.onDoubleClick();
                        // Clearing here lets a new burst begin at once; the reset timer still
                        // pending from this burst clears the state again later.
                        onClickCount = 0;
                        isShowConfig = false;
                    }
                }
            }
        });

        rightView = (TextView) mainView.findViewById(R.id.btn_right);
        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rightBtnOnClickListener != null) {
                    rightBtnOnClickListener.onClick(v);
                }
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            int titleId = bundle.getInt("title", -1);
            // Ids above -1 count as present, and -1 is the default for missing keys.
            if (titleId > -1) {
                titleName.setText(titleId);
            }
            int leftBtnNameId = bundle.getInt("leftBtnName", -1);
            if (leftBtnNameId > -1) {
                leftView.setText(leftBtnNameId);
                leftView.setVisibility(View.VISIBLE);
            }
            int leftBtnImageId = bundle.getInt("leftBtnImage", -1);
            if (leftBtnImageId > -1) {
                // The image goes in the right-hand compound drawable slot, after any text.
                leftView.setCompoundDrawablesWithIntrinsicBounds(0, 0, leftBtnImageId, 0);
                leftView.setVisibility(View.VISIBLE);
            }
            int rightBtnNameId = bundle.getInt("rightBtnName", -1);
            if (rightBtnNameId > -1) {
                rightView.setText(rightBtnNameId);
                rightView.setVisibility(View.VISIBLE);
            }
            int rightBtnImageId = bundle.getInt("rightBtnImage", -1);
            if (rightBtnImageId > -1) {
                rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightBtnImageId, 0);
                rightView.setVisibility(View.VISIBLE);
            }
        }
        return mainView;
    }

    public void setTitleName(String name) {
        titleName.setText(name);
    }

    public void setTitleName(int resId) {
        titleName.setText(resId);
    }

    public void setTitleName(String name, int iconResId, IActionBarTitleBtnOnClickListener titleBtnOnClickListener) {
        titleName.setText(name);
        this.titleBtnOnClickListener = titleBtnOnClickListener;
        if (titleBtnOnClickListener != null) {
            // The icon is set only with a non-null listener; passing null also clears the title
            // listener, which re-enables the multi-click handling.
            titleName.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
        }
    }

    public void setTitleNameOnClickListener(int iconResId, IActionBarTitleBtnOnClickListener titleBtnOnClickListener) {
        this.titleBtnOnClickListener = titleBtnOnClickListener;
        titleName.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
    }

    public void setOnDoubleClick(IActionBarTitleOnDoubleClickListener titleOnDoubleClickListener) {
        this.titleOnDoubleClickListener = titleOnDoubleClickListener;
    }

    public void setRightBtnStyle(int resid) {
        rightView.setTextAppearance(getActivity(), resid);
    }

    public void setRightBtnMarginRight(int marginRight) {
        // Builds fresh params, so rules and margins from the layout file are replaced by
        // right-aligned, centred, wrap-width and full-height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, marginRight, 0);
        rightView.setLayoutParams(params);
    }

    public void setRightBtnName(String name) {
        rightView.setText(name);
    }

    public void setRightBtnName(int resId) {
        rightView.setText(resId);
    }

    public void setRightBtnColor(int color) {
        rightView.setTextColor(color);
    }

    public void setRightBtnName(String name, IActionBarRightBtnOnClickListener rightBtnOnClickListener) {
        rightView.setText(name);
        if (rightView.getVisibility() != View.VISIBLE) {
            rightView.setVisibility(View.VISIBLE);
        }
        this.rightBtnOnClickListener = rightBtnOnClickListener;
    }

    public void setRightBtnIcon(int resId){
        if(rightView != null){
            // Unlike the other right-button setters, this puts the icon in the left slot and
            // tolerates a view that is not yet created.
            rightView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }
    public void setRightBtnName(String name, int iconIds, IActionBarRightBtnOnClickListener rightBtnOnClickListener) {
        rightView.setText(name);
        // The icon is applied only for a positive id, so 0 or -1 keeps the current drawable.
        if (iconIds > 0){
            rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconIds, 0);
        }
        if (rightView.getVisibility() != View.VISIBLE) {
            rightView.setVisibility(View.VISIBLE);
        }
        this.rightBtnOnClickListener = rightBtnOnClickListener;
    }

    public void setRightBtnName(int resId, IActionBarRightBtnOnClickListener rightBtnOnClickListener) {
        rightView.setText(resId);
        if (rightView.getVisibility() != View.VISIBLE) {
            rightView.setVisibility(View.VISIBLE);
        }
        this.rightBtnOnClickListener = rightBtnOnClickListener;
    }

    public void setRightBtnOnClickListener(IActionBarRightBtnOnClickListener rightBtnOnClickListener) {
        this.rightBtnOnClickListener = rightBtnOnClickListener;
    }

    /**
     * Image-only variant: the text stays as it was, and the button is forced visible.
     */
    public void setRightBtnImage(int resId, IActionBarRightBtnOnClickListener rightBtnOnClickListener) {
        rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        if (rightView.getVisibility() != View.VISIBLE) {
            rightView.setVisibility(View.VISIBLE);
        }
        this.rightBtnOnClickListener = rightBtnOnClickListener;
    }

    public void setRightBtnVisible(int visible) {
        rightView.setVisibility(visible);
    }

    public int getRightBtnVisible() {
        return rightView.getVisibility();
    }

    public void setLeftBtnName(String name, IActionBarLeftOnClickListener leftOnClickListener) {
        leftView.setText(name);
        if (leftView.getVisibility() != View.VISIBLE) {
            leftView.setVisibility(View.VISIBLE);
        }
        this.leftOnClickListener = leftOnClickListener;
    }

    public void setLeftBtnName(int resId, IActionBarLeftOnClickListener leftOnClickListener) {
        leftView.setText(resId);
        if (leftView.getVisibility() != View.VISIBLE) {
            leftView.setVisibility(View.VISIBLE);
        }
        this.leftOnClickListener = leftOnClickListener;
    }

    public void setLeftBtnStyle(int resid) {
        leftView.setTextAppearance(getActivity(), resid);
    }

    public void setLeftBtnColor(int color) {
        leftView.setTextColor(color);
    }

    public void setLeftBtnMarginLeft(int marginLeft) {
        // Reuses the existing params, keeping the layout's rules; the view's parent must be a
        // RelativeLayout or the cast throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftView.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        params.leftMargin = marginLeft;
        leftView.setLayoutParams(params);
    }

    public void setLeftBtnImage(int resId, IActionBarLeftOnClickListener leftOnClickListener) {
        // Like the right button, the left image sits in the right-hand slot; setLeftBtn puts its
        // icon on the left instead.
        leftView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        if (leftView.getVisibility() != View.VISIBLE) {
            leftView.setVisibility(View.VISIBLE);
        }
        this.leftOnClickListener = leftOnClickListener;
    }

    public void setLeftBtn(int resId, String name, IActionBarLeftOnClickListener leftOnClickListener) {
        leftView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        leftView.setText(name);
        if (leftView.getVisibility() != View.VISIBLE) {
            leftView.setVisibility(View.VISIBLE);
        }
        this.leftOnClickListener = leftOnClickListener;
    }

    public void setLeftBtnOnClickListener(IActionBarLeftOnClickListener leftOnClickListener) {
        this.leftOnClickListener = leftOnClickListener;
    }

    public interface IActionBarRightBtnOnClickListener {
        public void onClick(View v);
    }

    public interface IActionBarLeftOnClickListener {
        public void onClick(View v);
    }
    
    public interface IActionBarTitleBtnOnClickListener{
        public void onClick(View v);
    }
	
    /**
     * Despite the name, onDoubleClick fires on the third title click inside the one-second window.
     */
    public interface IActionBarTitleOnDoubleClickListener {
        public void onDoubleClick();
    }
}
