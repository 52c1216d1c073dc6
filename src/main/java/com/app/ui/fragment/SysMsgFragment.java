/*
 * Shows a single unpaged list of system messages, loaded once when the view is created.
 * Pull-to-refresh and load-more are both turned off, and onRefresh and onLoadMore are empty. The
 * request goes through RequestApiData with this fragment as the callback. onSuccess appends the
 * returned messages and closes the host activity's loading dialog, while onFailure closes the
 * dialog and shows the server message. Tapping a row passes the SysMsg in the intent under the key
 * "sysMsg" and opens SysMsgDetailActivity.
 */
package com.app.ui.fragment;

import android.content.Intent;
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
import com.app.model.SysMsg;
import com.app.model.request.GetSysMsgListRequest;
import com.app.model.response.GetSysMsgListResponse;
import com.app.ui.activity.MessageActivity;
import com.app.ui.activity.SysMsgDetailActivity;
import com.app.util.Tools;
import com.app.util.date.DateUtils;
import com.app.util.image.VolleyUtil;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;
import com.app.widget.pullrefresh.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现界面系统消息
 */
public class SysMsgFragment extends BaseFragment implements PullRefreshListView.IXListViewListener,
		ResponeCallBack {

	/**
	 * 系统消息列表
	 */
	private PullRefreshListView mListView;
	/**
	 * 系统消息列表适配器
	 */
	private SysMsgAdapter mAdapter;
	/**
	 * 宿主Activity
	 */
	private MessageActivity mActivity;

	/**
	 * 获取fragment布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sys_msg_list_view_layout, container, false);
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
		//禁用下拉刷新和加载更多
		mListView.setPullRefreshEnable(false);
		// With both gestures disabled and their handlers empty, the only load is the loadData call
		// at the end of this method.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setFooterDividersEnabled(false);
		//列表项点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SysMsg sysMsg = mAdapter.getItem(position);
				if(null != sysMsg){
					Intent intent = new Intent(mActivity, SysMsgDetailActivity.class);
					// The detail screen reads the message from the "sysMsg" extra, so the key must
					// match there.
					intent.putExtra("sysMsg", sysMsg);
					startActivity(intent);
				}
			}
		});
		//初始化列表适配器并设置到列表
		mAdapter = new SysMsgAdapter();
		mListView.setAdapter(mAdapter);
		//初始化列表数据
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The request carries no paging values, so the whole list arrives in one response.
		GetSysMsgListRequest request = new GetSysMsgListRequest();
		RequestApiData.getInstance().getSysMsgList(request, GetSysMsgListResponse.class, this);
	}

	/**
	 * 处理刷新事件
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * 处理加载更多事件
	 */
	@Override
	public void onLoadMore() {
	}

	/**
	 * 处理请求开始
	 *
	 * @param apiName 后台服务接口名称
	 */
	@Override
	public void onResponeStart(String apiName) {
		// The dialog is shown only for this API name.
		if ("getSysMsgList".equals(apiName)) {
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
		if ("getSysMsgList".equals(apiName)) {
			if (object instanceof GetSysMsgListResponse) {
				GetSysMsgListResponse response = (GetSysMsgListResponse) object;
				ArrayList<SysMsg> listSysMsg = response.getListSysMsg();
				// setData appends to the rows already held; a null or empty list leaves the
				// adapter unchanged.
				mAdapter.setData(listSysMsg);
				mAdapter.notifyDataSetChanged();
			}
		}
		// The dialog is dismissed on any success callback, not only for this API name.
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
		// On failure the list is left as it was, and the server message strMsg is shown as a
		// toast.
		if (null != mActivity) {
			mActivity.dismissLoadingDialog();
		}
		Tools.showToast(strMsg);
	}

	/**
	 * 系统消息列表适配器
	 */
	private class SysMsgAdapter extends BaseAdapter {
		//列表数据
		private List<SysMsg> mListMsg;
		private LayoutInflater mInflater = LayoutInflater.from(BaseApplication.getInstance());

		public SysMsgAdapter() {
		}

		/**
		 * 设置系统消息数据
		 *
		 * @param listSysMsg 系统消息数据
		 */
		public void setData(List<SysMsg> listSysMsg) {
			// Same rule as the image list adapter: null or empty input is ignored, and the list is
			// created lazily and appended to.
			if ((null != listSysMsg) && (listSysMsg.size() > 0)) {
				if (null == mListMsg) {
					mListMsg = new ArrayList<SysMsg>();
				}
				mListMsg.addAll(listSysMsg);
			}
		}

		@Override
		public int getCount() {
			return (null != mListMsg) ? mListMsg.size() : 0;
		}

		@Override
		public SysMsg getItem(int position) {
			SysMsg msg = null;
			// An out-of-range position returns null, which bindView and the click handler both
			// check.
			try {
				msg = (null != mListMsg) ? mListMsg.get(position) : null;
			} catch (Exception e) {
			}
			return msg;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// On first inflation the holder is attached as the row's tag; recycled rows read it
			// back instead of calling findViewById again.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.sys_msg_list_item_layout, null);
				holder = new ViewHolder();
				holder.sysMsgLogo = (ImageView) convertView.findViewById(R.id.sys_msg_logo);
				holder.sysMsgTitle = (TextView) convertView.findViewById(R.id.sys_msg_title);
				holder.sysMsgtime = (TextView) convertView.findViewById(R.id.sys_msg_time);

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
				SysMsg sysMsg = getItem(position);
				if (null != sysMsg) {
					holder.sysMsgTitle.setText(sysMsg.getTitle());
					long date = sysMsg.getTime();
					// A non-positive time shows as blank text.
					if (date > 0) {
						String formateDate = DateUtils.getTimeDisplay(date);
						holder.sysMsgtime.setText(formateDate);
					} else {
						holder.sysMsgtime.setText("");
					}
					bindImg(holder.sysMsgLogo, sysMsg.getImgUrl());
				}
			}
		}

		/**
		 * 设置消息图片，无图片时隐藏控件
		 *
		 * @param imgView   图片控件
		 * @param url       图片连接
		 */
		private void bindImg(ImageView imgView, String url) {
			// The tag is set even for an empty URL, so a recycled view no longer carries the URL
			// of its earlier row.
			imgView.setTag(url);
			if (!StringUtils.isEmpty(url)) {
				int width = imgView.getLayoutParams().width;
				int height = imgView.getLayoutParams().height;
				BaseApplication.getInstance().getImageLoader().get(url, VolleyUtil.getImageListener(imgView), width, height);
				// VISIBLE must be set again because a recycled view may have been hidden by an
				// earlier row that had no image.
				imgView.setVisibility(View.VISIBLE);
			} else {
				// With no URL the view is GONE, so the row takes no space for a logo.
				imgView.setVisibility(View.GONE);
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
		private ImageView sysMsgLogo;
		private TextView sysMsgTitle;
		private TextView sysMsgtime;
	}
}
