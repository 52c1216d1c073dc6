/*
 * Binds a phone number to the current account: it requests an SMS code, counts down 60 seconds on
 * the code button, and submits the phone, the code and the current user's id through verifyLogin.
 * Unlike LoginActivity, the countdown starts when the code request is sent, not when it succeeds.
 * On a successful verification it opens HomeActivity, sets RESULT_OK so the calling LoginActivity
 * also finishes, and closes. A failed verification resets the countdown so the button comes back.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.BaseApplication;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.User;
import com.app.model.request.GetVerifyCodeRequest;
import com.app.model.request.VerifyLoginRequest;
import com.app.model.response.GetVerifyCodeResponse;
import com.app.model.response.VerifyLoginResponse;
import com.app.ui.BaseActivity;
import com.app.util.LogUtils;
import com.app.util.Tools;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;

public class LoginVerifyPhoneActivity extends BaseActivity implements ResponeCallBack {
    private Button getVerifyCode = null;
    private EditText inputVerifyCode = null;
    private EditText inputPhone = null;

    /**
     * Zero means no countdown. elapsedRealtime minus 0 is the time since boot, which is past DELTA
     * once the device has been up a minute.
     */
    private long elapsedtime = 0;
    private Handler mHandler = null;
    private static final long DELTA = 1 * 60 * 1000;

    /**
     * Same timing as in LoginActivity: 12,400 ms after the start, the label shows "(47s)"; after
     * 60,000 ms the button is re-enabled.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            String format = getString(R.string.str_again_ver_code_timer_format);
            long delta = SystemClock.elapsedRealtime() - elapsedtime;
            if (delta < DELTA) {
                delta = (DELTA - delta) / 1000;
                getVerifyCode.setText(String.format(format, "(" + delta + "s)"));
                mHandler.postDelayed(mRefreshRunnable, 1 * 1000);
            } else {
                mHandler.removeCallbacks(mRefreshRunnable);
                getVerifyCode.setEnabled(true);
                getVerifyCode.setText(R.string.str_again_get_ver_code);
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_verify_phone_layout);
        init();
    }


    @Override
    protected void onDestroy() {
        // Cancels pending requests and the tick, so neither touches the views after destroy.
        RequestApiData.getInstance().cancelAllTask(this);
        if (mHandler != null) {
            mHandler.removeCallbacks(mRefreshRunnable);
        }
        super.onDestroy();
    }

    private  void init(){
        inputPhone = (EditText)findViewById(R.id.login_input_phone);
        inputVerifyCode = (EditText)findViewById(R.id.login_input_verify_code);
        getVerifyCode = (Button)findViewById(R.id.login_get_verify_code);
        getVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValidateCode();
            }
        });
        LinearLayout btnSubmit = (LinearLayout)findViewById(R.id.btn_verify);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = inputPhone.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    Tools.showToast("请输入手机号");
                    return;
                }
                String identifyingCode = inputVerifyCode.getText().toString();
                if (StringUtils.isEmpty(identifyingCode)) {
                    Tools.showToast("请输入验证码");
                    return;
                }
                // The user id stays empty when there is no current user; otherwise it is the
                // numeric id as a string.
                User user = BaseApplication.getInstance().getCurrentUser();
                String userId = "";
                if (user != null){
                    userId = String.valueOf(user.getId());
                }
                VerifyLoginRequest request = new VerifyLoginRequest(phone, identifyingCode, userId);
                RequestApiData.getInstance().verifyLogin(request, VerifyLoginResponse.class, LoginVerifyPhoneActivity.this);

            }
        });

    }


    /**
     * Disables the button and records the start before any response arrives. onFailure resets only
     * for verifyLogin, so after a failed code request the button still waits out the minute.
     */
    private void getValidateCode() {
        String mobile = inputPhone.getEditableText().toString();
        if (!StringUtils.isEmpty(mobile)){
            getVerifyCode.setEnabled(false);
            GetVerifyCodeRequest request = new GetVerifyCodeRequest(mobile);
            RequestApiData.getInstance().getVerifyCode(request, GetVerifyCodeResponse.class, this);
            elapsedtime = SystemClock.elapsedRealtime();
            updateButtonState();
        }else{
            Tools.showToast("请输入正确的手机号");
        }
    }
    private void updateButtonState() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.removeCallbacks(mRefreshRunnable);
        // The first tick comes one second after the start.
        mHandler.postDelayed(mRefreshRunnable, 1 * 1000);
    }

    @Override
    public void onResponeStart(String apiName) {
        if ("getVerifyCode".equals(apiName)) {
            showLoadingDialog("正在获取验证码");

        }else if("verifyLogin".equals(apiName)){
            showLoadingDialog("正在登录");

        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object object) {

        if ("getVerifyCode".equals(apiName)) {
            if (object instanceof GetVerifyCodeResponse) {
                GetVerifyCodeResponse response = (GetVerifyCodeResponse)object;
                if (LogUtils.DEBUG){
                    // Debug builds show the returned code as a toast.
                    Tools.showToast("验证码："+response.getCode());
                }
            }


        } else if("verifyLogin".equals(apiName)){
            // 登录成功
            if (object instanceof VerifyLoginResponse && isCheckCurrentUser()){
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                // The result must be set before finish to reach LoginActivity, which closes itself
                // on RESULT_OK.
                setResult(RESULT_OK);
                finish();


            }
        }
        dismissLoadingDialog();
    }

    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
        if("verifyLogin".equals(apiName)){
            // 验证失败时结束倒计时，允许重新获取验证码
            elapsedtime = 0;
            updateButtonState();
        }
        Tools.showToast(strMsg);
        // Closes the loading dialog for every failed call.
        dismissLoadingDialog();
    }


}
