/*
 * Grid adapter over image paths, each cell a thumbnail plus a select mark. Tapping the image opens
 * ImageSelectorPreviewActivity with the whole list and the tapped position. Tapping the mark
 * toggles the path in mSelectedImage, capped by ImageSelectorActivity.SELECTED_MAX_IMAGE_NUM, then
 * passes the list to the listener. Cells are recycled, so convert resets the mark and filter
 * first, then reapplies them for already-selected paths.
 */
package com.norroza.imageloader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.BasePreferences;
import com.app.R;
import com.norroza.utils.CommonAdapter;
import com.norroza.utils.ViewHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ImageSelectorAdapter extends CommonAdapter<String> {
	
	/**
	 * 保存已经选择的图片
	 */
	private List<String> mSelectedImage = new LinkedList<String>();
	/**
	 * 选择的listener
	 */
	private ISelectedImage mSelectedImageListener;
	
	/**
	 * A quarter of the stored screen width; for example, 1080 gives 270. When the stored width is
	 * 0, convert measures the view instead.
	 */
	private int imageWidht = 0;
	public interface ISelectedImage{
		public void onSelectedImages(List<String> selectedImages);
	}
	
	public ImageSelectorAdapter(Context context, List<String> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		imageWidht = BasePreferences.getInstance().getScreenWidth()
				/ 4;
	}

	@Override
	public void convert(final ViewHolder helper, final String imagePath) {
		// Resets state a recycled cell may carry from another path.
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		helper.setImageBitmap(R.id.id_item_image, null);

		helper.setImageByUrl(R.id.id_item_image, imagePath);

		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);

		// With no stored width, the square size is taken after layout from the view's measured
		// width.
		if (imageWidht == 0) {
			mImageView.post(new Runnable() {

				@Override
				public void run() {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView
							.getLayoutParams();
					params.width = mImageView.getWidth();
					params.height = mImageView.getWidth();
				}
			});
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView
					.getLayoutParams();
			params.width = imageWidht;
			params.height = imageWidht;
		}

		// Cleared here and reapplied at the end only for selected paths.
		mImageView.setColorFilter(null);
		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener() {
			// 点击图片打开预览
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ImageSelectorPreviewActivity.class);
				// The activity builds this adapter with the application context, and starting an
				// activity from a non-Activity context needs NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("imagePosition", helper.getPosition());
				// When the data list is not an ArrayList, the cast throws and the catch copies it.
				// A null list sends no "listImage" extra.
				try {
					intent.putExtra("listImage",(ArrayList<String>) getData());
				} catch (Exception e1) {
					ArrayList<String> list = new ArrayList<String>();
					List<String> listData = getData();
					if (listData != null) {
						list.addAll(listData);
						intent.putExtra("listImage", list);
					}
				}
				
				mContext.startActivity(intent);
			}
		});

		mSelect.setOnClickListener(new View.OnClickListener() {
			// 选择，则将图片变暗，反之则反之
			@Override
			public void onClick(View v) {
				if (mSelectedImage.contains(imagePath)) {
					mSelectedImage.remove(imagePath);
					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
				} else {
					// For example, with a cap of 3 and 3 already chosen, a fourth tap only shows
					// the toast and leaves the list unchanged.
					if(mSelectedImage.size() < ImageSelectorActivity.SELECTED_MAX_IMAGE_NUM) {
						mSelectedImage.add(imagePath);
						mSelect.setImageResource(R.drawable.pictures_selected);
						mImageView.setColorFilter(Color
								.parseColor("#77000000"));
					}else{
						Toast.makeText(mContext, "最多可以选择"+ImageSelectorActivity.SELECTED_MAX_IMAGE_NUM+"张图片", Toast.LENGTH_LONG).show();
					}
				}
				
				// Called after every tap on the mark, including a capped tap that changed nothing.
				if (mSelectedImageListener != null) {
					mSelectedImageListener.onSelectedImages(mSelectedImage);
				}
			}
		});

		if (mSelectedImage.contains(imagePath)) {
			// 已经选择过该图片
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

	}

	public void setSelectedImageListener(ISelectedImage selectedImageListener) {
		this.mSelectedImageListener = selectedImageListener;
	}

	 
	
	
}
