/*
 * Popup listing image folders, each row showing the folder's name, first image and picture count.
 * Tapping a row hands that folder to the listener set through setOnImageDirSelected. The window is
 * focusable, and its transparent background with outside touch enabled lets a touch outside close
 * it.
 */
package com.norroza.imageloader;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.app.R;
import com.norroza.bean.ImageFloder;
import com.norroza.utils.CommonAdapter;
import com.norroza.utils.ViewHolder;

import java.util.List;

/**
 * 图片文件夹选择窗口，点击一行回调OnImageDirSelected
 */
public class ListImageDirPopupWindow extends PopupWindow {
	private OnImageDirSelected mImageDirSelected;

	public ListImageDirPopupWindow(int width, int height, final List<ImageFloder> datas, View contentView) {
		super(contentView, width, height, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		ListView listView = (ListView) contentView.findViewById(R.id.id_list_dir);
		listView.setAdapter(new CommonAdapter<ImageFloder>(contentView.getContext(), datas, R.layout.list_dir_item) {
			@Override
			public void convert(ViewHolder helper, ImageFloder item) {
				helper.setText(R.id.id_dir_item_name, item.getName());
				// Clears any bitmap that a reused row still holds from another folder before this
				// folder's image is set.
				helper.setImageBitmap(R.id.id_dir_item_image, null);
				helper.setImageByUrl(R.id.id_dir_item_image, item.getFirstImagePath());
				helper.setText(R.id.id_dir_item_count, item.getCount() + "张");
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mImageDirSelected != null) {
					// The list has no header rows, so position indexes datas directly; the
					// listener is read at tap time, so it can be set after construction.
					mImageDirSelected.selected(datas.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected imageDirSelected) {
		mImageDirSelected = imageDirSelected;
	}

	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}
}
