/*
 * Shows a swipeable pager of the images in the listImage extra, starting at the imagePosition
 * extra, with a title such as 2/5. When an imgMsgId extra is present, a delete button sends a
 * delImage request for the image on screen, and mDelImage holds that image while the request runs.
 * On success the image leaves the list and the remaining list becomes the RESULT_OK data; the
 * screen closes once no image is left. Pages load http URLs through the application's Volley
 * ImageLoader and decode any other path as a local file.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.app.BaseApplication;
import com.app.BasePreferences;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.Image;
import com.app.model.request.DelImageRequest;
import com.app.model.response.DelImageResponse;
import com.app.ui.BaseActivity;
import com.app.util.Tools;
import com.app.util.image.ImageUtil;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;
import com.app.widget.GalleryViewPager;

import java.util.ArrayList;

/**
 * 图片预览：左右翻看本地或网络图片；带图文消息id时可删除当前图片，返回剩下的图片
 */
public class ImagePreviewActivity extends BaseActivity implements ResponeCallBack {

	private TextView mTitle;
	private GalleryViewPager mPager;
	private PicPageAdapter mAdapter;
	/**
	 * Holds its own copy of the incoming list, so deletions here do not change the list object
	 * taken from the intent.
	 */
	private ArrayList<Image> mListImage = new ArrayList<Image>();
	private String mImgMsgId;
	/**
	 * The image whose deletion is in flight; while it is non-null, further delete taps are ignored
	 * until onSuccess or onFailure resets it.
	 */
	private Image mDelImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_prview_layout);

		@SuppressWarnings("unchecked")
		ArrayList<Image> list = (ArrayList<Image>) getIntent().getSerializableExtra("listImage");
		// A missing extra leaves the list empty rather than null.
		if (list != null) {
			mListImage.addAll(list);
		}
		mImgMsgId = getIntent().getStringExtra("imgMsgId");

		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The delete button stays hidden unless an image post id was passed.
		if (!StringUtils.isEmpty(mImgMsgId)) {
			View btnDelete = findViewById(R.id.delete_img);
			btnDelete.setVisibility(View.VISIBLE);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getItem returns null for a position past the end of the list, and then
					// nothing is sent.
					Image image = mAdapter.getItem(mPager.getCurrentItem());
					if (image != null && mDelImage == null) {
						mDelImage = image;
						// The server is given the post id together with the image's full URL.
						RequestApiData.getInstance().delImage(new DelImageRequest(mImgMsgId, image.getImageUrl()),
								DelImageResponse.class, ImagePreviewActivity.this);
					}
				}
			});
		}

		mTitle = (TextView) findViewById(R.id.title_name);
		mPager = (GalleryViewPager) findViewById(R.id.pager);
		mAdapter = new PicPageAdapter();
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTitle();
			}
		});
		// ViewPager clamps a position outside 0..count-1, so any imagePosition shows a valid page;
		// updateTitle is then called directly so the title is set even if no page-change callback
		// fires.
		mPager.setCurrentItem(getIntent().getIntExtra("imagePosition", 0));
		updateTitle();
	}

	@Override
	protected void onDestroy() {
		RequestApiData.getInstance().cancelAllTask(this);
		super.onDestroy();
	}

	private void updateTitle() {
		// The pager position is zero-based, so index 2 of five images reads 3/5.
		mTitle.setText((mPager.getCurrentItem() + 1) + "/" + mAdapter.getCount());
	}

	@Override
	public void onResponeStart(String apiName) {
		showLoadingDialog("正在删除...");
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		dismissLoadingDialog();
		if (object instanceof DelImageResponse && ((DelImageResponse) object).getState() == 1) {
			// Image does not override equals, so remove matches by identity; mDelImage is the same
			// object that was taken from this list.
			mListImage.remove(mDelImage);
			Intent intent = new Intent();
			// The remaining list is set as the result after every successful delete, so the caller
			// receives it even after several deletions.
			intent.putExtra("listImage", mListImage);
			setResult(RESULT_OK, intent);
			// Deleting the last image closes the screen; otherwise the pages are rebuilt and the
			// title recounts.
			if (mListImage.isEmpty()) {
				finish();
			} else {
				mAdapter.notifyDataSetChanged();
				updateTitle();
			}
		} else {
			Tools.showToast("删除失败");
		}
		// Cleared after both success and failure, so the next delete tap is accepted.
		mDelImage = null;
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		dismissLoadingDialog();
		Tools.showToast(strMsg);
		// Reset here too, so a failed delete can be retried.
		mDelImage = null;
	}

	private class PicPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListImage.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
			// so the page of a deleted image does not stay on screen.
			return POSITION_NONE;
		}

		public Image getItem(int position) {
			// Returns null instead of throwing for a position at or past the end.
			return position < mListImage.size() ? mListImage.get(position) : null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(mContext, R.layout.image_prview_item, null);
			final ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
			final View progress = view.findViewById(R.id.image_progress);
			Image image = getItem(position);
			String url = image != null ? image.getImageUrl() : null;
			// The screen size from preferences caps the decoded size of both remote and local
			// images.
			int width = BasePreferences.getInstance().getScreenWidth();
			int height = BasePreferences.getInstance().getScreenHeight();
			// With no URL the page stays blank and only the spinner is hidden.
			if (StringUtils.isEmpty(url)) {
				progress.setVisibility(View.GONE);
			} else if (url.startsWith("http")) {
				// Volley can call onResponse at once with a null bitmap when nothing is cached, so
				// the spinner stays until a real bitmap arrives or an error hides it.
				BaseApplication.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						if (response.getBitmap() != null) {
							imageView.setImageBitmap(response.getBitmap());
							progress.setVisibility(View.GONE);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						progress.setVisibility(View.GONE);
					}
				}, width, height);
			} else {
				// 本地图片
				Bitmap bitmap = ImageUtil.getBitmapFromFile(url, width, height);
				// Any other non-empty string is treated as a file path and decoded here at screen
				// size, before the page is added.
				imageView.setImageBitmap(bitmap);
				progress.setVisibility(View.GONE);
			}
			// The inflated view itself is the key object, which isViewFromObject compares by
			// identity and destroyItem removes.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
