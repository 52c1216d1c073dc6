/*
 * Builds avatar rows for a team's member list in the style of a list adapter: each row shows a
 * user's thumbnail loaded through the application's image loader. The user list can be replaced
 * with setList and edited with addUser and removeUser, and getView reads it by position.
 */
package com.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.BaseApplication;
import com.app.R;
import com.app.model.Image;
import com.app.model.Team;
import com.app.model.User;
import com.app.util.image.VolleyUtil;
import com.app.util.string.StringUtils;

import java.util.ArrayList;

public class HomeListUserAdapter {

    private LayoutInflater mInflater;
    private ArrayList<User> mListUser = new ArrayList<User>();
    /**
     * Attached to each row view under R.id.tag_obj so code holding a row can reach the team.
     */
    private Team team;

    public void setList(ArrayList<User> listUser) {
        // Keeps the caller's list itself, so later addUser and removeUser calls change that list
        // too; passing null makes getCount return 0 and both edit methods do nothing.
        this.mListUser = listUser;
    }

    public HomeListUserAdapter(Context context, Team team) {
        mInflater = LayoutInflater.from(context);
        this.team = team;
    }

    public void removeUser(User user) {
        if (mListUser != null) {
            for (User u : mListUser) {
                if (u != null && u.getId() == user.getId()) {
                    // Removing inside the for-each loop is allowed only because the break ends the
                    // iteration at once; only the first user with a matching id is removed.
                    mListUser.remove(u);
                    break;
                }
            }
        }
    }

    public void addUser(User user) {
        if (mListUser != null) {
            mListUser.add(user);
        }
    }

    public int getCount() {
        if (mListUser == null) {
            return 0;
        }
        return mListUser.size();
    }

    public User getItem(int position) {
        return mListUser.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when users are added or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.team_list_user_item,
                    parent, false);
            viewHolder.mImg = (ImageView) convertView
                    .findViewById(R.id.list_user_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Guards against a position past the end of a list that changed since the view asked for
        // it; the row is then returned without new content.
        if (getCount() > position) {
            final User user = getItem(position);
            final ImageView userImage = viewHolder.mImg;

            convertView.setTag(R.id.tag_obj, team);
            Image image = user.getImage();
            if (image != null) {
                String url = image.getThumbnailUrl();
                // The layout's fixed width and height are passed to the loader as the size to
                // decode the thumbnail to.
                int width = userImage.getLayoutParams().width;
                int height = userImage.getLayoutParams().height;
                userImage.setTag(url);
                if (!StringUtils.isEmpty(url)) {
                    BaseApplication.getInstance().getImageLoader().get(url, VolleyUtil.getImageListener(userImage), width, height, true);
                }
            }
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView mImg;
    }

}
