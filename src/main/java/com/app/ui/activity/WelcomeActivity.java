/*
 * Splash screen that runs start-up work once and then routes the user on. onCreate resets the
 * crash flag, creates the home-screen shortcut on first launch, shows the background and a looping
 * frame animation, prepares the file cache and sends a device registration request with this
 * activity as its callback. The request's outcome drives navigation: a matching success stores the
 * response in the application object, and any failure goes straight on. Either way
 * startLoginGuideActivity opens login or home and finishes this screen. onDestroy cancels the
 * request, stops the animation and releases the views.
 */
package com.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import com.app.BaseApplication;
import com.app.BasePreferences;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.request.RegisterDeviceRequest;
import com.app.model.response.RegisterDeviceResponse;
import com.app.ui.BaseActivity;
import com.app.util.LogUtils;
import com.app.util.Tools;
import com.app.util.file.FileUtils;
import com.app.util.net.ResponeCallBack;
import com.app.widget.CannotRecycledImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎页
 * 
 */
public class WelcomeActivity extends BaseActivity implements ResponeCallBack {

    /**
     * Root container, kept so onDestroy can hand it to destroyViewGroupAndGC after the content
     * view has been swapped out.
     */
    private FrameLayout welcomeLayout;
    /**
     * Set in onCreate before anything else can reach it, so onDestroy can call isRunning on it
     * without a null check.
     */
    private AnimationDrawable welcomeLoadingAnim;

    /**
     * onDestroy removes mRunnable from mHandler only when both are non-null, then drops both
     * references.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);

        // 设置是否debug模式（测试时使用）
        MobclickAgent.setDebugMode(LogUtils.DEBUG);

        // 禁用自动统计页面方式
        MobclickAgent.openActivityDurationTrack(false);
        // 更新配置
        MobclickAgent.updateOnlineConfig(mContext);

        // 程序启动之后就立即意味着应用程序并没有发生崩溃，所以这里是赋值false
        BasePreferences pref = BasePreferences.getInstance();
        pref.setAppCrash(false);

        // 是否创建桌面快捷方式
        if (!pref.isShortcutCreated()) {
            // The flag is written right after the shortcut is added, so later launches skip this
            // block.
            Tools.addShortCut(this);
            pref.setShortcutCreated(true);
        }

        welcomeLayout = (FrameLayout) findViewById(R.id.welcome_layout);

        // 设置欢迎图
        CannotRecycledImageView welcomeBg = (CannotRecycledImageView) findViewById(R.id.welcome_bg);
        welcomeBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome_bg));

        // 设置欢迎动画
        CannotRecycledImageView welcomeLoading = (CannotRecycledImageView) findViewById(R.id.welcome_loading);
        // The resource must be an animation-list; any other drawable type makes this cast throw
        // ClassCastException.
        welcomeLoadingAnim = (AnimationDrawable) getResources().getDrawable(R.anim.welcome_loading_anim_list);
        welcomeLoading.setBackgroundDrawable(welcomeLoadingAnim);

        // Starting is posted to the view's queue so it runs after onCreate returns and the view is
        // attached; calling start directly here can leave the animation stuck on its first frame.
        welcomeLoading.post(new Runnable() {
            @Override
            public void run() {
                welcomeLoadingAnim.start();
            }
        });

        // 初始化文件缓存目录
        FileUtils.initCacheFile(mContext);

        // 注册设备
        RequestApiData.getInstance()
                .registerDevice(new RegisterDeviceRequest(), this);
    }

    /**
     * 引导用户到首页、登录界面、
     */
    private void startLoginGuideActivity() {

        // Login is the default: home opens only when isCheckCurrentUser reports a remembered user.
        if (!isCheckCurrentUser()) {// 没有默认登录用户，则需登录
            Intent intent = new Intent(mContext, LoginActivity.class);
            // Copies the extras of the intent that launched the splash, so data passed at launch
            // reaches whichever screen comes next.
            intent.putExtras(getIntent());
            startActivity(intent);
        } else {// 已经登录过，直接进主页
            Intent intent = new Intent(mContext, HomeActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }

        // Finishing removes the splash from the back stack, so Back from login or home does not
        // return here.
        finish();
    }

    @Override
    public void onResponeStart(String apiName) {}

    @Override
    public void onLoading(String apiName, long count, long current) {}

    @Override
    public void onSuccess(String apiName, Object resultObj) {
        // Only a "registerDevice" result of the expected type navigates; any other successful
        // response leaves the splash on screen.
        if ("registerDevice".equals(apiName) && resultObj instanceof RegisterDeviceResponse) {
            RegisterDeviceResponse response = (RegisterDeviceResponse) resultObj;
            BasePreferences.getInstance();
            // 保存设备注册结果
            BaseApplication.getInstance()
                    .setRegisterDeviceResponse(response);

            startLoginGuideActivity();
        }
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy and passes this activity, so requests tied to this callback
        // can be cancelled before the activity is gone.
        RequestApiData.getInstance()
                .cancelAllTask(this);

        super.onDestroy();

        // 销毁
        if (mHandler != null) {
            if (mRunnable != null) {
                mHandler.removeCallbacks(mRunnable);
                mRunnable = null;
            }
            mHandler = null;
        }

        // 加载动画销毁
        if (welcomeLoadingAnim.isRunning()) {
            welcomeLoadingAnim.stop();
        }

        // 释放图片内存
        setContentView(R.layout.view_null);
        // Swapping to an empty layout first detaches the welcome views, and the old root is then
        // handed over for release.
        destroyViewGroupAndGC(welcomeLayout);
    }

    /**
     * A failed registration still continues start-up, so a network error cannot leave the user
     * stuck on the splash.
     */
    @Override
    public void onFailure(String apiName, Throwable error, int statusCode, String strMsg) {
        // 请求失败也需要进行下一步
        startLoginGuideActivity();
    }
}
