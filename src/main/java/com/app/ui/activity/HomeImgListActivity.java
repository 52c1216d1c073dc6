/*
 * Shows a team's home as a list of image posts, under a header with the home name, the post count
 * and a horizontal strip of members. The Team comes in as the "team" intent extra. When that team
 * has a home, init requests its image list, and onSuccess feeds the result into ImageAdapter.
 * Tapping a post stores it as the application's current ImgMsg and opens TeamDetailActivity for a
 * result; onActivityResult then replaces or removes the matching post by id. Member changes arrive
 * as RefreshTeamListEvent through the event bus, and a two-step dialog flow ends in a delete-home
 * request.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.BaseApplication;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.listener.RefreshTeamListEvent;
import com.app.model.Home;
import com.app.model.Image;
import com.app.model.ImgMsg;
import com.app.model.Team;
import com.app.model.User;
import com.app.model.request.DelHomeRequest;
import com.app.model.request.GetHomeImgListRequest;
import com.app.model.response.DelHomeResponse;
import com.app.model.response.GetHomeImgListResponse;
import com.app.ui.BaseActivity;
import com.app.ui.fragment.ActionBarFragment;
import com.app.util.EventBusHelper;
import com.app.util.LogUtils;
import com.app.util.Tools;
import com.app.util.date.DateUtils;
import com.app.util.image.VolleyUtil;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;
import com.app.widget.HomeListUserAdapter;
import com.app.widget.MyHorizontalScrollView;
import com.app.widget.alertview.AlertView;
import com.app.widget.alertview.OnDismissListener;
import com.app.widget.alertview.OnItemClickListener;

import java.util.ArrayList;

public class HomeImgListActivity extends BaseActivity implements ResponeCallBack {
	/**
	 * Request code for the detail screen; onActivityResult only acts on results that carry it.
	 */
	private static final int REQUESTCODE_1001 = 1001;
	private ListView mListView;
	private ImageAdapter mAdapter;
	/**
	 * Non-null only while the settings/delete menu exists; its dismiss listener clears it, and
	 * onBackPressed relies on that.
	 */
	private AlertView mAlertView;
	private AlertView mDelAlertView; // 底部弹出框
	/**
	 * Team the menus act on; set by showActionDialog and read later by showDelDialog, which
	 * expects it to be set already.
	 */
	private Team mDelTeam;
	/**
	 * Header label for the post count; it stays null when no team extra was passed, so every write
	 * checks it first.
	 */
	private TextView mHomeImgSize;
	
	/**
	 * Member strip, built only when a team was passed; the event handler rebuilds it after each
	 * member change.
	 */
	private MyHorizontalScrollView mRecyclerView;
	private HomeListUserAdapter mListUserAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_img_list_layout);
		
		// Pairs with the unregister in onDestroy; posted RefreshTeamListEvent objects reach
		// onEventMainThread.
		EventBusHelper.getDefault().register(this);
		
		init();
	}
	
	private void init() {
		ActionBarFragment fragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.img_list_bar_fragment);
		fragment.setLeftBtn(R.drawable.btn_back, "返回", new ActionBarFragment.IActionBarLeftOnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// May be null; then the header is left unbound, no request is sent and the list stays
		// empty.
		final Team team = (Team) getIntent().getSerializableExtra("team");
		
		fragment.setRightBtnImage(R.drawable.btn_more_icon, new ActionBarFragment.IActionBarRightBtnOnClickListener() {
			@Override
			public void onClick(View v) {
				showActionDialog(team);
			}
		});
		
		View headerView = View.inflate(mContext, R.layout.home_list_img_header_view, null);
		
		mListView = (ListView) findViewById(R.id.list_view);
		mAdapter = new ImageAdapter();
		// The header takes list position 0, so list positions run one ahead of adapter positions.
		mListView.addHeaderView(headerView);
		mListView.setHeaderDividersEnabled(false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header; list position 5, for example, maps to adapter item 4.
				if (position != 0) {
					ImgMsg imgMsg = mAdapter.getItem(position-1);
					if (imgMsg != null) {
						// The post is handed over through the application object, not the intent;
						// onDestroy clears it again.
						BaseApplication.getInstance().setCurrImgMsg(imgMsg);
						Intent intent = new Intent(mContext, TeamDetailActivity.class);
						startActivityForResult(intent, REQUESTCODE_1001);
					}
				}
			}
		});
		
		if (team != null) {
			ImageView btnAdd = (ImageView) headerView.findViewById(R.id.btn_add);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SearchContactsActivity.class);
					intent.putExtra("home", team.getHome());
					
					startActivity(intent);
				}
			});
			
			mRecyclerView = (MyHorizontalScrollView) headerView.findViewById(R.id.horizontal_scroll_view);
			
			TextView tvHomeName = (TextView) headerView.findViewById(R.id.home_name);
			mHomeImgSize = (TextView) headerView.findViewById(R.id.home_img_size);
			
			mListUserAdapter = new HomeListUserAdapter(BaseApplication.getInstance(), team);
			mListUserAdapter.setList(team.getListUser());
			mRecyclerView.initDatas(mListUserAdapter);
			
			Home home = team.getHome();
			if (home != null) {
				tvHomeName.setText(home.getName());
				// The answer comes back through onSuccess under the "getHomeImgList" api name.
				GetHomeImgListRequest request = new GetHomeImgListRequest(home.getId());
				RequestApiData.getInstance().getHomeImgList(request, GetHomeImgListResponse.class, this);
			}
		}
	}
	
	/**
	 * Bus handler for member changes: the delete flag removes the user from the strip, otherwise
	 * the user is added, and the strip is then rebuilt with initDatas. Events without a user, such
	 * as the one posted after a home is deleted, change nothing here.
	 */
	public void onEventMainThread(RefreshTeamListEvent event) {
		if (event != null) {
			User user = event.getUser();
			if (user != null && mListUserAdapter != null) {
				if (event.isDelUser()) {
					mListUserAdapter.removeUser(user);
				} else {
					mListUserAdapter.addUser(user);
				}
				
				if (mRecyclerView != null) {
					mRecyclerView.initDatas(mListUserAdapter);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled detail screen, are ignored.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUESTCODE_1001:
				if (data != null) {
					// An "imgMsg" extra means the post was edited, and the entry with the same id
					// is replaced in place. An "imgMsgId" extra means it was removed. If both are
					// present, only the edit is applied.
					if (data.hasExtra("imgMsg")) {
						ImgMsg imgMsg = (ImgMsg) data.getSerializableExtra("imgMsg");
						if (imgMsg != null && mAdapter != null) {
							ArrayList<ImgMsg> list = mAdapter.getData();
							ImgMsg tempImgMsg;
							for (int i = 0; i < list.size(); i++) {
								tempImgMsg = list.get(i);
								// getId() of the returned post is dereferenced directly, so an
								// edited post must carry an id.
								if (tempImgMsg != null && imgMsg.getId().equals(tempImgMsg.getId())) {
									list.set(i, imgMsg);
									mAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					} else if (data.hasExtra("imgMsgId")) {
						String id = data.getStringExtra("imgMsgId");
						if (!StringUtils.isEmpty(id) && mAdapter != null) {
							ArrayList<ImgMsg> list = mAdapter.getData();
							ImgMsg tempImgMsg;
							for (int i = 0; i < list.size(); i++) {
								tempImgMsg = list.get(i);
								if (tempImgMsg != null && id.equals(tempImgMsg.getId())) {
									// Breaking right after the removal keeps the loop from reading
									// past the shifted list.
									list.remove(tempImgMsg);
									mAdapter.notifyDataSetChanged();
									break;
								}
							}
							
							// Recounts after removal: three posts minus one shows 2, and removing
							// the last one hides the label.
							if (mHomeImgSize != null && mAdapter.getCount() > 0) {
								mHomeImgSize.setText(getString(R.string.home_img_size_format, mAdapter.getCount()));
								mHomeImgSize.setVisibility(View.VISIBLE);
							} else if (mHomeImgSize != null) {
								mHomeImgSize.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			default:
				break;
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds the menu lazily and reuses it while it exists; the dismiss listener clears the field,
	 * so the next tap builds a fresh one.
	 */
	private void showActionDialog(final Team team) {
		if (team != null) {
			mDelTeam = team;
			if (mAlertView == null) {
				// The second button's label depends on getIsAdmin() == 1.
				String delTip = mDelTeam.getIsAdmin() == 1 ? "删除" : "退出";
				mAlertView = new AlertView(null, null, null, new String[]{"设置"}, new String[]{delTip}, this, AlertView.Style.Alert,
						false, new OnItemClickListener() {

					@Override
					public void onItemClick(Object o, int position) {
						// Position 0 opens HomeListActivity with the team; position 1 leads to the
						// delete/leave confirmation.
						if (position == 0) {
							Intent intent = new Intent(getApplicationContext(), HomeListActivity.class);
							intent.putExtra("team", mDelTeam);
							startActivity(intent);
						} else if (position == 1) {
							// The confirmation sheet opens 500 ms later through a Handler on the
							// calling thread's looper.
							new Handler().postDelayed(new Runnable(){  

				                @Override  
				                public void run() {  
				                     showDelDialog();
				                }  
				            }, 500);
						}
					}
				});
				
				mAlertView.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(Object o) {
						mAlertView = null;
					}
				});
			}
			
			mAlertView.show();
		}
	}
	
	private void showDelDialog() {
		if (mDelAlertView == null) {
			// Reads mDelTeam without a null check, so it must only be reached from the menu opened
			// by showActionDialog.
			String delTip = mDelTeam.getIsAdmin() == 1 ? "删除家庭" : "退出家庭";
			mDelAlertView = new AlertView(null, null, null, new String[]{"取消"}, new String[]{delTip}, this, AlertView.Style.ActionSheet,
					true, new OnItemClickListener() {

						@Override
						public void onItemClick(Object o, int position) {
							// Only position 0 sends the delete request for the team's home; other
							// positions just let the sheet close.
							if (position == 0 && mDelTeam != null) {
								Home home = mDelTeam.getHome();
								if (home != null) {
									DelHomeRequest request = new DelHomeRequest(home.getId());
									RequestApiData.getInstance().delHome(request, DelHomeResponse.class, HomeImgListActivity.this);
								}
							}
						}
					});
			
			mDelAlertView.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(Object o) {
					mDelAlertView = null;
				}
			});
		}
		
		mDelAlertView.show();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes whichever dialog is open and only then leaves the screen.
		if (mAlertView != null) {
			mAlertView.dismiss();
		} else if (mDelAlertView != null) {
			mDelAlertView.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResponeStart(String apiName) {
		// The loading text depends on the api name; onSuccess and onFailure both dismiss it.
		if ("delHome".equals(apiName)) {
			showLoadingDialog("正在删除");
		} else if ("getHomeImgList".equals(apiName)) {
			showLoadingDialog("正在加载");
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		if ("delHome".equals(apiName)) {
			if (object instanceof DelHomeResponse) {
				DelHomeResponse delHomeResponse = (DelHomeResponse) object;
				// A state of 1 counts as success: a user-less refresh event is posted for other
				// listeners and this screen closes.
				if (delHomeResponse.getState() == 1) {
					EventBusHelper.getDefault().post(new RefreshTeamListEvent(null, false));
					finish();
					Tools.showToast("删除成功");
				} else {
					Tools.showToast("删除失败");
				}
			}
		} else if ("getHomeImgList".equals(apiName)) {
			if (object instanceof GetHomeImgListResponse) {
				GetHomeImgListResponse response = (GetHomeImgListResponse) object;
				ArrayList<ImgMsg> listImgMsg = response.getListImgMsg();
				if (mAdapter != null) {
					// setData appends, so each successful load adds to the posts already shown.
					mAdapter.setData(listImgMsg);
				}
				
				// The count label is only set for a non-empty list; otherwise it keeps its current
				// visibility.
				if (mHomeImgSize != null && listImgMsg != null && listImgMsg.size() > 0) {
					mHomeImgSize.setText(getString(R.string.home_img_size_format, listImgMsg.size()));
					mHomeImgSize.setVisibility(View.VISIBLE);
				}
			}
		}
		// Dismissed for every api name, including ones not handled above.
		dismissLoadingDialog();
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		Tools.showToast(strMsg);
		dismissLoadingDialog();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared current post so it does not outlive this screen.
		BaseApplication.getInstance().setCurrImgMsg(null);
		EventBusHelper.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Keeps the posts and binds each row's square cover, poster avatar, description and formatted
	 * time.
	 */
	private class ImageAdapter extends BaseAdapter {
		private ArrayList<ImgMsg> listImage = new ArrayList<ImgMsg>();
		/**
		 * Cover width shared by all rows; it is -1 until the first row has been laid out and
		 * measured.
		 */
		private int mWidth = -1;
		
		public void setData(ArrayList<ImgMsg> list) {
			// A null or empty list leaves the current data as it is; a non-empty one is added
			// after the existing entries.
			if (list != null && list.size() > 0) {
				listImage.addAll(list);
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Returns the live list; callers that change it must call notifyDataSetChanged themselves.
		 */
		public ArrayList<ImgMsg> getData() {
			return listImage;
		}
		
		@Override
		public int getCount() {
			return listImage.size();
		}

		@Override
		public ImgMsg getItem(int position) {
			// An out-of-range position yields null, which bindCoverImage skips.
			return position < getCount() ? listImage.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.home_list_img_item_layout, null);
				// The holder stores itself as the tag_obj tag in its constructor, so the new
				// object does not need to be kept here.
				new ViewHolder(convertView);
			}
			
			ViewHolder holder = (ViewHolder) convertView.getTag(R.id.tag_obj);
			ImgMsg imgMsg = getItem(position);
			
			bindCoverImage(holder, imgMsg);
			
			return convertView;
		}
		
		private void bindCoverImage(final ViewHolder holder, final ImgMsg imgMsg) {
			if (imgMsg != null) {
				// Clears a recycled row's values first, so a post without images, avatar or time
				// does not show an earlier row's data.
				holder.imgCountView.setText("");
				holder.coverImgLayout.setBackgroundResource(0);
				holder.userImage.setImageDrawable(null);
				holder.imgTimeView.setText("");
				final ArrayList<Image> listImg = imgMsg.getListImg();
				if (listImg != null) {
					int size = listImg.size();
					holder.imgCountView.setText(size + "张照片");
					
					// Once the width is known, the cover is made square: a width of 320 gives
					// 320x320, and the image is requested at 320.
					if (mWidth > 0) {
						holder.coverImgLayout.getLayoutParams().height = mWidth;
						holder.coverImgLayout.getLayoutParams().width = mWidth;
						
						bindImage(holder, listImg, mWidth);
					} else {
						// width is only known after layout, so square the cover once it has been measured
						holder.coverImgLayout.post(new Runnable() {
							
							@Override
							public void run() {
								// The first measured width is cached, and later rows then take the
								// direct branch above.
								mWidth = holder.coverImgLayout.getWidth();
								
								holder.coverImgLayout.getLayoutParams().height = mWidth;
								holder.coverImgLayout.getLayoutParams().width = mWidth;
								
								bindImage(holder, listImg, mWidth);
							}
						});
					}
				}
				
				User user = imgMsg.getUser();
				if (user != null) {
					Image userImg = user.getImage();
					if (userImg != null) {
						String imgUrl = userImg.getThumbnailUrl();
						
						int width = holder.userImage.getLayoutParams().width;
				        int height = holder.userImage.getLayoutParams().height;
				        
						holder.userImage.setTag(imgUrl);
						
						if (!StringUtils.isEmpty(imgUrl)) {
							BaseApplication.getInstance().getImageLoader().get(imgUrl, VolleyUtil.getImageListener(holder.userImage),
									width, height, true);
						}
					}
				}
				
				holder.imgDescView.setText(imgMsg.getText());
				
				String time = imgMsg.getTime();
				if (!StringUtils.isEmpty(time)) {
					String formateDate;
					try {
						// The time is first read as a numeric millisecond string, such as
						// "1500000000000"; non-numeric text falls back to the String overload.
						formateDate = DateUtils.getTimeDisplay(Long.valueOf(time).longValue());
					} catch (NumberFormatException e) {
						e.printStackTrace();
						formateDate = DateUtils.getTimeDisplay(time);
					}
					
					if (LogUtils.DEBUG) {
						LogUtils.d("话题发布日期格式化时间：" + "date= " + time + ", formateDate= " + formateDate);
					}
					
					holder.imgTimeView.setText(formateDate);
				}
			}
		}
		
		/**
		 * The first image becomes the cover. An empty list or a null first element leaves the
		 * cover cleared, and an empty URL shows the img_bg placeholder.
		 */
		private void bindImage(ViewHolder holder, ArrayList<Image> listImg, int size) {
			Image image = null;
			if (listImg.size() > 0) {
				image = listImg.get(0);
			}
			if (image != null) {
				final String imgUrl = image.getThumbnailUrl();
				holder.coverImgLayout.setTag(imgUrl);
				if (!StringUtils.isEmpty(imgUrl)) {
			        BaseApplication.getInstance().getImageLoader().get(imgUrl,
			        		VolleyUtil.getImageListener(holder.coverImgLayout, R.drawable.img_bg, R.drawable.img_bg), size, size);
				} else {
					holder.coverImgLayout.setBackgroundResource(R.drawable.img_bg);
				}
			}
		}
		
		/**
		 * Caches a row's child views once per inflated row, so getView does not search for them
		 * again on every bind.
		 */
		class ViewHolder {
			private TextView imgCountView;
			private RelativeLayout coverImgLayout;
			private ImageView userImage;
			private TextView imgDescView;
			private TextView imgTimeView;
			
			public ViewHolder(View convertView) {
				imgCountView = (TextView) convertView.findViewById(R.id.img_count_view);
				coverImgLayout = (RelativeLayout) convertView.findViewById(R.id.cover_img_layout);
				userImage = (ImageView) convertView.findViewById(R.id.user_img);
				imgDescView = (TextView) convertView.findViewById(R.id.img_desc_view);
				imgTimeView = (TextView) convertView.findViewById(R.id.img_time_view);
				
				convertView.setTag(R.id.tag_obj, this);
			}
		}
	}
	
}
