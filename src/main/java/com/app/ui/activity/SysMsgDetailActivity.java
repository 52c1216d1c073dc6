/*
 * Displays one system message passed in the launching intent under the "sysMsg" extra: its title,
 * text, a formatted time and an optional logo image. A missing extra leaves the layout as
 * inflated. bindImg loads the logo at the view's layout size and hides the view when the message
 * has no image url.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.BaseApplication;
import com.app.R;
import com.app.model.SysMsg;
import com.app.ui.BaseActivity;
import com.app.util.date.DateUtils;
import com.app.util.image.VolleyUtil;
import com.app.util.string.StringUtils;

public class SysMsgDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.sys_msg_detail_layout);
    	
    	SysMsg sysMsg = (SysMsg)getIntent().getSerializableExtra("sysMsg");
    	if(sysMsg != null)
    	{
    		TextView sysMsgTitle = (TextView)findViewById(R.id.sys_msg_title);
    		sysMsgTitle.setText(sysMsg.getTitle());
    		
    		TextView sysMsgText = (TextView)findViewById(R.id.sys_msg_text);
    		sysMsgText.setText(sysMsg.getText());
    		
    		long date = sysMsg.getTime();
    		// A time of 0 or less is treated as unset, so the time view keeps its layout default.
    		if(date > 0)
    		{
    			final String formateDate = DateUtils.getTimeDisplay(date);
    			TextView sysMsgTime = (TextView)findViewById(R.id.sys_msg_time);
    			sysMsgTime.setText(formateDate);
    		}
    		
    		ImageView sysMsgLogo = (ImageView)findViewById(R.id.sys_msg_logo);
    		bindImg(sysMsgLogo, sysMsg.getImgUrl());
    	}
    }
    
    private void bindImg(ImageView imgView, String url)
	{
		// The tag is set before the empty check, so the view carries the current url even when it
		// is empty. An empty url makes the view GONE, so no blank space is left.
		imgView.setTag(url);

		if (!StringUtils.isEmpty(url))
		{
			int width = imgView.getLayoutParams().width;
			int height = imgView.getLayoutParams().height;

			BaseApplication.getInstance().getImageLoader().get(url, VolleyUtil.getImageListener(imgView), width, height);
			
			imgView.setVisibility(View.VISIBLE);
		}
		else
		{
			imgView.setVisibility(View.GONE);
		}
	}
}
