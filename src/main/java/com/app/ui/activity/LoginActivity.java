/*
 * Drives two ways to log in on one screen: a phone number with an SMS code, or third-party OAuth.
 * Every network call goes through RequestApiData with this activity as the ResponeCallBack, and
 * onSuccess routes each result by API name. A code request that succeeds starts a 60-second
 * countdown on the code button, driven by mRefreshRunnable ticking once a second on mHandler. A
 * successful login opens HomeActivity, unless a third-party login reports an unverified phone;
 * then LoginVerifyPhoneActivity opens, and its RESULT_OK closes this screen in onActivityResult.
 * onDestroy cancels pending requests and the tick, so no callback touches a destroyed activity.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.request.GetVerifyCodeRequest;
import com.app.model.request.ThirdLoginRequest;
import com.app.model.request.VerifyLoginRequest;
import com.app.model.response.GetVerifyCodeResponse;
import com.app.model.response.ThirdLoginResponse;
import com.app.model.response.VerifyLoginResponse;
import com.app.ui.BaseActivity;
import com.app.util.LogUtils;
import com.app.util.Tools;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;
import java.util.Set;

public class LoginActivity extends BaseActivity implements ResponeCallBack {
    /**
     * Request code for launching LoginVerifyPhoneActivity; onActivityResult matches it to finish
     * this screen after a RESULT_OK.
     */
    private static final int REQUESTCODE_9999 = 9999;
    private Button getVerifyCode = null;
    private EditText inputVerifyCode = null;
    private EditText inputPhone = null;

    /**
     * Start of the current countdown in SystemClock.elapsedRealtime milliseconds; that clock is
     * monotonic, so changing the wall clock does not stretch or cut the wait.
     */
    private long elapsedtime = 0;
    /**
     * Created lazily in updateButtonState, so it stays null until the first countdown starts;
     * onDestroy checks for that.
     */
    private Handler mHandler = null;
    /**
     * Countdown length, 60,000 ms.
     */
    private static final long DELTA = 1 * 60 * 1000;

    /**
     * Each tick computes the seconds left with integer division. For example, 12,400 ms after the
     * start, (60,000 - 12,400) / 1000 = 47, so "(47s)" is put into the format string. Once DELTA
     * has passed, the button is re-enabled with the retry label and the loop stops.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            String format = getString(R.string.str_again_ver_code_timer_format);
            long delta = SystemClock.elapsedRealtime() - elapsedtime;
            if (delta < DELTA) {
                delta = (DELTA - delta) / 1000;
                getVerifyCode.setText(String.format(format, "(" + delta + "s)"));
                // Reposting itself keeps the loop running; only the else branch or onDestroy ends
                // it.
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

        setContentView(R.layout.login_layout);
        init();
    }


    @Override
    protected void onDestroy() {
        // Cancels in-flight requests bound to this callback, so onSuccess or onFailure cannot run
        // on a destroyed screen.
        RequestApiData.getInstance().cancelAllTask(this);
        if (mHandler != null) {
            // The pending Runnable refers to this activity's views; removing it stops a tick from
            // firing after destroy.
            mHandler.removeCallbacks(mRefreshRunnable);
        }
        super.onDestroy();
    }

    private  void init(){
        inputPhone = (EditText)findViewById(R.id.login_input_phone);
        inputVerifyCode = (EditText)findViewById(R.id.login_input_verify_code);
        getVerifyCode = (Button)findViewById(R.id.login_get_verify_code);
        // Sends the request only for a non-empty phone. The countdown starts later, in onSuccess,
        // so the button stays enabled if the request fails.
        getVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = inputPhone.getEditableText().toString();
                if (!StringUtils.isEmpty(mobile)){
                    GetVerifyCodeRequest request = new GetVerifyCodeRequest(mobile);
                    RequestApiData.getInstance().getVerifyCode(request, GetVerifyCodeResponse.class, LoginActivity.this);
                }else{
                    Tools.showToast("请输入正确的手机号");
                }

            }
        });
        Button btnSubmit = (Button)findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = inputPhone.getText().toString();
                // The checks run in order, so only the first empty field is reported.
                if (StringUtils.isEmpty(phone)) {
                    Tools.showToast("请输入手机号");
                    return;
                }
                String identifyingCode = inputVerifyCode.getText().toString();
                if (StringUtils.isEmpty(identifyingCode)) {
                    Tools.showToast("请输入验证码");
                    return;
                }
                // The third argument is empty here; LoginVerifyPhoneActivity fills the same slot
                // with the current user's id.
                VerifyLoginRequest request = new VerifyLoginRequest(phone, identifyingCode, "");
                RequestApiData.getInstance().verifyLogin(request, VerifyLoginResponse.class, LoginActivity.this);

            }
        });
        TextView btnLoginWX= (TextView) findViewById(R.id.btn_login_wx);

        btnLoginWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the SSO handler stored under the key 10086 in the configured social
                // controller and starts OAuth only when its client app is installed.
                UMSsoHandler ssoHandler = configPlatforms().getConfig()
                        .getSsoHandler(10086);
                if (ssoHandler.isClientInstalled()) {
                    thirdPartyAuth(SHARE_MEDIA.WEIXIN);
                } else {
                    Tools.showToast("您没有安装微信");
                }

            }
        });


        TextView btnLoginQQ = (TextView) findViewById(R.id.btn_login_qq);
        btnLoginQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check as the other button, using the key 5658.
                UMSsoHandler ssoHandler = configPlatforms().getConfig()
                        .getSsoHandler(5658);
                if (ssoHandler.isClientInstalled()) {
                    thirdPartyAuth(SHARE_MEDIA.QQ);
                } else {
                    Tools.showToast("您没有安装QQ");
                }
            }
        });
    }

    /**
     * Runs OAuth for the given platform. On completion it reads "openid" from the returned Bundle,
     * then requests the profile. The thirdLogin request is sent only when that profile comes back
     * with status 200 and non-null info. Error and cancel just show a toast and close the loading
     * dialog.
     */
    private void thirdPartyAuth(SHARE_MEDIA platform){
        configPlatforms().doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Tools.showToast("授权错误");
                dismissLoadingDialog();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                Tools.showToast("授权完成");
                final String openid = value.getString("openid");
                // Any platform other than QQ is tagged "wx"; init passes only QQ or WEIXIN.
                final String type = platform == SHARE_MEDIA.QQ ? "qq" : "wx";
                if (LogUtils.DEBUG) {
                    LogUtils.d("TestData value ", value.toString());
                }
                configPlatforms().getPlatformInfo(LoginActivity.this,platform,new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                        Tools.showToast("获取平台数据开始...");
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        if(status == 200 && info != null){
                            if(LogUtils.DEBUG){
                                // Debug builds dump each profile entry as key=value lines.
                                StringBuilder sb = new StringBuilder();
                                Set<String> keys = info.keySet();
                                for(String key : keys){
                                    sb.append(key+"="+info.get(key).toString() + "\r\n");
                                }
                                LogUtils.d("TestData QQ", sb.toString());
                            }
                            String nick = "";
                            String image = "";
                            // Profile keys differ by platform: "nickname" and "headimgurl" for wx,
                            // "screen_name" and "profile_image_url" otherwise. A missing key
                            // throws and is caught, leaving the remaining values empty, and the
                            // login request is still sent.
                            try {
                                nick = type == "wx" ?info.get("nickname").toString():info.get("screen_name").toString();
                                image = type == "wx" ?info.get("headimgurl").toString():info.get("profile_image_url").toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ThirdLoginRequest request = new ThirdLoginRequest(openid, type, nick, image);
                            RequestApiData.getInstance().thirdLogin(request, ThirdLoginResponse.class, LoginActivity.this);
                        }else{
                            if(LogUtils.DEBUG){
                                LogUtils.d("TestData QQ", "发生错误："+status);
                            }
                        }

                        // Runs after both the success and the error branch.
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Tools.showToast("授权取消");
                dismissLoadingDialog();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every activity result to the SSO handler registered for that request code, if
        // there is one, so the social SDK can finish an OAuth round trip.
        UMSsoHandler ssoHandler = configPlatforms().getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Reached with RESULT_OK only after LoginVerifyPhoneActivity has opened HomeActivity, so
        // this screen closes behind it.
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE_9999) {
            // 验证手机号成功，结束当前界面
            finish();
        }

    }

    /**
     * Called only from onSuccess for getVerifyCode. It checks the phone field again, so if the
     * field was cleared meanwhile, a toast appears instead of a countdown.
     */
    private void startVerifyCodeCountdown() {
        String mobile = inputPhone.getEditableText().toString();
        if (!StringUtils.isEmpty(mobile)){
            getVerifyCode.setEnabled(false);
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
        // Removing first keeps at most one tick pending, so calling again restarts the cycle
        // instead of doubling the tick rate; the first tick comes after one second.
        mHandler.removeCallbacks(mRefreshRunnable);
        mHandler.postDelayed(mRefreshRunnable, 1 * 1000);
    }

    @Override
    public void onResponeStart(String apiName) {
        // Shows a loading dialog per API name; onSuccess, onFailure or the OAuth callbacks close
        // it.
        if ("getVerifyCode".equals(apiName)) {
            showLoadingDialog("正在获取验证码");

        }else if("verifyLogin".equals(apiName)){
            showLoadingDialog("正在登录");

        }else if("thirdLogin".equals(apiName)){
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

                startVerifyCodeCountdown();
            }


        } else if("verifyLogin".equals(apiName)){
            // 登录成功
            if (object instanceof VerifyLoginResponse){
                // isCheckCurrentUser gates the move to HomeActivity; when it returns false, the
                // screen stays and only the dialog is closed.
                if (isCheckCurrentUser()){
                    Intent intent = new Intent(mContext, HomeActivity.class);
                    // Copies this activity's incoming extras onto the HomeActivity intent.
                    intent.putExtras(getIntent());
                    startActivity(intent);
                    finish();
                }


            }
        }else if("thirdLogin".equals(apiName)){
            // 登录成功
            if (object instanceof ThirdLoginResponse){
                ThirdLoginResponse response = (ThirdLoginResponse)object;
                // A getVerifyPhone value of 0 sends the user to bind a phone first and waits for
                // the result under REQUESTCODE_9999. Any other value goes to HomeActivity, as a
                // phone login does.
                if (response.getVerifyPhone()==0){
                    Intent intent = new Intent(mContext, LoginVerifyPhoneActivity.class);
                    intent.putExtras(getIntent());
                    startActivityForResult(intent,REQUESTCODE_9999);
                }else{
                    if (isCheckCurrentUser()){
                        Intent intent = new Intent(mContext, HomeActivity.class);
                        intent.putExtras(getIntent());
                        startActivity(intent);
                        finish();
                    }
                }


            }
        }
        // The dialog is closed for every API name, including unmatched ones and unexpected
        // response types.
        dismissLoadingDialog();
    }

    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
        // Shows the server message whichever call failed; the countdown state is left as it is.
        Tools.showToast(strMsg);
        dismissLoadingDialog();
    }


}
