/*
 * Shows the user's teams in a pull-to-refresh list loaded through RequestApiData.getTeams: a tap
 * opens a team's image list, and a long press opens an action dialog for settings or a two-step
 * delete-or-leave confirmation. Both requests report back to this fragment through the
 * ResponeCallBack methods, which branch on the request name. Team results replace the adapter's
 * data, or switch the host to NoHomesFragment when there are none, and a successful delete removes
 * mDelTeam from the adapter. While a dialog is open, the fragment registers itself with the host
 * as the back-press target so that onBackPressed closes it.
 */
package com.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.BaseApplication;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.listener.FragmentOnBackListener;
import com.app.model.Home;
import com.app.model.Team;
import com.app.model.request.DelHomeRequest;
import com.app.model.response.DelHomeResponse;
import com.app.model.response.GetTeamsResponse;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.HomeImgListActivity;
import com.app.ui.activity.HomeListActivity;
import com.app.ui.activity.UploadImageActivity;
import com.app.util.Tools;
import com.app.util.date.DateUtils;
import com.app.util.net.ResponeCallBack;
import com.app.widget.HomeListUserAdapter;
import com.app.widget.InsertPictureDialog;
import com.app.widget.MyHorizontalScrollView;
import com.app.widget.alertview.AlertView;
import com.app.widget.alertview.OnDismissListener;
import com.app.widget.alertview.OnItemClickListener;
import com.app.widget.pullrefresh.PullRefreshListView;

import java.util.ArrayList;

/**
 * The host activity must be a HomeActivity that also implements FragmentOnBackListener, because
 * onCreate and onAttach cast to both types without checking.
 */
public class TeamListFragment extends BaseFragment implements ResponeCallBack, PullRefreshListView.IXListViewListener {

	private HomeActivity mActivity;

    private TextView mBtnCreateHome;
    private TextView mBtnUploadImg;
    private PullRefreshListView mListView;
    private HomeListAdapter mAdapter;

