/*
 * Shows a message screen with two radio tabs, each of which swaps a fresh fragment into the
 * tabcontent container. The launching intent picks the first tab: the presence of the "sysMsg"
 * extra selects SysMsgFragment, otherwise ImgLeaveFragment opens. The action bar's back button
 * just finishes the activity.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.app.R;
import com.app.ui.BaseActivity;
import com.app.ui.fragment.ActionBarFragment;
import com.app.ui.fragment.ImgLeaveFragment;
import com.app.ui.fragment.SysMsgFragment;

public class MessageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_layout);
        // title bar
        ActionBarFragment actionBarFragment = (ActionBarFragment)getSupportFragmentManager().findFragmentById(R.id.message_bar_fragment);
        actionBarFragment.setLeftBtn(R.drawable.btn_back, "返回", new ActionBarFragment.IActionBarLeftOnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        init();
    }

    private void init(){
        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.tabs_rg);

        RadioButton tabImgLeave = (RadioButton)findViewById(R.id.tab_img_leave);
        RadioButton tabSysMsg = (RadioButton)findViewById(R.id.tab_sys_msg);
        // The listener must be set before setChecked below, since checking a button is what loads
        // the first fragment.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group,  int checkedId) {

                if(checkedId== R.id.tab_img_leave){
                    showTab(ImgLeaveFragment.class);


                }else  if(checkedId== R.id.tab_sys_msg){
                    showTab(SysMsgFragment.class);


                }
            }
        });
        // Only whether the extra exists matters, not its value.
        if(this.getIntent().hasExtra("sysMsg")){
            tabSysMsg.setChecked(true);
        }else {
            tabImgLeave.setChecked(true);
        }

    }

    /**
     *
     * 描述：切换到指定标签页的 Fragment
     *
     */
    private void showTab(Class clz) {
        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        try {
            // A new instance is built on every switch, so a tab's fragment state is not kept when
            // the user switches back.
            fragment = (Fragment) Class.forName(clz.getName()).newInstance();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }

        // replace removes whatever fragment the container held before adding the new one.
        trans.replace(R.id.tabcontent, fragment);

        try {
            // Allows the switch even after state has been saved; the cost is that the change may
            // be lost if the activity is restored.
            trans.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
