/*
 * Shows a paged, pull-to-refresh list of leaves, each with a user, text, time and an image
 * message, fetched 20 per page through RequestApiData with this fragment as the callback.
 * onViewCreated wires the list and adapter and starts the first load. Pull-down resets pageNum to
 * 1 and sets isRefreshData, so the next successful response clears the adapter before appending.
 * Load-more advances pageNum, and a failed request rolls it back. onSuccess enables load-more only
 * while the adapter holds fewer rows than the server total. Tapping a row stores its ImgMsg on
 * BaseApplication and opens TeamDetailActivity.
 */
package com.app.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.BaseApplication;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.Image;
import com.app.model.ImgMsg;
import com.app.model.Leave;
import com.app.model.User;
import com.app.model.request.GetImgLeavesRequest;
import com.app.model.response.GetImgLeavesResponse;
import com.app.ui.activity.MessageActivity;
import com.app.ui.activity.TeamDetailActivity;
import com.app.util.Tools;
import com.app.util.date.DateUtils;
import com.app.util.image.VolleyUtil;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;
import com.app.widget.pullrefresh.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现界面图文消息
 */
public class ImgLeaveFragment extends BaseFragment implements PullRefreshListView.IXListViewListener,
		ResponeCallBack {

	/**
	 * 图文消息列表
	 */
	private PullRefreshListView mListView;
	/**
	 * 图文消息列表适配器
	 */
	private ImageLeaveAdapter mAdapter;
	/**
	 * 宿主Activity
	 */
	private MessageActivity mActivity;
	/**
	 * 分页大小，固定每页展示20条记录
	 */
	private final int pageSize = 20;
	/**
	 * 页码，用于请求分页数据
	 */
	private int pageNum = 1;
	/**
	 * 是否下拉刷新数据
	 */
	private boolean isRefreshData;

	/**
	 * 获取fragment布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.img_leave_list_view_layout, container, false);
		return view;
	}

	@Override
	protected void onVisible(boolean isInit) {
	}

	/**
	 * 页面加载完成后，获取基础数据
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActivity = (MessageActivity) getActivity();
		mListView = (PullRefreshListView) getView().findViewById(R.id.list_view);
		//禁用加载更多，等待数据加载完成后，动态判断是否可以加载更多数据
		mListView.setPullRefreshEnable(true);
		// Load-more starts off. onSuccess turns it on after a non-empty page and off again once
		// the adapter count reaches the reported total.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setFooterDividersEnabled(false);
		//列表项点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Leave leave = mAdapter.getItem(position);
				if(null != leave){
					Intent intent = new Intent(mActivity, TeamDetailActivity.class);
					// The detail screen is given the image message through the application
					// singleton, not through intent extras.
					BaseApplication.getInstance().setCurrImgMsg(leave.getImgMsg());
					startActivity(intent);
				}
			}
		});
		//初始化列表适配器并设置到列表
		mAdapter = new ImageLeaveAdapter();
		mListView.setAdapter(mAdapter);
		//初始化列表数据
		loadData();
	}

	@Override
	public void onDestroy() {
		// Clears the shared image message set on row tap, so it does not outlive this fragment.
		BaseApplication.getInstance().setCurrImgMsg(null);
		super.onDestroy();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Uses the current pageNum. For example, after the first load and two load-more calls this
		// requests page 3 with size 20.
		GetImgLeavesRequest request = new GetImgLeavesRequest(pageNum, pageSize);
		RequestApiData.getInstance().getImgLeaves(request, GetImgLeavesResponse.class, this);
	}

	/**
	 * 下拉刷新数据
	 */
	private void refreshData() {
		isRefreshData = true;
		// isRefreshData is set before the request so onSuccess knows to drop the old rows instead
		// of appending to them.
		pageNum = 1;
		loadData();
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// pageNum is advanced before the request; onFailure moves it back if this page fails.
		pageNum++;
		loadData();
	}

	/**
	 * 处理刷新事件
	 */
	@Override
	public void onRefresh() {
		refreshData();
	}

	/**
	 * 处理加载更多事件
	 */
	@Override
	public void onLoadMore() {
		// Load-more proceeds only when isFastDoubleClick(500) is false, so pageNum is not advanced
		// by a repeated trigger.
		if (!Tools.isFastDoubleClick(500)) {
			loadMoreData();
		}
	}

	/**
	 * 处理请求开始
	 *
	 * @param apiName 后台服务接口名称
	 */
	@Override
	public void onResponeStart(String apiName) {
		if ("getImgLeaves".equals(apiName)) {
			if (null != mActivity) {
				mActivity.showLoadingDialog("正在加载");
			}
		}
	}

	/**
	 * 处理正在下载，文件下载时使用
	 *
	 * @param apiName 后台服务接口名称
	 * @param count   文件总的大小
	 * @param current 当前下载位置
	 */
	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	/**
	 * 处理请求成功
	 *
	 * @param apiName 后台服务接口名称
	 * @param object  接口返回的数据对象
	 */
	@Override
	public void onSuccess(String apiName, Object object) {
		if ("getImgLeaves".equals(apiName)) {
			if (object instanceof GetImgLeavesResponse) {
				GetImgLeavesResponse response = (GetImgLeavesResponse) object;
				ArrayList<Leave> listLeave = response.getListLeave();
				int totalCount = response.getTotal();
				if ((null != listLeave) && (listLeave.size() > 0)) {
					if (null != mListView) {
						mListView.setPullLoadEnable(true);
					}
					if (null != mAdapter) {
						// On refresh the old rows are cleared first, so the list holds only page
						// 1. Otherwise the new page is appended after the existing rows.
						if (isRefreshData) {
							mAdapter.clearData();
							isRefreshData = false;
						}
						mAdapter.setData(listLeave);
						mAdapter.notifyDataSetChanged();
					}
				} else if (isRefreshData && (null != mAdapter)) {
					//刷新后没有数据，清空旧数据
					mAdapter.clearData();
					mAdapter.notifyDataSetChanged();
					isRefreshData = false;
				}
				// This runs even when the page is empty. For example, with total 45, pages of 20,
				// 20 and 5 give a count of 45, and 45 <= 45 turns load-more off.
				if (totalCount <= mAdapter.getCount()) {
					if (null != mListView) {
						mListView.setPullLoadEnable(false);
					}
				}
			}
		}
		// Runs for every success callback, whatever the API name, so both list indicators stop and
		// the dialog closes.
		onLoadFinish();
		if (null != mActivity) {
			mActivity.dismissLoadingDialog();
		}
	}

	/**
	 * 处理请求失败
	 *
	 * @param apiName  后台服务接口名称
	 * @param t        失败的异常
	 * @param errorNo  后台定义错误代码
	 * @param strMsg   后台定义错误信息
	 */
	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		//加载更多失败，页码退回，下次重新请求这一页
		if ((pageNum > 1) && !isRefreshData) {
			// For example, load-more moves pageNum from 2 to 3; if that fails it goes back to 2. A
			// failed refresh keeps pageNum at 1 and leaves isRefreshData true, so the next success
			// still clears the list.
			pageNum--;
		}
		if (null != mActivity) {
			mActivity.dismissLoadingDialog();
		}
		onLoadFinish();
		Tools.showToast(strMsg);
	}

	/**
	 * 信息加载完毕，恢复上拉、下拉组件的初始状态，设置下拉刷新显示时间
	 */
	private void onLoadFinish() {
		// Both indicators are stopped whichever gesture started the request, and the refresh time
		// is set to the current time.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateUtils.getNowDateFormat("yyyy-MM-dd HH:mm"));
	}

	/**
	 * 图文留言列表适配器
	 */
	private class ImageLeaveAdapter extends BaseAdapter {
		//列表数据
		private List<Leave> mListLeave;
		//默认的用户头像图标
		private Drawable mDefaultUserIcon = getResources().getDrawable(R.drawable.user_icon_default);
		private LayoutInflater mInflater = LayoutInflater.from(BaseApplication.getInstance());

		public ImageLeaveAdapter() {
		}

		/**
		 * 设置留言数据
		 *
		 * @param listLeave 留言数据
		 */
		public void setData(List<Leave> listLeave) {
			// A null or empty list is ignored. The backing list is created on first use, and new
			// rows are appended, never replaced.
			if ((null != listLeave) && (listLeave.size() > 0)) {
				if (null == mListLeave) {
					mListLeave = new ArrayList<Leave>();
				}
				mListLeave.addAll(listLeave);
			}
		}

		/**
		 * 清除留言数据
		 */
		public void clearData() {
			if (null != mListLeave) {
				mListLeave.clear();
			}
		}

		@Override
		public int getCount() {
			return (null != mListLeave) ? mListLeave.size() : 0;
		}

		@Override
		public Leave getItem(int position) {
			Leave leave = null;
			// A position outside the list yields null instead of throwing; the click handler and
			// bindView both check for null.
			try {
				leave = (null != mListLeave) ? mListLeave.get(position) : null;
			} catch (Exception e) {
			}
			return leave;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are reused: the holder is stored as the row's tag on first inflation and read
			// back on recycled rows.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.img_leave_list_item_layout, null);
				holder = new ViewHolder();
				holder.userHeadImg = (ImageView) convertView.findViewById(R.id.user_img);
				holder.userName = (TextView) convertView.findViewById(R.id.user_name);
				holder.leaveContent = (TextView) convertView.findViewById(R.id.leave_content);
				holder.leaveTime = (TextView) convertView.findViewById(R.id.leave_time);
				holder.imgMsgView = (ImageView) convertView.findViewById(R.id.img_msg);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//绑定数据
			bindView(position, holder);
			return convertView;
		}

		/**
		 * 渲染控件
		 * @param position 数据列表中的索引
		 * @param holder 控件渲染容器
		 */
		private void bindView(int position, ViewHolder holder) {
			if (null != holder) {
				Leave leave = getItem(position);
				if (null != leave) {
					User user = leave.getUser();
					if (null != user) {
						setUserHeadImg(holder.userHeadImg, user);
						holder.userName.setText(user.getName());
					} else {
						// A recycled row showing an earlier user must be reset, or that user's
						// avatar and name would remain.
						holder.userHeadImg.setImageDrawable(mDefaultUserIcon);
						holder.userName.setText("");
					}

					holder.leaveContent.setText(leave.getText());
					long date = leave.getTime();
					// A non-positive time shows as blank text.
					if (date > 0) {
						String formateDate = DateUtils.getTimeDisplay(date);
						holder.leaveTime.setText(formateDate);
					} else {
						holder.leaveTime.setText("");
					}

					bindImg(holder.imgMsgView, leave.getImgMsg());
				}
			}
		}

		/**
		 * 设置用户头像
		 * @param headImgView   头像图片控件
		 * @param poster        留言者
		 */
		private void setUserHeadImg(ImageView headImgView, User poster) {
			Image image = poster.getImage();
			// The default icon is set first, so a recycled view shows the placeholder when there
			// is no image or URL, and until the load completes.
			headImgView.setImageDrawable(mDefaultUserIcon);
			if (null != image) {
				String url = image.getThumbnailUrl();
				// The requested size comes from the view's layout params.
				int width = headImgView.getLayoutParams().width;
				int height = headImgView.getLayoutParams().height;

				headImgView.setTag(url);
				if (!StringUtils.isEmpty(url)) {
					// Only the avatar load passes the extra true argument; the message image in
					// bindImg calls the four-argument form.
					BaseApplication.getInstance().getImageLoader().get(url, VolleyUtil.getImageListener(headImgView), width, height, true);
				}
			}
		}

		/**
		 * 设置图文消息的首张图片
		 *
		 * @param imgView   图片控件
		 * @param imgMsg    图文消息对象
		 */
		private void bindImg(ImageView imgView, ImgMsg imgMsg) {
			ArrayList<Image> listImage = imgMsg.getListImg();
			// The user placeholder icon is also used here, and only the first image of the message
			// is shown.
			imgView.setImageDrawable(mDefaultUserIcon);
			if((null != listImage) && (listImage.size() > 0)){
				Image image = listImage.get(0);
				if (null != image) {
					String url = image.getThumbnailUrl();
					int width = imgView.getLayoutParams().width;
					int height = imgView.getLayoutParams().height;

					imgView.setTag(url);
					if (!StringUtils.isEmpty(url)) {
						BaseApplication.getInstance().getImageLoader().get(url, VolleyUtil.getImageListener(imgView), width, height);
					}
				}
			}
		}
	}

	/**
	 * 列表项控件渲染容器
	 */
	private static class ViewHolder {
		/**
		 * Views are looked up once per inflated row and reused through the row's tag.
		 */
		private ImageView userHeadImg;
		private TextView userName;
		private TextView leaveContent;
		private TextView leaveTime;
		private ImageView imgMsgView;
	}
}