    /**
     * True only while a pull-to-refresh reload is in flight; it suppresses the loading dialog in
     * onResponeStart and is cleared when getTeams succeeds.
     */
    private boolean isRefresh = false;
    /**
     * Both dialogs are cached while showing and nulled in their dismiss listeners, so the next
     * show rebuilds them with the label for the current team.
     */
    private AlertView mAlertView;
    private AlertView mDelAlertView;
    private FragmentOnBackListener onBackListener;
    /**
     * Team from the last long press, read later by both dialogs' callbacks and by the delete
     * handler in onSuccess, which sets it back to null after removing it.
     */
    private Team mDelTeam;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // HomeActivity.
        mActivity = (HomeActivity) getActivity();
	}

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach; the dialogs use it to route back presses to this fragment.
        onBackListener = (FragmentOnBackListener) activity;
        super.onAttach(activity);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.team_list_layout, container, false);
		return view;
	}

	@Override
	protected void onVisible(boolean isFirstLoad) {
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBtnCreateHome = (TextView) getView().findViewById(R.id.create_home_layout);
        mBtnCreateHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    mActivity.createHome();
                }
            }
        });

        mBtnUploadImg = (TextView) getView().findViewById(R.id.btn_upload_img);
        mBtnUploadImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both callbacks hand BaseApplication the adapter's own backing list before
                // starting UploadImageActivity with the chosen paths under the "listImage" extra.
                mActivity.showInsertPictureDialog(8, new InsertPictureDialog.InsertionPictureOnFinishListener() {

                    @Override
                    public void onAddImageFinish(ArrayList<String> listImage) {
                        BaseApplication baseApp = BaseApplication.getInstance();
                        baseApp.setListTeam(mAdapter.getData());
                        Intent intent = new Intent(mActivity, UploadImageActivity.class);
                        intent.putExtra("listImage", listImage);
                        startActivity(intent);
                    }

                    @Override
                    public void onAddImageFinish(String path, Bitmap bitmap) {
                        // Wraps the single path in a one-element list so that UploadImageActivity
                        // receives the same "listImage" extra as in the multi-image case.
                        ArrayList<String> listImage = new ArrayList<String>();
                        listImage.add(path);
                        BaseApplication baseApp = BaseApplication.getInstance();
                        baseApp.setListTeam(mAdapter.getData());
                        Intent intent = new Intent(mActivity, UploadImageActivity.class);
                        intent.putExtra("listImage", listImage);
                        startActivity(intent);
                    }
                });
            }
        });

        mListView = (PullRefreshListView) getView().findViewById(R.id.team_list_view);
        //允许下拉刷新
        mListView.setPullRefreshEnable(true);
        //不允许上拉载入更多
        mListView.setPullLoadEnable(false);
        //底部线不显示
        mListView.setFooterDividersEnabled(false);
        // Routes pull gestures to onRefresh and onLoadMore below.
        mListView.setXListViewListener(this);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                Team team = (Team) adapterView.getItemAtPosition(position);
                showActionDialog(team);
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Team team = (Team) adapterView.getItemAtPosition(position);
                enterTeamDetail(team);
            }

        });

        mAdapter = new HomeListAdapter();
        mListView.setAdapter(mAdapter);

        // Runs on each view creation, so recreating the view fetches the teams again.
        loadData();
    }

    private void enterTeamDetail(Team team) {
        if (team != null) {
            //进入小组图片列表页
            Intent intent = new Intent(mActivity, HomeImgListActivity.class);
            intent.putExtra("team", team);
            startActivity(intent);
        }
    }

    //显示操作对话框
    private void showActionDialog(final Team team) {
        // A null team leaves the current state, including mDelTeam, untouched.
        if (team == null) {
            return;
        }
        mDelTeam = team;
        // The dialog is null only when none is showing. The button label is fixed when the dialog
        // is built: getIsAdmin() == 1 gives the delete label, any other value gives the leave
        // label.
        if (mAlertView == null) {
            //是否是管理员
            String str = (mDelTeam.getIsAdmin() == 1) ? "删除" : "退出";
            mAlertView = new AlertView(null, null, null, new String[]{"设置"}, new String[]{str}, mActivity, AlertView.Style.Alert, false, new OnItemClickListener() {

                @Override
                public void onItemClick(Object obj, int position) {
                    // Position 0 opens the team's settings screen; position 1 schedules the second
                    // confirmation instead of deleting at once.
                    if (position == 0) {
                        //小组设置
                        Intent intent = new Intent(mActivity.getApplicationContext(), HomeListActivity.class);
                        intent.putExtra("team", mDelTeam);
                        startActivity(intent);
                    }
                    else if (position == 1) {
                        //提示二次删除或退出
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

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
                public void onDismiss(Object obj) {
                    // Clears the back target and the cached dialog so that the next long press
                    // builds a fresh one.
                    if (onBackListener != null) {
                        onBackListener.setOnBackFragment(null);
                    }
                    mAlertView = null;
                }
            });
        }
        // Registers this fragment so that the host forwards back presses to onBackPressed while
        // the dialog is open.
        if (onBackListener != null) {
            onBackListener.setOnBackFragment(this);
        }
        mAlertView.show();
    }

    //显示删除对话框
    private void showDelDialog() {
        // Requires mDelTeam to be non-null, as set by showActionDialog, because getIsAdmin is
        // called on it without a check.
        if (mDelAlertView == null) {
            //是否是管理员
            String str = (mDelTeam.getIsAdmin() == 1) ? "删除家庭" : "退出家庭";
            mDelAlertView = new AlertView(null, null, null, new String[]{"取消"}, new String[]{str}, mActivity, AlertView.Style.ActionSheet, true, new OnItemClickListener() {

                @Override
                public void onItemClick(Object obj, int position) {
                    // Position 0 sends the delete request keyed by the team's home id; if the team
                    // or its home is null, nothing is sent. The reply arrives in onSuccess under
                    // the name "delHome".
                    if (position == 0) {
                        if (mDelTeam != null) {
                            Home home = mDelTeam.getHome();
                            if (home != null) {
                                DelHomeRequest request = new DelHomeRequest(home.getId());
                                RequestApiData.getInstance().delHome(request, DelHomeResponse.class, TeamListFragment.this);
                            }
                        }
                    }
                }
            });
            mDelAlertView.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(Object obj) {
                    if (onBackListener != null) {
                        onBackListener.setOnBackFragment(null);
                    }
                    mDelAlertView = null;
                }
            });
        }
        if (onBackListener != null) {
            onBackListener.setOnBackFragment(this);
        }
        mDelAlertView.show();
    }

    //获取小组列表
    private void loadData() {
        // Replies come back to this fragment's callbacks under the name "getTeams".
        RequestApiData.getInstance().getTeams(GetTeamsResponse.class, this);
    }

    @Override
    public void onResponeStart(String name) {
        if ("getTeams".equals(name)) {
            // The blocking loading dialog is skipped during a pull-to-refresh, when isRefresh is
            // true.
            if (mActivity != null && !isRefresh) {
                mActivity.showLoadingDialog("正在加载");
            }
        }
        else if ("delHome".equals(name)) {
            if (mActivity != null) {
                mActivity.showLoadingDialog("正在删除");
            }
        }
    }

    @Override
    public void onLoading(String name, long totalSize, long currentSize) {

    }

    @Override
    public void onSuccess(String name, Object obj) {
        if ("getTeams".equals(name)) {
            if (obj instanceof GetTeamsResponse) {
                GetTeamsResponse response = (GetTeamsResponse) obj;
                ArrayList<Team> listTeam = response.getListTeam();
                // A non-empty list reveals both buttons and replaces the adapter's contents; a
                // null or empty list switches the host to NoHomesFragment instead.
                if (listTeam != null && listTeam.size() > 0) {

                    if (mBtnCreateHome.getVisibility() != View.VISIBLE) {
                        mBtnCreateHome.setVisibility(View.VISIBLE);
                    }
                    if (mBtnUploadImg.getVisibility() != View.VISIBLE) {
                        mBtnUploadImg.setVisibility(View.VISIBLE);
                    }

                    if (mAdapter != null) {
                        mAdapter.setData(listTeam);
                        // Needed because setData, unlike remove, does not notify the list itself.
                        mAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    //进入无家庭处理页
                    if (mActivity != null) {
                        mActivity.showMainFragment(NoHomesFragment.class);
                    }
                }
                if (isRefresh) {
                    isRefresh = false;
                }
            }
        }
        else if ("delHome".equals(name)) {
            if (obj instanceof DelHomeResponse) {
                DelHomeResponse response = (DelHomeResponse) obj;
                int state = response.getState();
                // Only state 1 counts as success; any other value shows the failure toast and
                // leaves the list unchanged.
                if (state == 1) {
                    if (mAdapter != null && mDelTeam != null) {
                        // Removal matches by Team.equals, and clearing mDelTeam prevents a later
                        // reply from removing it again.
                        mAdapter.remove(mDelTeam);
                        mDelTeam = null;
                        if (mActivity != null){
                            // Removing the last remaining team leaves the list empty, so the host
                            // switches to NoHomesFragment just as it does after an empty load.
                            if (mAdapter.getCount() == 0) {
                                //进入无家庭处理页
                                mActivity.showMainFragment(NoHomesFragment.class);
                            }
                        }
                    }
                    Tools.showToast("删除成功");
                }
                else {
                    Tools.showToast("删除失败");
                }
            }
        }
        // Runs after every success, including deletes, so the loading dialog and any refresh
        // indicator are always closed.
        if (mActivity != null) {
            mActivity.dismissLoadingDialog();
        }
        onLoadFinish();
    }

    @Override
    public void onFailure(String name, Throwable error, int errorNo, String strMsg) {
        // Shows the server message whichever request failed, then resets the loading UI just as a
        // success does.
        Tools.showToast(strMsg);
        if (mActivity != null) {
            mActivity.dismissLoadingDialog();
        }
        onLoadFinish();
    }

    private void onLoadFinish() {
        // Stops both pull indicators and stamps the header with the current time in the
        // "yyyy-MM-dd HH:mm" format.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        //刷新更新时间
        mListView.setRefreshTime(DateUtils.getNowDateFormat("yyyy-MM-dd HH:mm"));
    }

    //弹出对话框按返回键关闭
    @Override
    public void onBackPressed() {
        // Dismissing triggers each dialog's dismiss listener, which also clears the back target
        // and the cached field.
        if (mAlertView != null) {
            mAlertView.dismiss();
        }
        if (mDelAlertView != null) {
            mDelAlertView.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        // Set before loadData so that onResponeStart sees it and skips the loading dialog.
        isRefresh = true;
        loadData();
    }

    @Override
    public void onLoadMore() {

    }

    private class HomeListAdapter extends BaseAdapter {

        /**
         * The adapter's own list; getData returns this same instance, so callers share it.
         */
        private ArrayList<Team> mListTeam = new ArrayList<Team>();

        public void setData(ArrayList<Team> teams) {
            // Copies the given teams into the internal list, so later changes to the response's
            // list do not affect what is shown.
            mListTeam.clear();
            mListTeam.addAll(teams);
        }

        public void remove(Team team) {
            // Removes only the first entry equal to the team, then refreshes the list.
            mListTeam.remove(team);
            notifyDataSetChanged();
        }

        public ArrayList<Team> getData() {
            return mListTeam;
        }

        @Override
        public int getCount() {
            return mListTeam.size();
        }

        @Override
        public Team getItem(int position) {
            return mListTeam.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across removals.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The inflated row and its holder are created only when no recycled view is available;
            // otherwise the holder comes back from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mActivity, R.layout.team_list_item, null);
                holder.recyclerView = (MyHorizontalScrollView) convertView.findViewById(R.id.recycler_view);
                holder.homeNameView = (TextView) convertView.findViewById(R.id.home_name);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            Team team = getItem(position);
            if (team != null) {
                Home home = team.getHome();
                if (home != null) {
                    holder.homeNameView.setText(home.getName());
                }
                // A new horizontal adapter is built for every bind, so a recycled row always shows
                // the members of the team now at this position.
                HomeListUserAdapter horAdapter = new HomeListUserAdapter(BaseApplication.getInstance(), team);
                horAdapter.setList(team.getListUser());
                holder.recyclerView.initDatas(horAdapter);
                holder.recyclerView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

                    @Override
                    public void onClick(View view, int position) {
                        // Reads the Team from the child view's R.id.tag_obj tag rather than
                        // capturing the outer team, then follows the same path as a row tap.
                        Team team = (Team) view.getTag(R.id.tag_obj);
                        enterTeamDetail(team);
                    }
                });
                holder.recyclerView.setOnItemLongClickListener(new MyHorizontalScrollView.OnItemLongClickListener() {

                    @Override
                    public void onLongClick(View view, int position) {
                        // A long press on a member follows the same path as a long press on the
                        // row.
                        Team team = (Team) view.getTag(R.id.tag_obj);
                        showActionDialog(team);
                    }
                });
            }

            return convertView;
        }

        /**
         * Holds the row's views so that recycled rows skip findViewById.
         */
        public class ViewHolder {

            private TextView homeNameView;
            private MyHorizontalScrollView recyclerView;

        }
    }

}
