/*
 * Lets the user write text, attach up to eight local images in a grid and pick which teams' homes
 * may view the post, then sends it all in one upload request. Image paths flow through
 * updateGridView into three lists kept in the same order: listImageUrl for the request,
 * localImages (the grid's own backing list, ending with an "add" tile while under eight images)
 * and listImage for the preview screen. Each tap on the team list rebuilds listRange and mFirsTeam
 * from the adapter's checkbox map. The activity is its own network callback, and onSuccess opens
 * the first chosen team's image list.
 */
package com.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.BaseApplication;
import com.app.BasePreferences;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.constants.UmengEvent;
import com.app.model.DialogModel;
import com.app.model.Home;
import com.app.model.Image;
import com.app.model.LocalImage;
import com.app.model.Team;
import com.app.model.request.UploadImgRequest;
import com.app.model.response.UploadImgResponse;
import com.app.ui.BaseActivity;
import com.app.ui.fragment.ActionBarFragment;
import com.app.util.LogUtils;
import com.app.util.Tools;
import com.app.util.image.ImageUtil;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;
import com.app.widget.BaseGridView;
import com.app.widget.InsertPictureDialog;
import com.app.widget.LoadingDialog;
import com.app.widget.NotificationDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadImageActivity extends BaseActivity implements ResponeCallBack{

	/**
	 * Home ids of the checked teams, sent as the upload's viewing range; rebuilt on every
	 * team-list tap and null until the first one.
	 */
	private ArrayList<String> listRange;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_topic_layout);
		UmengEvent.onEvent(UmengEvent.RELEASETOPIC_VIEW);
		int screenW = BasePreferences.getInstance().getScreenWidth();
		float imgLayoutPadding = getResources().getDimension(
				R.dimen.release_topic_img_layout_padding);
		float imgItemPadding = getResources().getDimension(
				R.dimen.release_topic_img_item_padding);

		// Side of a square thumbnail: a quarter of the width left after the outer padding, minus
		// four item paddings; e.g. width 1080 with paddings 20 and 5 gives (1080 - 40) / 4 - 20 =
		// 240 pixels.
		defaultImgW = Math.round((screenW - 2 * imgLayoutPadding) / 4
				- 4 * imgItemPadding);

		mEditText = (EditText) findViewById(R.id.release_topic_content);
		initActionBar();
		initImage();
		
		BaseApplication application = BaseApplication.getInstance();
		mListView = (ListView) findViewById(R.id.release_topic_list_view);
		mAdapter = new MyAdapter(application.getListTeam());
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			/* (non-Javadoc)
			 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Team t = mAdapter.getItem(position);
				if(t != null){
					Home h = t.getHome();
					if(h != null){
						String strHomeId = h.getId();
						// The "-1" row is the synthetic header MyAdapter puts at position 0;
						// tapping it sets every row, itself included, to the opposite of row 0's
						// current state.
						if("-1".equals(strHomeId)){
							boolean b = mAdapter.getIsSelected().get(0);
							if(b){
								for(int i = 0; i < mAdapter.getCount(); i++){
									mAdapter.getIsSelected().put(i, false);
								}
							}else{
								for(int i = 0; i < mAdapter.getCount(); i++){
									mAdapter.getIsSelected().put(i, true);
								}
							}
							mAdapter.notifyDataSetChanged();
						}else{
							// Other rows toggle the checkbox bound to this row's view and store
							// the new state under the row position, so getView restores it when
							// the row is rebound.
							final ViewHolder2 holder = (ViewHolder2) view.getTag();
							holder.cb.toggle();
							mAdapter.getIsSelected().put(position, holder.cb.isChecked());
						}
					}
				}
				
				// Rebuilt from scratch on each tap; if the list is never tapped the request is
				// sent with a null range.
				if (listRange == null) {
					listRange = new ArrayList<String>();
				} else {
					listRange.clear();
				}
				mFirsTeam = null;
				// Starts at 1 to skip the header row; mFirsTeam becomes the first checked team in
				// list order, e.g. rows 2 and 4 checked gives [id of row 2, id of row 4] and row
				// 2's team.
				for(int i = 1; i < mAdapter.getCount(); i++){
					boolean checked2 = mAdapter.getIsSelected().get(i);
					if(checked2){
						Team t2 = mAdapter.getItem(i);
						if(t2 != null){
							Home h = t2.getHome();
							if(h != null){
								if(listRange.size() == 0){
									mFirsTeam = t2;
								}
								listRange.add(h.getId());
							}
						}
					}
				}
				if(LogUtils.DEBUG){
					LogUtils.d("listRange", listRange);
				}
			}
		});
	}

	/**
	 * 初始化actionBar
	 */
	private void initActionBar() {
		ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.release_topic_action_bar_fragment);
		actionBarFragment.setTitleName("编辑内容");
		actionBarFragment.setLeftBtnImage(R.drawable.btn_back,
				new ActionBarFragment.IActionBarLeftOnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		actionBarFragment.setRightBtnName("提交",
				new ActionBarFragment.IActionBarRightBtnOnClickListener() {

					@Override
					public void onClick(View v) {
						Tools.hideSystemSoftInputKeyboard(mEditText);
						// Skips releaseTopic when Tools.isFastDoubleClick(5000) reports a repeated
						// tap, so rapid taps do not send the upload twice.
						if (!Tools.isFastDoubleClick(5000)) {
							releaseTopic();
						}
					}
				});
		actionBarFragment.setRightBtnMarginRight(Tools.dp2px(20));
	}

	/**
	 * 提交内容和图片
	 */
	private void releaseTopic() {
		String content = mEditText.getText().toString();
		// Rejects only when both the text and the image list are empty; either one alone is enough
		// to submit.
		if (StringUtils.isEmpty(content) && listImageUrl.size() == 0) {
			Tools.showToast("请输入内容");
		} else {
			// With images the progress text and bar show 1 of n instead of the loading dialog.
			if (this.listImageUrl != null && listImageUrl.size() > 0) {
				updateImageIndex(1);
			} else {
				showLoadingDialog("正在发布...");
			}
			// Replies come back to onResponeStart, onSuccess and onFailure on this activity.
			UploadImgRequest request = new UploadImgRequest(this.listImageUrl, content, this.listRange);
			RequestApiData.getInstance().uploadImg(this, request,
					UploadImgResponse.class, this);
		}

	}

	/**
	 * Marker stored as the thumbnail URL of the trailing "add image" tile; the grid click and
	 * delete code compare against it to tell that tile from real images.
	 */
	private final String ADD_IMAGE_TAG = "add_img";
	/**
	 * Local file paths sent in the upload request, one per attached image, in grid order.
	 */
	private ArrayList<String> listImageUrl = new ArrayList<String>();
	/**
	 * Backing list of the image grid (the adapter holds this same reference): attached images
	 * followed by the add tile while fewer than eight images are attached.
	 */
	private ArrayList<LocalImage> localImages = new ArrayList<LocalImage>();
	/**
	 * The same images as Image objects, handed to ImagePreviewActivity; capped at eight entries.
	 */
	private ArrayList<Image> listImage = new ArrayList<Image>();
	private ImageGridViewAdapter gridViewAdapter;
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * 初始化图片
	 */
	private void initImage() {
		// Paths passed in the launching intent's "listImage" extra become the initial images.
		ArrayList<String> listImg = getIntent().getStringArrayListExtra(
				"listImage");

		// The add tile goes in first, so every image later inserted at count - 1 lands before it.
		setAddImgToItem();

		BaseGridView gridView = (BaseGridView) findViewById(R.id.release_topic_img_gridview);
		if (gridViewAdapter == null) {
			gridViewAdapter = new ImageGridViewAdapter();
		}
		gridView.setHaveScrollbar(false);
		gridViewAdapter.setData(localImages);
		gridView.setAdapter(gridViewAdapter);
		this.updateGridView(listImg);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击查看图片
				LocalImage image = gridViewAdapter.getItem(position);
				if (image != null) {
					String url = image.getThumbnailUrl();
					if (!ADD_IMAGE_TAG.equals(url)) {
						Intent intent = new Intent(mContext,
								ImagePreviewActivity.class);
						intent.putExtra("imagePosition", position);
						intent.putExtra("imageHidth", defaultImgW);
						intent.putExtra("imageWidth", defaultImgW);
						// Drops a ninth entry before handing the list over, so the preview gets at
						// most eight images.
						if (listImage.size() == 9) {
							listImage.remove(8);
						}
						intent.putExtra("listImage", listImage);
						startActivity(intent);
					} else {
						// 添加图片
						Tools.hideSystemSoftInputKeyboard(mEditText);

						int size = 8;

						if (listImageUrl != null) {
							// Remaining slots out of eight, e.g. 3 attached images leaves 5 for
							// the picker dialog.
							size = 8 - listImageUrl.size();
						}

						// Both callbacks, a single picture or a batch, feed the chosen paths
						// through updateGridView.
						showInsertPictureDialog(
								size,
								new InsertPictureDialog.InsertionPictureOnFinishListener() {

									@Override
									public void onAddImageFinish(
											String imagePath, Bitmap bitmap) {
										ArrayList<String> listImage = new ArrayList<String>();
										listImage.add(imagePath);
										updateGridView(listImage);
									}

									@Override
									public void onAddImageFinish(
											ArrayList<String> list) {
										updateGridView(list);
									}
								});
					}
				}
			}
		});
	}

	/**
	 * 更新gridview
	 * 
	 * @param list
	 */
	private void updateGridView(ArrayList<String> list) {
		// Null or empty paths are skipped; each valid path is appended to all three lists so their
		// indexes stay matched for deletion.
		if (list != null) {
			for (String imagePath : list) {
				if (!StringUtils.isEmpty(imagePath)) {
					listImageUrl.add(imagePath);
					// 更新view
					LocalImage image = new LocalImage();
					image.setBitmap(ImageUtil.getSmallBitmap(imagePath));
					image.setImageUrl(imagePath);
					image.setThumbnailUrl(imagePath);
					// Inserts just before the last grid item, which is the add tile while it is
					// present.
					localImages.add((gridViewAdapter.getCount() - 1), image);
					// Nine items means eight images plus the add tile; removing index 8 drops the
					// tile, so a full grid shows only images. E.g. 7 images + tile, add one: it
					// goes in at 7, the tile moves to 8 and is removed.
					if (localImages.size() == 9) {
						localImages.remove(8);
					}

					Image image2 = new Image();
					image2.setImageUrl(imagePath);
					image2.setThumbnailUrl(imagePath);
					listImage.add(image2);
					// listImage has no tile, so the ninth entry removed here is the image just
					// added.
					if (listImage.size() == 9) {
						listImage.remove(8);
					}
					gridViewAdapter.notifyDataSetChanged();
				} else {
					if (LogUtils.DEBUG) {
						Tools.showToast("加载图片失败" + "imagePath：" + imagePath
								+ ", bitmap： " + imagePath);
					}
				}

			}
		}
	}

	/** 图片网格项的视图 */
	private static class ViewHolder {
		private ImageView imageView;
		private ImageView btnDelImg;
	}

	private EditText mEditText;

	/**
	 * Thumbnail side in pixels from onCreate; used for grid cells and passed to the preview
	 * screen.
	 */
	private int defaultImgW = 0;

	/**
	 * 在图片集合末尾加入“添加图片”项
	 */
	private void setAddImgToItem() {
		LocalImage image = new LocalImage();
		Bitmap bitmap = ImageUtil.readDrawableBitmap(getApplicationContext(),
				R.drawable.release_topic_add_img_icon);
		image.setBitmap(bitmap);
		image.setThumbnailUrl(ADD_IMAGE_TAG);
		localImages.add(image);
	}

	@Override
	public void onResponeStart(final String apiName) {
		LoadingDialog loadingDialog = getLoadingDialog();
		if (loadingDialog != null) {
			// Pressing back on the loading dialog cancels the pending request for this apiName via
			// removeAsyncTask; the null check covers uploads started without showLoadingDialog.
			loadingDialog
					.setOnBackCancelListener(new LoadingDialog.IOnBackCancelListener() {

						@Override
						public void onBackCancel(DialogInterface dialog) {
							RequestApiData.getInstance().removeAsyncTask(
									UploadImageActivity.this, apiName);
						}
					});
		}

	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}
	private Team mFirsTeam;
	@Override
	public void onSuccess(String apiName, Object object) {
		if ("uploadImg".equals(apiName) && object instanceof UploadImgResponse) {
			UploadImgResponse response = (UploadImgResponse) object;
			// State 1 means success: opens the image list of the first checked team and closes
			// this screen; mFirsTeam is null when no team was checked.
			if (response.getState() == 1) {
				Intent intent = new Intent(mContext, HomeImgListActivity.class);
				intent.putExtra("team", mFirsTeam);
				startActivity(intent);
				Tools.showToast("上传成功");
				finish();
			} else {
				// On any other state the screen stays open so the user can try again.
				Tools.showToast("上传失败");
				dismissLoadingDialog();
			}
		}

	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo,
			String strMsg) {
		Tools.showToast(strMsg);
		dismissLoadingDialog();
	}

	@Override
	public void onBackPressed() {
		// Back never closes directly; it asks for confirmation first.
		showExitDialog();
	}

	/**
	 * 显示返回确认框
	 */
	private void showExitDialog() {
		DialogModel notif = new DialogModel();
		notif.setNotifTitle("象册");
		notif.setNotifMessage("您确认退出此次编辑吗？");
		ArrayList<String> listButtonText = new ArrayList<String>();
		listButtonText.add("取消");
		listButtonText.add("确定");
		notif.setListButtonText(listButtonText);
		showNotificationDialog(notif, new NotificationDialog.IOnClikDialogButtonListener() {

			@Override
			public void onCancel(NotificationDialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void OnClick(NotificationDialog dialog, DialogModel notif,
					View v, int buttonPosition) {
				// Position 1 is the second button, the confirm label; the first only dismisses.
				if (buttonPosition == 1) {
					finish();
				}
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Swaps to an empty layout, recycles every grid bitmap (the add tile's included) and nulls
		// the lists, so nothing may use listImageUrl, localImages or listImage after this runs.
		setContentView(R.layout.view_null);
		if (listImageUrl != null) {
			listImageUrl.clear();
			listImageUrl = null;
		}
		if (localImages != null) {
			for (LocalImage image : localImages) {
				Bitmap bitmap = image.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					try {
						bitmap.recycle();
					} catch (Exception e) {

					}
				}
			}
			localImages.clear();
			localImages = null;
		}
		if (gridViewAdapter != null) {
			gridViewAdapter = null;
		}
		if (mEditText != null) {
			mEditText = null;
		}
		if (listImage != null) {
			listImage.clear();
			listImage = null;
		}
		super.onDestroy();
	}
	/**
	 * Bitmap of the image tile most recently deleted; the grid adapter's observer recycles it only
	 * after notifyDataSetChanged, once the tile is out of localImages.
	 */
	private Bitmap recycleBitmap = null;
	/**
	 * 图片
	 */
	private class ImageGridViewAdapter extends BaseAdapter {

		/**
		 * Set through setData before the adapter is attached; getCount and getItem read it
		 * directly.
		 */
		private ArrayList<LocalImage> bitmaps = null;

		public ImageGridViewAdapter() {

			this.registerDataSetObserver(new DataSetObserver() {

				@Override
				public void onChanged() {
					super.onChanged();
					// Runs on every notifyDataSetChanged: resets the progress text to 0 of the
					// current image count and recycles the last deleted tile's bitmap.
					setProgressText("0/" + listImageUrl.size());
					try {
						if (recycleBitmap != null
								&& !recycleBitmap.isRecycled()) {
							recycleBitmap.recycle();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}

		public void setData(ArrayList<LocalImage> bitmaps) {
			this.bitmaps = bitmaps;
		}

		@Override
		public int getCount() {
			return bitmaps.size();
		}

		@Override
		public LocalImage getItem(int position) {
			return bitmaps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gridview_item, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.release_topic_img);
				holder.btnDelImg = (ImageView) convertView
						.findViewById(R.id.release_topic_img_del);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView
						.getLayoutParams();
				// Every cell is forced to a defaultImgW square, whether or not the inflated layout
				// supplied params.
				if (params == null) {
					params = new RelativeLayout.LayoutParams(defaultImgW,
							defaultImgW);
				} else {
					params.width = defaultImgW;
					params.height = defaultImgW;
				}
				holder.imageView.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (bitmaps != null) {
				LocalImage image = bitmaps.get(position);
				if (image != null) {
					Bitmap bitmap = image.getBitmap();
					if (bitmap != null) {
						holder.imageView.setImageBitmap(bitmap);
					} else {
						holder.imageView
								.setImageResource(R.drawable.default_topic_img);
					}
				}
				String url = image.getThumbnailUrl();
				// The add tile gets no delete button; INVISIBLE keeps its space so the cells line
				// up.
				if (ADD_IMAGE_TAG.equals(url)) {
					holder.btnDelImg.setVisibility(View.INVISIBLE);
				} else {
					// The position is stored on the button because cells and listeners are reused;
					// the listener reads it back at click time.
					holder.btnDelImg.setTag(R.id.tag_position, position);
					holder.btnDelImg.setVisibility(View.VISIBLE);
					holder.btnDelImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag(R.id.tag_position);
							if (listImage != null) {
								// Removes the same index from all three lists, which works because
								// images share one order and the add tile is always last.
								listImage.remove(position);
							}

							if (listImageUrl != null) {
								listImageUrl.remove(position);
							}
							if (localImages != null) {
								try {
									LocalImage lm = localImages.get(position);
									if (lm != null) {
										// Recycling is deferred to the data-set observer, which
										// runs after the grid is notified below.
										recycleBitmap = lm.getBitmap();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								localImages.remove(position);
							}
							int size = localImages.size();
							if (size < 10) {
								// If the last item is an image, the grid was full and had lost its
								// tile, so it is appended again. E.g. 8 images, delete one: 7
								// items, the last is an image, the tile is re-added, giving 8.
								LocalImage lm = localImages.get((size - 1));
								// 添加
								if (!ADD_IMAGE_TAG
										.equals(lm.getThumbnailUrl())) {
									setAddImgToItem();
								}
							}
							ImageGridViewAdapter.this.notifyDataSetChanged();

						}
					});
				}
			}
			return convertView;
		}

	}
	
	/**
	 * 主页信息列表适配器
	 */
	public class MyAdapter extends BaseAdapter{

		
		private ArrayList<Team> list = new ArrayList<Team>();
		private LayoutInflater inflater = null;
		/**
		 * Checked state keyed by row position, header row included; the click handler in onCreate
		 * reads and changes this map directly.
		 */
		private HashMap<Integer, Boolean> isSelected;
		
		public MyAdapter(ArrayList<Team> list){
			inflater = LayoutInflater.from(mContext);
			isSelected = new HashMap<Integer, Boolean>(); 
			// The header row is added only when there are teams; with none the list stays empty.
			if(list != null && list.size() > 0){	
				this.list.addAll(list);
				Team t = new Team();
				Home h = new Home();
				h.setId("-1");
				h.setName("选择照片浏览范围");
				t.setHome(h);
				// Synthetic header at position 0 whose home id "-1" the click handler treats as
				// select-all; real teams shift to positions 1 and up.
				this.list.add(0, t);
			}
			initDate();
		}
		
		
		/**
		 * Every row starts unchecked, so get(position) has a value for each valid row.
		 */
		private void initDate(){
			for(int i=0; i<list.size();i++){
				getIsSelected().put(i, false);
			}
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return list.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Team getItem(int position) {
			return list.get(position);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder2 holder = null;
			if(contentView == null){
				holder = new ViewHolder2();
				contentView = inflater.inflate(R.layout.upload_img_home_list_item, null);
				holder.tv = (TextView) contentView.findViewById(R.id.item_tv);
				holder.cb = (CheckBox) contentView.findViewById(R.id.item_cb);
				contentView.setTag(holder);
			}else{
				holder = (ViewHolder2) contentView.getTag();
			}
			Team t = getItem(position);
			if(t != null){
				Home h = t.getHome();
				if(h != null){
					holder.tv.setText(h.getName());
					// The checkbox is always set from the map, so a reused row never keeps another
					// row's state.
					holder.cb.setChecked(getIsSelected().get(position));
				}
			}
			
			return contentView;
		}
		
		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}


		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}
		
	}
	
	/**
	 * Row views of the team list; the click handler takes it from the row's tag to toggle the
	 * checkbox.
	 */
	private class ViewHolder2 {
		private TextView tv;
		private CheckBox cb;
	}

	public void updateImageIndex(int index) {
		// Integer percentage of index over attached images, e.g. 1 of 4 gives 25; callers must
		// make sure listImageUrl is not empty, as releaseTopic does.
		int progress = (100 * index) / listImageUrl.size();
		ProgressBar loadProgressBar = (ProgressBar) findViewById(R.id.loadProgressBar);
		setProgressText(index + "/" + listImageUrl.size());
		loadProgressBar.setProgress(progress);
	}

	private void setProgressText(String imageNum) {
		TextView progressText = (TextView) findViewById(R.id.progress_text);
		progressText.setText(imageNum);
	}
}
