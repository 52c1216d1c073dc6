/*
 * Caches the views of one inflated list item for adapter code. get either inflates a new item and
 * tags its root with a new holder, or reuses the holder found on a recycled view; getView then
 * looks up each id only once. The setters return the holder for chaining.
 */
package com.norroza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.util.image.ImageUtil;

/**
 * CommonAdapter的列表项ViewHolder
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		mPosition = position;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// The recycled view's tag must be a holder from this class; layoutId is ignored here, so a
		// recycled view keeps its original layout.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// An id missing from the layout is stored as null, so the next call searches again.
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bm);
		return this;
	}

	/**
	 * 在后台线程解码本地图片的缩略图后显示；View被复用给别的图片时丢弃结果
	 */
	public ViewHolder setImageByUrl(int viewId, final String path) {
		final ImageView view = getView(viewId);
		// The path becomes the view's tag, and a later call for another path overwrites it; this
		// is how results for a reused view are recognised as stale.
		view.setTag(path);
		// Both sides use a quarter of the screen width in pixels, for example 270 on a screen 1080
		// pixels wide.
		final int size = view.getResources().getDisplayMetrics().widthPixels / 4;
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// Skips decoding if the view was given another path before the task started.
				if (!path.equals(view.getTag())) {
					return null;
				}
				try {
					return ImageUtil.getBitmapFromFile(path, size, size);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Checked again on the main thread, because the view may have been reused while
				// decoding ran.
				if (bitmap != null && path.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		}.execute();
		return this;
	}

	public int getPosition() {
		return mPosition;
	}

}
