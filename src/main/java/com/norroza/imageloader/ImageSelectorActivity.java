/*
 * Lets the user pick up to a caller-given number of local JPEG or PNG images and returns their
 * paths. onCreate stores the limit in a static field, builds the views and starts a background
 * scan. The scan groups MediaStore paths into mGruopMap and fills mImageFloders, then messages
 * mHandler on the main thread. The handler shows the first folder in a new ImageSelectorAdapter
 * and builds the folder popup. The adapter reports each selection change through onSelectedImages,
 * and the OK button returns the chosen paths as "listImage" with RESULT_OK.
 */
package com.norroza.imageloader;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.R;
import com.app.ui.BaseActivity;
import com.app.ui.fragment.ActionBarFragment;
import com.app.util.LogUtils;
import com.app.util.Tools;
import com.norroza.bean.ImageFloder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageSelectorActivity extends BaseActivity implements ListImageDirPopupWindow.OnImageDirSelected, ImageSelectorAdapter.ISelectedImage{
	/**
	 * 10 * 1024 = 10240 bytes. The scan skips any row whose MediaStore SIZE is below this.
	 */
	private static final int IMAGE_MIN_SIZE = 10*1024; //最小显示的图片的大小
	/**
	 * Static so ImageSelectorAdapter can read it to cap selections. Every onCreate overwrites it,
	 * with 1 when the "selectMaxNum" extra is absent.
	 */
	public static int SELECTED_MAX_IMAGE_NUM = 1;
	/**
	 * 顶部的actionBar
	 */
	private ActionBarFragment actionBarFragment;
	
	/**
	 * 加载图片的进度条
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * 存储文件夹里的图片数量
	 */
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

	/**
	 * 内容显示的GridView
	 */
	private GridView mGirdView;
	/**
	 * Replaced by a fresh adapter on every folder switch, so the adapter's selection list starts
	 * empty each time.
	 */
	private ImageSelectorAdapter mAdapter;

	/**
	 * 已选择的图片
	 */
	private List<String> mSelectedImages;
	
	/**
	 * 选中图片总数
	 */
	private TextView mSelectCount;

	/**
	 * 以文件夹名为key，图片集合为value的图片数据
	 */
	private LinkedHashMap<String, List<String>> mGruopMap = new LinkedHashMap<String, List<String>>();
	
	/**
	 * 所有图片文件夹的名称
	 */
	private String mTotalDirName = "所有图片";

	/**
	 * 底部布局
	 */
	private RelativeLayout mBottomLy;

	/**
	 * 文件夹选择的TextView
	 */
	private TextView mChooseDir;

	/**
	 * 图片张数的TextView
	 */
	private TextView mImageCount;

	/**
	 * 屏幕高度
	 */
	private int mScreenHeight;

	/**
	 * 文件夹选择的窗体
	 */
	private ListImageDirPopupWindow mListImageDirPopupWindow;
	
	/**
	 * initView must run before initEvent, which uses mBottomLy. The views must also exist before
	 * the scan's handler message binds data to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_selector_layout);
        
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Kept only to size the folder popup at 70% of the screen.
		mScreenHeight = outMetrics.heightPixels;
		
		SELECTED_MAX_IMAGE_NUM = getIntent().getIntExtra("selectMaxNum",1);
		
		initView();
		initActionBar();
		getImages();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 扫描线程可能还在写这两个集合
		synchronized (mGruopMap) {
			// Holding the same lock the scan thread uses means the collections are not cleared
			// mid-write. The nulled mImageFloders then tells mHandler the page is gone.
			mImageFloders.clear();
			mImageFloders = null;
			mGruopMap.clear();
			mGruopMap = null;
		}
		if(mAdapter != null){
			mAdapter.clearData();
			mAdapter = null;
		}
		if(mSelectedImages != null){
			mSelectedImages.clear();
		}
	}
	
	private void initActionBar() {
		actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.image_selector_action_bar_fragment);
		actionBarFragment.setLeftBtnImage(R.drawable.btn_cancel, new ActionBarFragment.IActionBarLeftOnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * 加载所有的图片
	 */
	private void loadAllImage(){
		// Covers three cases: a null cursor, every image filtered out, or the page already
		// destroyed.
		if(mImageFloders == null || mImageFloders.size() == 0){
			Toast.makeText(getApplicationContext(), "擦，一张图片没扫描到", Toast.LENGTH_SHORT).show();
			return;
		}
		// The all-images bucket is always first. It is inserted on the first accepted row, and
		// LinkedHashMap keeps insertion order, so entry 0 of the folder list is that bucket.
		selected(mImageFloders.get(0));
	}
	
	/**
	 * 初始化展示文件夹的popupWindw
	 */
	private void initListDirPopupWindw() {
		// The popup is full width and 70% of the screen tall; for example, 1920 px gives
		// (int)(1920 * 0.7) = 1344.
		mListImageDirPopupWindow = new ListImageDirPopupWindow(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
				mImageFloders, LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.list_dir, null));

		mListImageDirPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// 恢复背景亮度
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1.0f;
						getWindow().setAttributes(lp);
					}
				});
		mListImageDirPopupWindow.setOnImageDirSelected(this);
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there. It reacts to
	 * any message; the 0x110 code is not checked.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// 扫描完成前页面已销毁
			if (mImageFloders == null) {
				return;
			}
			// Only reached after getImages created the dialog. When storage is unmounted, no
			// thread starts and no message is sent.
			mProgressDialog.dismiss();
			// 为View绑定数据
			loadAllImage();
			initListDirPopupWindw();
		}
	};

	/**
	 * 获取本地图片
	 */
	private void getImages() {
		// Without mounted storage the grid stays empty and no dialog is shown.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}

		// 显示进度条
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

		// 扫描线程只用这里取到的集合，onDestroy置空字段也不影响它
		final LinkedHashMap<String, List<String>> groupMap = mGruopMap;
		final List<ImageFloder> imageFloders = mImageFloders;
		new Thread(new Runnable() {

			@Override
			public void run() {

				Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = ImageSelectorActivity.this
						.getContentResolver();

				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?",
						new String[] { "image/jpg","image/jpeg", "image/png",}, Media.DATE_MODIFIED + " desc");

				// The message is still sent so the dialog is dismissed; the handler then finds an
				// empty list and shows a toast.
				if(mCursor == null){
					mHandler.sendEmptyMessage(0x110);
					return;
				}
				
				// Rows arrive newest first (DATE_MODIFIED desc), so every bucket list is newest
				// first too.
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(Media.DATA));

					// 获取该图片的父路径名
					File parentFile = new File(path).getParentFile();
					// A path with no parent directory is skipped.
					if (parentFile == null) {
						continue;
					}
					String dirPath =  parentFile.getAbsolutePath();
					
					long imageSize = mCursor.getLong(mCursor.getColumnIndex(Media.SIZE));
					
					//不显示小于10k的文件
					if(imageSize < IMAGE_MIN_SIZE){
						continue;
					}
					
					// Same lock as onDestroy. Each accepted path is added both to the all-images
					// bucket and to its folder's bucket.
					synchronized (groupMap) {
						if (!groupMap.containsKey(mTotalDirName)) {
							List<String> chileList = new ArrayList<String>();
							chileList.add(path);
							groupMap.put(mTotalDirName, chileList);
						} else {
							groupMap.get(mTotalDirName).add(path);
						}

						if(LogUtils.DEBUG){
							LogUtils.v("dirPath = " + dirPath +", size = "+ imageSize);
						}
					
						// The bucket key is the last path segment; for example,
						// "/storage/emulated/0/DCIM/Camera" gives "Camera". Folders with the same
						// last name in different places share one bucket.
						int lastIndexOf = dirPath.lastIndexOf("/");
						String dirName = dirPath.substring(lastIndexOf + 1);
					
						if (!groupMap.containsKey(dirName)) {
							List<String> chileList = new ArrayList<String>();
							chileList.add(path);
							groupMap.put(dirName, chileList);
							// The new list already holds the path, so the add below is skipped.
							continue;
						}
						groupMap.get(dirName).add(path);
					}
				}

				mCursor.close();

				// 按分组生成文件夹列表
				synchronized (groupMap) {
					// Every list was created holding one path, so value.get(0) always has an
					// element. The count includes the all-images bucket.
					Iterator<Map.Entry<String, List<String>>> it = groupMap.entrySet().iterator();
					while(it.hasNext()){
						Map.Entry<String, List<String>> entry = it.next();
						ImageFloder mImageBean = new ImageFloder();
						String key = entry.getKey();
						List<String> value = entry.getValue();

						if(LogUtils.DEBUG){
							LogUtils.v("key = " + key + ", count = "+ value.size());
						}
					
						mImageBean.setDir(key);
						mImageBean.setCount(value.size());
						mImageBean.setFirstImagePath(value.get(0));
						// imageFloders is the same list object as mImageFloders, so the handler
						// sees these entries.
						imageFloders.add(mImageBean);
					}
				}

				mHandler.sendEmptyMessage(0x110);
			}
		}).start();

	}
 
	/**
	 * 初始化view
	 */
	private void initView() {
		mGirdView = (GridView) findViewById(R.id.id_gridView);
		mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mImageCount = (TextView) findViewById(R.id.id_total_count);
		mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
		mSelectCount = (TextView) findViewById(R.id.select_count);
		
		// Copies the selection into a new ArrayList so the result is a snapshot, not the adapter's
		// live list.
		TextView btnOk = (TextView) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSelectedImages != null && mSelectedImages.size() > 0){
					Intent intent=new Intent();    
					ArrayList<String> tempList = new ArrayList<String>();
					tempList.addAll(mSelectedImages);
					intent.putExtra("listImage", tempList);
					setResult(RESULT_OK, intent);    
					ImageSelectorActivity.this.finish();
				}else {
					Tools.showToast("请选择图片");
				}
				
			}
		});
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {

		/**
		 * 底部布局拦截点击事件
		 */
		mBottomLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

	@Override
	public void selected(ImageFloder floder) {

		// The folder name is the key looked up in mGruopMap.
		String dir = floder.getName();
		if(TextUtils.isEmpty(dir)){
			return;
		}
		
		List<String> imgs = mGruopMap.get(dir);
		if(mAdapter != null){
			mAdapter = null;
		}
		
		mAdapter = new ImageSelectorAdapter(getApplicationContext(), imgs,
				R.layout.grid_item);
		mGirdView.setAdapter(mAdapter);
		mAdapter.setSelectedImageListener(this);
		mImageCount.setText(floder.getCount()+"张");
		mChooseDir.setText(floder.getName());
		// Null on the first call from loadAllImage, because mHandler builds the popup only after
		// loadAllImage.
		if (mListImageDirPopupWindow != null)
		{
			mListImageDirPopupWindow.dismiss();
		}

	}

	/**
	 * Keeps a reference to the adapter's own list, not a copy. A null list leaves the badge
	 * unchanged.
	 */
	@Override
	public void onSelectedImages(List<String> selectedImages) {
		
		mSelectedImages = selectedImages;
		
		if(selectedImages != null ){
			int count = selectedImages.size();
			if(count > 0){
				mSelectCount.setText(""+count);
				mSelectCount.setVisibility(View.VISIBLE);
			}else{
				mSelectCount.setVisibility(View.GONE);
			}
		}
		
	}
	
	 
}
