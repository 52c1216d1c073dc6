/*
 * Shows one image post, taken from BaseApplication's current ImgMsg. A ViewPager of its images
 * sits as a header above a ListView of comments, and the list's first row is the post's own text.
 * On start, and whenever the push broadcast arrives, the activity asks the server for fresh detail
 * and rebinds both views from the response. It is the ResponeCallBack for all four requests
 * (detail, send comment, delete comment, delete post) and tells them apart by apiName, sharing
 * mImgMsg, mDelComment and the two adapters. Deleting the post, or coming back from the preview
 * with no images left, finishes with the post id; back returns the current post instead.
 */
package com.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.BaseApplication;
import com.app.BasePreferences;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.Comment;
import com.app.model.Image;
import com.app.model.ImgMsg;
import com.app.model.User;
import com.app.model.request.DelCommentRequest;
import com.app.model.request.DelImgMsgRequest;
import com.app.model.request.HomeImgDetailRequest;
import com.app.model.request.SendCommentRequest;
import com.app.model.response.DelCommentResponse;
import com.app.model.response.DelImgMsgResponse;
import com.app.model.response.HomeImgDetailResponse;
import com.app.model.response.SendCommentResponse;
import com.app.ui.BaseActivity;
import com.app.ui.fragment.ActionBarFragment;
import com.app.util.LogUtils;
import com.app.util.Tools;
import com.app.util.date.DateUtils;
import com.app.util.image.VolleyUtil;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;
import com.app.widget.ClearEditText;
import com.app.widget.alertview.AlertView;
import com.app.widget.alertview.OnDismissListener;
import com.app.widget.alertview.OnItemClickListener;
import com.liangfeizc.slidepageindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class TeamDetailActivity extends BaseActivity implements
		ResponeCallBack {
	/**
	 * Request code for ImagePreviewActivity; onActivityResult acts only on results that carry it.
	 */
	private static final int REQUESTCODE_1000 = 1000;
	/**
	 * Asks for the post detail again when the push action arrives; the reply reaches onSuccess as
	 * "homeImgDetail" and rebinds the pager and comments. It does nothing while mImgMsg is still
	 * null.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The literal must stay identical to the one added to the IntentFilter in onCreate, or
			// this branch never runs.
			if ("com.yy.PUSH_IMG_MSG_ACTION ".equals(action)) {
				if (mImgMsg == null) {
					return;
				}
				if (LogUtils.DEBUG) {
					LogUtils.d("刷新相册详情页数据:" + mImgMsg.getId());
				}
				HomeImgDetailRequest request = new HomeImgDetailRequest(mImgMsg.getId());
				RequestApiData.getInstance().homeImgDetail(request, HomeImgDetailResponse.class, TeamDetailActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_detail_layout);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.yy.PUSH_IMG_MSG_ACTION ");
        // The receiver stays registered until onDestroy unregisters it.
        registerReceiver(mReceiver, intentFilter);
		init();
	}
	
	private ActionBarFragment mActionBarFragment;
	private ListView mListView;
	private CommentAdapter mAdapter;
	private ViewPager mViewPager;
	private PageIndicator mPageIndicator;
	private ClearEditText mCommentInput;
	private TextView mBtnSendComment;

	/**
	 * Wires the back button, reads the user and post from BaseApplication, installs the header and
	 * adapter, and shows the description row. It then starts the detail request and binds the
	 * pager and send button with the data already at hand.
	 */
	private void init() {
		mActionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.team_detail_bar_fragment);
		mActionBarFragment.setLeftBtn(R.drawable.btn_back, "返回", new ActionBarFragment.IActionBarLeftOnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		User currUser = BaseApplication.getInstance().getCurrentUser();
		mImgMsg = BaseApplication.getInstance().getCurrImgMsg();
		// The more button leading to the delete dialog is added only when the signed-in user owns
		// the post; otherwise strDel stays empty and no button appears.
		if (currUser != null && mImgMsg != null && mImgMsg.getUser() != null) {
			String strDel = "";
			if (mImgMsg.getUser().getId() == currUser.getId()) {
				strDel = "删除";
			}
			if (!StringUtils.isEmpty(strDel)) {
				mActionBarFragment.setRightBtnImage(R.drawable.btn_more_icon, new ActionBarFragment.IActionBarRightBtnOnClickListener() {
					@Override
					public void onClick(View rightBtn) {
						showActionDialog(mImgMsg);
					}
				});
			}
		}

		mListView = (ListView) findViewById(R.id.comment_list_view);
		mAdapter = new CommentAdapter();
		View headView = LayoutInflater.from(mContext).inflate(R.layout.team_img_detail_header_layout, null);
		mViewPager = (ViewPager) headView.findViewById(R.id.img_view_pager);
		// The header goes in before setAdapter, the order older ListView versions require.
		mListView.addHeaderView(headView);
		mListView.setAdapter(mAdapter);
		// Shows the description row at once; updateComment later replaces the whole list and puts
		// this row first again.
		mAdapter.addComment(getImageDesc());
		if (mImgMsg != null) {
			HomeImgDetailRequest request = new HomeImgDetailRequest(mImgMsg.getId());
			RequestApiData.getInstance().homeImgDetail(request, HomeImgDetailResponse.class, this);
		}
		bindView();
	}

	/**
	 * Wraps the post's user, text and time in a Comment so it renders like any other row. If
	 * reading the image list throws, the image count is left unset. It returns null when there is
	 * no post, and addComment ignores null.
	 */
	private Comment getImageDesc() {
		Comment comment = null;
		if (mImgMsg != null) {
			comment = new Comment();
			comment.setUser(mImgMsg.getUser());
			comment.setText(mImgMsg.getText());
			comment.setTime(mImgMsg.getTime());
			try {
				comment.setImageNum(mImgMsg.getListImg().size());
			} catch (Exception e) {
			}
		}
		return comment;
	}
	
	/**
	 * Runs from init and again after each detail reply, building a new ImagePageAdapter each time.
	 * The pager is made square at screen width: a 1080-pixel screen gives 1080 by 1080.
	 */
	private void bindView() {
		mListImg = mImgMsg != null ? mImgMsg.getListImg() : null;
		if (mListImg != null) {
			int screenWidth = BasePreferences.getInstance().getScreenWidth();
			mViewPager.getLayoutParams().width = screenWidth;
			mViewPager.getLayoutParams().height = screenWidth;
			mImagePageAdapter = new ImagePageAdapter();
			mViewPager.setAdapter(mImagePageAdapter);
			mViewPager.setCurrentItem(0);
			mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
			mPageIndicator = (PageIndicator) findViewById(R.id.indicator);
			mPageIndicator.setViewPager(mViewPager);
			mPageIndicator.setIndicatorType(PageIndicator.IndicatorType.CIRCLE);
			// The comment list is refreshed only inside this branch, so a post with no image list
			// keeps just the description row.
			updateComment(mImgMsg);
		}

		// Each call sets a new click listener, which replaces the previous one.
		mCommentInput = (ClearEditText) findViewById(R.id.search_contacts);
		mBtnSendComment = (TextView) findViewById(R.id.btn_search);
		mBtnSendComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = mCommentInput.getText().toString();
				// Empty input or no post sends nothing; the request carries the post id, the id of
				// mImgMsg's user, and the text.
				if (!StringUtils.isEmpty(comment) && mImgMsg != null) {
					User user = mImgMsg.getUser();
					if (user != null) {
						SendCommentRequest request = new SendCommentRequest(mImgMsg.getId(), String.valueOf(user.getId()), comment);
						RequestApiData.getInstance().sendComment(request, SendCommentResponse.class, TeamDetailActivity.this);
					}
				}
			}
		});

	}

	/**
	 * The shown list is the description row followed by the server comments; a null comment list
	 * gives only the description row. The row is inserted into the list object the post returned.
	 */
	private void updateComment(ImgMsg imgMsg) {
		if (imgMsg != null) {
			ArrayList<Comment> listComment = imgMsg.getListComment();
			if (listComment == null) {
				listComment = new ArrayList<Comment>();
			}
			// the image description is always shown as the first entry
			listComment.add(0, getImageDesc());
			mAdapter.setData(listComment);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only user-started requests get a loading dialog; the detail fetch runs silently. onSuccess
	 * and onFailure both dismiss it.
	 */
	@Override
	public void onResponeStart(String apiName) {
		if ("sendComment".equals(apiName)) {
			showLoadingDialog("正在发送");
		} else if ("delComment".equals(apiName)) {
			showLoadingDialog("正在删除");
		} else if ("delImgMsg".equals(apiName)) {
			showLoadingDialog("正在删除");
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	/**
	 * Dispatches on apiName. The dialog is dismissed at the end whichever branch ran, even when
	 * the reply had an unexpected type.
	 */
	@Override
	public void onSuccess(String apiName, Object object) {
		if ("sendComment".equals(apiName)) {
			if (object instanceof SendCommentResponse) {
				SendCommentResponse response = (SendCommentResponse) object;
				Comment comment = response.getComment();
				if (comment != null) {
					if (mAdapter != null) {
						mAdapter.addComment(comment);
					}
					if (mCommentInput != null) {
						mCommentInput.setText("");
					}
					if (mListView != null) {
						// Scrolls toward the end of the list, where addComment appended the new
						// comment.
						mListView.setSelection(mAdapter.getCount() - 1);
					}
				} else {
					Tools.showToast("评论失败");
				}
			}
		} else if ("delComment".equals(apiName)) {
			if (object instanceof DelCommentResponse) {
				DelCommentResponse response = (DelCommentResponse) object;
				// State 1 is the only value this code treats as success.
				if (response.getState() == 1) {
					// mDelComment was set by the delete click in CommentAdapter; ArrayList.remove
					// finds the row by equals.
					if (mDelComment != null) {
						mAdapter.removeComment(mDelComment);
					}
					Tools.showToast("删除成功");
				} else {
					Tools.showToast("删除失败");
				}
			}
		} else if ("delImgMsg".equals(apiName)) {
			if (object instanceof DelImgMsgResponse) {
				DelImgMsgResponse response = (DelImgMsgResponse) object;
				if (response.getState() == 1) {
					if (mImgMsg != null) {
						Intent intent = new Intent();
						intent.putExtra("imgMsgId", mImgMsg.getId());
						// Hands the post id back so the caller can drop the post. finish does not
						// end this method, so the toast below still shows.
						setResult(RESULT_OK, intent);
						finish();
					}
					Tools.showToast("删除成功");
				} else {
					Tools.showToast("删除失败");
				}
			}
		} else if ("homeImgDetail".equals(apiName)) {
			if (object instanceof HomeImgDetailResponse) {
				HomeImgDetailResponse response = (HomeImgDetailResponse) object;
				ImgMsg imgMsg = response.getImgMsg();
				if (imgMsg != null) {
					// Replaces the post wholesale, then bindView rebuilds the pager and the
					// comment list from it.
					mImgMsg = imgMsg;
					bindView();
				}
			}
		}
		dismissLoadingDialog();
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		Tools.showToast(strMsg);
		dismissLoadingDialog();
	}
	
	private ArrayList<Image> mListImg;
	private ImagePageAdapter mImagePageAdapter;
	/**
	 * Every callback is empty; page changes need no handling here.
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Pages over mListImg, read at call time, so onActivityResult can change its contents and just
	 * call notifyDataSetChanged.
	 */
	public class ImagePageAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}

		@Override
		public int getCount() {
			return mListImg != null ? mListImg.size() : 0;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes each notifyDataSetChanged rebuild every page, so edits to
			// mListImg appear.
			return POSITION_NONE;
		}

		public Image getItem(int position) {
			// Returns null instead of throwing when the position is past the end.
			return (mListImg != null && position < mListImg.size()) ? mListImg.get(position) : null;
		}

		/**
		 * Inflates a new view per page. A tap opens ImagePreviewActivity with the tapped position
		 * and the full list, and adds the post id only when the post's user matches the current
		 * user.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = View.inflate(mContext, R.layout.team_img_detail_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BaseApplication.getInstance(), ImagePreviewActivity.class);
					intent.putExtra("imagePosition", position);
					intent.putExtra("listImage", mListImg);
					if (mImgMsg.getUser() != null && isCheckCurrentUser() && mImgMsg.getUser().getId() == BaseApplication.getInstance().getCurrentUser().getId()) {
						intent.putExtra("imgMsgId", mImgMsg.getId());
					}
					startActivityForResult(intent, REQUESTCODE_1000);
				}
			});
			Image image = getItem(position);
			if (imageView != null && image != null) {
				String url = image.getThumbnailUrl();

				// Loads at screen width in both directions, matching the square pager.
				int screenWidth = BasePreferences.getInstance().getScreenWidth();
				int width = screenWidth;
				int height = screenWidth;
				imageView.setTag(url);
				if (!StringUtils.isEmpty(url)) {
					BaseApplication.getInstance().getImageLoader().get(url, VolleyUtil.getImageListener(imageView), width, height);
				}
			}
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	/**
	 * Owns its backing list; setData copies entries in, so later edits to the caller's list do not
	 * show until the next setData.
	 */
	private class CommentAdapter extends BaseAdapter {
		private ArrayList<Comment> listComment = new ArrayList<>();

		public void setData(ArrayList<Comment> listComment) {
			this.listComment.clear();
			this.listComment.addAll(listComment);
		}

		public void addComment(Comment comment) {
			if (comment != null) {
				listComment.add(comment);
				notifyDataSetChanged();
			}
		}

		public void removeComment(Comment comment) {
			if (comment != null) {
				listComment.remove(comment);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return listComment != null ? listComment.size() : 0;
		}

		@Override
		public Comment getItem(int position) {
			// ArrayList.get throws for a position outside the list.
			return listComment != null ? listComment.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through ViewHolder. Each bind first clears the avatar, hides delete and
		 * empties the time, so a recycled row never shows the old row's values.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.team_detail_comment_layout, null);
				holder.userImg = (ImageView) convertView.findViewById(R.id.user_img);
				holder.commentView = (TextView) convertView.findViewById(R.id.comment_view);
				holder.delCommentView = (TextView) convertView.findViewById(R.id.del_comment);
				holder.imgTimeView = (TextView) convertView.findViewById(R.id.img_time_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Comment comment = getItem(position);
			if (comment != null) {
				holder.userImg.setImageDrawable(null);
				holder.delCommentView.setVisibility(View.GONE);
				holder.imgTimeView.setText("");
				User user = comment.getUser();
				if (user != null) {
					Image image = user.getImage();
					if (image != null) {
						String url = image.getThumbnailUrl();
						ImageView userImage = holder.userImg;
						final int width = userImage.getLayoutParams().width;
						final int height = userImage.getLayoutParams().height;
						userImage.setTag(url);
						if (!StringUtils.isEmpty(url)) {
							BaseApplication.getInstance().getImageLoader().get(url, VolleyUtil.getImageListener(userImage), width, height, true);
						}
					}

					holder.delCommentView.setTag(R.id.tag_obj, comment);
					User currUser = BaseApplication.getInstance().getCurrentUser();
					// Delete is offered only on the current user's own comments and never at
					// position 0, which holds the post description.
					if (currUser != null && user != null && user.getId() == currUser.getId() && position != 0) {
						holder.delCommentView.setVisibility(View.VISIBLE);
						holder.delCommentView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The comment is read from the view's tag at click time and kept
								// in mDelComment, so onSuccess knows which row to remove.
								mDelComment = (Comment) v.getTag(R.id.tag_obj);
								DelCommentRequest request = new DelCommentRequest(mDelComment.getId());
								RequestApiData.getInstance().delComment(request, DelCommentResponse.class, TeamDetailActivity.this);
							}
						});
					} else {
						holder.delCommentView.setVisibility(View.GONE);
					}

					String date = comment.getTime();
					if (!StringUtils.isEmpty(date)) {
						String formateDate = null;
						// A time may arrive as epoch millis or as another string. The numeric
						// parse is tried first and the string overload is the fallback:
						// "1500000000000" takes the long path, while text goes to the fallback.
						try {
							long tempDate = Long.valueOf(date);
							formateDate = DateUtils.getTimeDisplay(tempDate);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							formateDate = DateUtils.getTimeDisplay(date);
						}
						if (LogUtils.DEBUG) {
							LogUtils.d("话题发布日期格式化时间：date= " + date + ", formateDate= " + formateDate);
						}
						// Only rows with a positive image count get a suffix; with 3 images the
						// line reads time, three tabs, then "3张照片".
						holder.imgTimeView.setText(formateDate + (comment.getImageNum() > 0 ? "\t\t\t" + comment.getImageNum() + "张照片" : ""));
					}
				}
				holder.commentView.setText(comment.getText());
			}
			return convertView;
		}

		private class ViewHolder {
			private ImageView userImg;
			private TextView commentView;
			private TextView delCommentView;
			private TextView imgTimeView;
		}
	}

	/**
	 * With RESULT_OK from the preview, a non-empty list replaces the pager images. An empty one
	 * means no images remain, so the activity finishes with the post id, as after a delete.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUESTCODE_1000:
				if (data != null) {
					@SuppressWarnings("unchecked")
					List<Image> list = (List<Image>) data.getSerializableExtra("listImage");
					if (list != null) {
						if (list.size() > 0) {
							// mListImg is refilled in place, so the pager adapter, which reads the
							// field, sees the new images.
							mListImg.clear();
							mListImg.addAll(list);
							mImagePageAdapter.notifyDataSetChanged();
							mPageIndicator.setIndicatorType(PageIndicator.IndicatorType.CIRCLE);
						} else {
							if (mImgMsg != null) {
								Intent intent = new Intent();
								intent.putExtra("imgMsgId", mImgMsg.getId());
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		default:
			break;
		}
	}

	private ImgMsg mImgMsg;
	private Comment mDelComment;
	private AlertView mAlertView;
	/**
	 * Builds the dialog lazily and shows it. Dismissing sets the field to null, so the next tap
	 * builds a fresh dialog. Its only button, delete at index 0, exists only for the post's owner;
	 * otherwise no buttons are passed.
	 */
	private void showActionDialog(final ImgMsg imgMsg) {
		if (mAlertView == null) {
			User user = BaseApplication.getInstance().getCurrentUser();
			if (user != null && imgMsg != null) {
				String strDel = "";
				if (imgMsg.getUser().getId() == user.getId()) {
					strDel = "删除";
				}
				mAlertView = new AlertView(null, null, null, null,
						!StringUtils.isEmpty(strDel) ? new String[] { strDel } : null, this, AlertView.Style.Alert, false, new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								switch (position) {
								case 0:
									if (imgMsg != null) {
										DelImgMsgRequest request = new DelImgMsgRequest(imgMsg.getId());
										RequestApiData.getInstance().delImgMsg(request, DelImgMsgResponse.class, TeamDetailActivity.this);
									}
									break;
								default:
									break;
								}
							}
						});
				mAlertView.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(Object o) {
						mAlertView = null;
					}
				});
			} else {
				return;
			}
		}
		mAlertView.show();
	}

	@Override
	public void onBackPressed() {
		if (mAlertView != null) {
			mAlertView.dismiss();
		} else {
			Intent intent = new Intent();
			intent.putExtra("imgMsg", mImgMsg);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			try {
				// unregisterReceiver throws if the receiver is not registered, hence the catch.
				// Nulling the field stops a second attempt.
				unregisterReceiver(mReceiver);
				mReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
	
}
