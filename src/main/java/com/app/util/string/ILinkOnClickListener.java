package com.app.util.string;

import android.view.View;

/**
 * 类描述:<br>
 *     链接点击回调
 */
public interface ILinkOnClickListener {
    /**
     * 点击链接时回调，被点击的文字已设置为view的tag
     */
    void onLinkClick(View view, String url);
}
