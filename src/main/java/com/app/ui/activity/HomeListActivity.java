/*
 * Shows the members of a team's home as a swipeable list whose header shows the home's name, and
 * lets the user rename the home, add members or delete them. The Team passed in the intent seeds
 * both mHome and the adapter. Results from the edit and search screens come back through
 * onActivityResult, which updates the header or the list. A swipe-delete stores the row and user,
 * then sends a delContacts request, and onSuccess later removes that row. The isAddUser flag
 * decides whether leaving the screen posts a refresh event.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.BaseApplication;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.listener.RefreshTeamListEvent;
import com.app.model.Home;
import com.app.model.Image;
import com.app.model.Team;
import com.app.model.User;
import com.app.model.request.DelContactsRequest;
import com.app.model.response.DelContactsResponse;
import com.app.ui.BaseActivity;
import com.app.ui.fragment.ActionBarFragment;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.util.image.VolleyUtil;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;
import com.app.widget.com.baoyz.swipemenulistview.SwipeMenu;
import com.app.widget.com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.app.widget.com.baoyz.swipemenulistview.SwipeMenuItem;
import com.app.widget.com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

/**
 * 家团队成员列表
 */
public class HomeListActivity extends BaseActivity implements ResponeCallBack {

    private HomeListAdapter mAdapter;
    private SwipeMenuListView mListView;
    private Team mTeam;
    private static final int REQUESTCODE_1000 = 1000;
    private static final int REQUESTCODE_1001 = 1001;
    /**
     * Adapter index of the row whose delete request is in flight, so onSuccess, which gets only
     * the response, knows what to drop; -1 means no pending row.
     */
    private int mDelPosition = -1;
    private TextView mHomeName;
    private Home mHome;
    /**
     * Last user deleted or added here; it is carried in every RefreshTeamListEvent this screen
     * posts.
     */
    private User mDelUser;
    /**
     * Set for a new team, after a home edit returns a home, or after a member is added; when true,
     * leaving the screen posts a refresh event.
     */
    private boolean isAddUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_list_layout);
        mTeam = (Team) getIntent().getSerializableExtra("team");
        // A missing extra defaults to false, and this flag can only turn isAddUser on, never off.
        boolean isNewTeam = getIntent().getBooleanExtra("isNewTeam" ,false);
        if(isNewTeam){
            isAddUser = true;
        }
        init();
    }

    private void init() {
        ActionBarFragment actionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.home_list_bar_fragment);
        actionBar.setLeftBtn(R.drawable.btn_back, "返回", new ActionBarFragment.IActionBarLeftOnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setRightBtnName("添加成员", new ActionBarFragment.IActionBarRightBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                // The current home, possibly null, goes to the search screen; its result arrives
                // in onActivityResult under REQUESTCODE_1001.
                Intent intent = new Intent(mContext, SearchContactsActivity.class);
                intent.putExtra("home", mHome);
                startActivityForResult(intent, REQUESTCODE_1001);
            }
        });
        //头部视图
        View headerView = View.inflate(mContext, R.layout.home_list_header_view_layout, null);
        mHomeName = (TextView) headerView.findViewById(R.id.home_name);
        // The prompt text stays unless the team carries a home with a name.
        mHomeName.setText(R.string.str_input_home_name);

        if (mTeam != null) {
            mHome = mTeam.getHome();
            if (mHome != null) {
                mHomeName.setText(mHome.getName());//设置家名称
            }
        }

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming needs an existing home id, so tapping the header does nothing until a
                // home exists.
                if (mHome == null) {
                    return;
                }
                Intent intent = new Intent(mContext, CreateHomeActivity.class);
                intent.putExtra("homeName", mHome.getName());
                intent.putExtra("homeId", mHome.getId());
                startActivityForResult(intent, REQUESTCODE_1000);

            }
        });
        mListView = (SwipeMenuListView) findViewById(R.id.listView);
        mAdapter = new HomeListAdapter();
        if (mTeam != null) {
            mAdapter.setData(mTeam.getListUser());
        }
        // The header is added before setAdapter, the order ListView has always accepted for header
        // views.
        mListView.addHeaderView(headerView);//添加头部
        mListView.setHeaderDividersEnabled(false);
        mListView.setAdapter(mAdapter);

        // Each row gets exactly one 90dp red delete item, so 0 is the only menu index the click
        // listener below can receive.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,	0x3F, 0x25)));
                deleteItem.setWidth(Tools.dp2px(90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                User mUser = mAdapter.getItem(position);
                switch (index) {
                    case 0:
                        // Without a home id to delete from, or without a user, no request is sent
                        // and nothing is remembered.
                        if (mHome == null || mUser == null) return false;
                        mDelPosition = position;
                        mDelUser = mUser;

                        // The member id is sent as a string, together with the home id.
                        DelContactsRequest request = new DelContactsRequest(mHome.getId(), String.valueOf(mUser.getId()));
                        RequestApiData.getInstance().delContacts(request, DelContactsResponse.class, HomeListActivity.this);
                        break;
                }
                return false;
            }
        });


    }

    @Override
    public void onBackPressed() {
        // The flag false marks this as a leave or add refresh; a successful delete posts the same
        // event with true.
        if(isAddUser){
            EventBusHelper.getDefault().post(new RefreshTeamListEvent(mDelUser ,false));
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens are ignored, so a back-out changes neither the header nor the
        // list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_1000:
                    if (mHomeName != null && data != null) {
                        // If the result lacks a "home" extra, mHome becomes null, which disables
                        // header taps and deletes until a home is set again.
                        mHome = (Home) data.getSerializableExtra("home");
                        if (mHome != null) {
                            // Writing the returned home back into mTeam keeps the team object in
                            // step with the header.
                            mTeam.setHome(mHome);
                            mHomeName.setText(mHome.getName());
                            isAddUser = true;
                        }
                    }
                    break;
                case REQUESTCODE_1001:
                    if (mAdapter != null && data != null) {
                        User user = (User) data.getSerializableExtra("user");
                        if (user != null) {
                            isAddUser = true;
                            mDelUser = user;
                            // The new member is inserted at the top of the list, and mDelUser
                            // records it so the back-press event carries the added user.
                            mAdapter.addUser(user);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onResponeStart(String apiName) {
        // Only the delete request shows a loading dialog; onSuccess and onFailure close it.
        if ("delContacts".equals(apiName)) {
            showLoadingDialog("删除联系人");
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object object) {
        if ("delContacts".equals(apiName)) {
            if (object instanceof DelContactsResponse) {
                DelContactsResponse response = (DelContactsResponse) object;
                // State 1 means the server accepted the delete; any other state shows a failure
                // toast and keeps the row.
                if (response.getState() == 1) {
                    // The -1 guard stops a second response from removing another row; resetting it
                    // afterwards re-arms the guard.
                    if (mDelPosition != -1) {
                        mAdapter.remove(mDelPosition);
                        mAdapter.notifyDataSetChanged();
                        mDelPosition = -1;
                    }
                    EventBusHelper.getDefault().post(new RefreshTeamListEvent(mDelUser ,true));
                    Tools.showToast("删除成功");
                } else {
                    Tools.showToast("删除失败");
                }
            }
        }
        // The dialog is dismissed after every response, whatever the api name or state.
        dismissLoadingDialog();
    }

    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
        // The failure path shows the message supplied by the network layer and leaves the pending
        // position untouched.
        Tools.showToast(strMsg);
        dismissLoadingDialog();
    }


    /**
     * Keeps its own ArrayList filled from the team's list, so adding and removing rows changes
     * only this list, not the team's.
     */
    private class HomeListAdapter extends BaseAdapter {
        private ArrayList<User> listUser;


        private HomeListAdapter() {
            listUser = new ArrayList<User>();
        }

        private void setData(ArrayList<User> list) {
            // A null or empty list leaves the adapter empty instead of failing.
            if (list != null && list.size() > 0) {
                listUser.addAll(list);
            }
        }

        /**
         * Does not notify the list by itself; onSuccess calls notifyDataSetChanged right after,
         * unlike addUser, which notifies on its own.
         */
        public void remove(int index) {
            listUser.remove(index);
        }

        public void addUser(User object) {
            listUser.add(0, object);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return listUser.size();
        }

        @Override
        public User getItem(int position) {
            return listUser.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift after a row is removed or a user is inserted
            // at the top.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.home_list_item_layout, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            User mUser = getItem(position);
            if (mUser != null) {
                // Name and image are cleared first, so a recycled row never keeps the previous
                // user's data when this user has no name or image.
                holder.userName.setText("");
                holder.userImg.setImageDrawable(null);
                String userName = mUser.getName();
                if (!StringUtils.isEmpty(userName)) {
                    holder.userName.setText(userName);
                }
                Image mImage = mUser.getImage();
                if (mImage != null) {
                    String imgUrl = mImage.getThumbnailUrl();
                    ImageView imageView = holder.userImg;
                    // The image is requested at the size set in the view's layout params.
                    int width = imageView.getLayoutParams().width;
                    int height = imageView.getLayoutParams().height;
                    // The view is tagged with the current thumbnail URL before any request starts,
                    // even when that URL is empty.
                    imageView.setTag(imgUrl);
                    if (!StringUtils.isEmpty(imgUrl)) {
                        BaseApplication.getInstance().getImageLoader().get(imgUrl, VolleyUtil.getImageListener(imageView),
                                width, height, true);
                    }
                }
            }
            return convertView;
        }

        class ViewHolder {
            private ImageView userImg;
            private TextView userName;

            public ViewHolder(View view) {
                userImg = (ImageView) view.findViewById(R.id.list_user_img);
                userName = (TextView) view.findViewById(R.id.list_user_name);
                // Storing the holder as the view's tag lets getView read it back when convertView
                // is recycled.
                view.setTag(this);
            }
        }
    }

}
