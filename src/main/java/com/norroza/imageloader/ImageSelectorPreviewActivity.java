/*
 * Full-screen pager over image file paths from the "listImage" extra, opened at "imagePosition".
 * The title shows the 1-based page and the total, and updates on page change. A touch that ends
 * within 8 px of where it started closes the screen. Each page decodes its bitmap from file at the
 * stored screen size.
 */
package com.norroza.imageloader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.BasePreferences;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.ui.BaseActivity;
import com.app.util.image.ImageUtil;
import com.app.util.string.StringUtils;
import com.app.widget.GalleryViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectorPreviewActivity extends BaseActivity {
	private TextView title;
	private GalleryViewPager mPager;
	private PicPageAdapter adapter;
	private String currentImage;
	private int defaultWidth,defaultHeight;
	private int currentImagePosition = 0;
	private List<String> listImage = new ArrayList<String>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_prview_layout);
		onRestoreInstanceState(savedInstanceState);
		
		title = (TextView) findViewById(R.id.title_name);
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		@SuppressWarnings("unchecked")
		List<String> images = (List<String>) getIntent().getSerializableExtra("listImage");
		// With no extra, the list stays empty and the pager shows no pages.
		if (images!=null) {
			listImage.addAll(images);
		}
		currentImagePosition = getIntent().getIntExtra("imagePosition", 0);
		mPager = (GalleryViewPager) findViewById(R.id.pager);
		adapter = new PicPageAdapter();
		mPager.setAdapter(adapter);
		// The page is set before the listener is attached, so the first title is written by hand
		// below.
		mPager.setCurrentItem(currentImagePosition);
		mPager.setOnPageChangeListener(new PicPageChangeListener());
		mPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				int x = (int) event.getX();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// 获取手指初碰到屏幕时的横坐标
					downX = x;
					break;
				case MotionEvent.ACTION_UP:
					// 获取手指放开屏幕时的横坐标
					int distance = x - downX;
					if (Math.abs(distance) < 8) {
						// 移动距离很小，视为点击，关闭预览
						finish();
						break;
					}else{
						downX = x;
						break;
					}
				}
				return false;
			}
		});

		if (listImage!=null) {
			// An out-of-range position leaves the title blank. Addition runs left to right:
			// position 2 of 5 gives 1 + 2 = 3, then "3/5".
			if (listImage.size()>currentImagePosition) {
				currentImage = listImage.get(currentImagePosition);
				title.setText(1 + currentImagePosition + "/"+ adapter.getCount());
			}
	
		}
	}
 
	@Override
	public void onBackPressed() {
		super.onBackPressed();
 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		RequestApiData.getInstance().cancelAllTask();
		setContentView(R.layout.view_null);
		if (mPager != null) {
			mPager.removeAllViews();
			mPager = null;
		}
		// Drops the references held by the activity.
		adapter = null;
		title = null;
	}

	private int downX = 0;

	private class PicPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			// Same 1-based arithmetic as onCreate; position 0 of 4 shows "1/4".
			title.setText(1 + position + "/" + adapter.getCount());
			currentImage = adapter.getItem(position);
		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}

 
	public class PicPageAdapter extends PagerAdapter {
		

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}

		@Override
		public int getCount() {
			return listImage != null ? listImage.size() : 0;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page.
			return POSITION_NONE;
		}

		public String getItem(int position) {
			// Returns null for an out-of-range position, and instantiateItem then leaves that page
			// empty.
			return listImage != null && position < listImage.size()?listImage.get(position):null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			
			View view = View.inflate(mContext, R.layout.image_prview_item, null);
	        ImageView imageView= (ImageView) view.findViewById(R.id.image_view);
			final String image = getItem(position);
			if (imageView!=null&&!StringUtils.isEmpty(image)) {
				int screenWidth = BasePreferences.getInstance().getScreenWidth();
				float leftRightPadding = getResources().getDimension(R.dimen.image_preview_left_right_padding)*2;
				// The padded width serves only as a check. When it is positive, the defaults
				// become the full stored screen size; otherwise they keep their earlier values,
				// initially 0.
				int width = (int) (screenWidth-leftRightPadding);
				if (width>0) {
					ImageSelectorPreviewActivity.this.defaultWidth = screenWidth;
					ImageSelectorPreviewActivity.this.defaultHeight = BasePreferences.getInstance().getScreenHeight();
				}
				imageView.setMinimumHeight(defaultHeight);
				imageView.setMinimumWidth(defaultWidth);
				String url = image;
				imageView.setTag(url);
				
				if(!StringUtils.isEmpty(url)){
					try {
						// If decoding throws, the outer catch skips the hide below and the
						// progress view stays visible.
						Bitmap b  = ImageUtil.getBitmapFromFile(url, defaultWidth, defaultHeight);
						imageView.setImageBitmap(b);
						try {
							// Expects the image's parent to be a FrameLayout. Any failure here is
							// caught and only printed.
							FrameLayout viewParent = (FrameLayout) imageView.getParent();
							viewParent.findViewById(R.id.image_progress).setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
			
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the inflated views themselves, so identity matches by equals.
			return view.equals(object);
		}
	}
}
