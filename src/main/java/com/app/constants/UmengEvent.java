/*
 * Holds the analytics event ids that screens report, grouped by screen as in the field comments,
 * and one helper that forwards an id to Umeng's MobclickAgent. Callers pass one of these fields to
 * onEvent, which supplies the context itself, so reporting needs only the id string. The string
 * value, not the field name, reaches the analytics service, so renaming a field changes nothing
 * there, while editing its value makes later reports arrive under a different id.
 */
package com.app.constants;

import com.app.BaseApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * The fields are static but not final, so any code may reassign one at runtime, and every later
 * report then carries the new value.
 */
public class UmengEvent {
     // 主界面 Activity Name = com.app.ui.activity.HomeActivity
    /** 主界面更换地址按钮 */
    public static String MAINVIEW_NAV_CHANGEADDRESS = "mainView_nav_changeAddress";
    /** 主界面我的资料按钮 */
    public static String MAINVIEW_NAV_MINEINFO = "mainView_nav_mineInfo";
    /** 主界面发表话题按钮 */
    public static String MAINVIEW_NAV_RELEASETOPIC = "mainView_nav_releaseTopic";

     // 附近页
    /** 附近页界面布局加载 */
    public static String NEARLIST_VIEW = "nearList_view";
    // 附近列表-附近的用户
    /** 附近页用户列表点击事件 */
    public static String NEARLIST_NEARUSER_LIST = "nearList_nearUser_list";
    // 附近列表-附近的动态
    /** 附近页-附近的动态-圈详情 */
    public static String NEARLIST_NEARNEWS_DETAIL = "nearList_nearNews_detail";
    /** 附近页-附近的动态列表点击事件 */
    public static String NEARLIST_NEARNEWS_LIST = "nearList_nearNews_list";

    /**
     * Ids follow the pattern screen_section_action, with the suffix naming the tapped control;
     * this praise id differs from NEARLIST_TOPIC_PRAISE, so praise on news and praise on topics in
     * the nearby list are counted apart.
     */
    public static String NEARLIST_NEARNEWS_LIST_PRAISE = "nearList_nearNews_list_praise";
    /**
     * Chat started from a news item here is reported apart from NEARLIST_TOPIC_ICONCHAT, which
     * covers the avatar chat on topics.
     */
    public static String NEARLIST_NEARNEWS_LIST_CHAT = "nearList_nearNews_list_chat";
    // 附近列表-最新的话题
    /** 附近页-最新的话题-圈详情 */
    public static String NEARLIST_TOPIC_DETAIL = "nearList_topic_detail";
    /**
     * Praise, comment and avatar-chat actions in the latest-topics section each send their own id
     * under the nearList_topic prefix.
     */
    public static String NEARLIST_TOPIC_PRAISE = "nearList_topic_praise";
    public static String NEARLIST_TOPIC_COMMENT = "nearList_topic_comment";
    public static String NEARLIST_TOPIC_ICONCHAT = "nearList_topic_iconChat";

     // 我的页
    /** 我的页布局加载 */
    public static String MINE_VIEW = "mine_view";
    /** 我的页聊天列表点击事件 */
    public static String MINE_CHAT_LIST = "mine_chat_list";
    /** 我的页我发布的话题跳转到圈详情 */
    public static String MINE_TOPIC_DETAIL = "mine_topic_detail";

    /**
     * Counterpart of MINE_TOPIC_DETAIL for news items opened from the same page.
     */
    public static String MINE_NEARNEWS_DETAIL = "mine_nearNews_detail";

    /**
     * Praise and comment are split by item kind, topic or nearby news, which gives four separate
     * ids for the mine page.
     */
    public static String MINE_TOPIC_PRAISE = "mine_topic_praise";
    public static String MINE_NEARNEWS_PRAISE = "mine_nearNews_praise";
    public static String MINE_TOPIC_COMMENT = "mine_topic_comment";
    public static String MINE_NEARNEWS_COMMENT = "mine_nearNews_comment";

    /** 我的页话题点击头像聊天 */
    public static String MINE_TOPIC_ICONCHAT = "mine_topic_iconChat";

     // 聊天列表页
    /** 聊天列表页布局加载 */
    public static String CHATLIST_VIEW = "chatlist_view";
    /** 聊天列表页列表点击事件 */
    public static String CHATLIST_ITEM = "chatlist_item";

     // 聊天页
    /** 聊天页布局加载 */
    public static String CHATVIEW_VIEW = "chatView_view";
    /** 聊天页-点击发送文字 */
    public static String CHATVIEW_SEND_TEXT = "chatView_send_text";
    /** 聊天页-点击发送图片 */
    public static String CHATVIEW_SEND_IMAGE = "chatView_send_image";
    /** 聊天页-点击语音 */
    public static String CHATVIEW_SEND_VOICE = "chatView_send_voice";

     // 发表话题
    /** 发表话题页布局加载 */
    public static String RELEASETOPIC_VIEW = "releaseTopic_view";
    /** 发布话题-点击添加图片 */
    public static String RELEASETOPIC_ADDIMAGE = "releaseTopic_addImage";
    /** 发布话题-点击更换位置按钮 */
    public static String RELEASETOPIC_CHANGEADDRESS = "releaseTopic_changeAddress";
    /** 发布话题-点击发布按钮 */
    public static String RELEASETOPIC_RELEASE = "releaseTopic_release";

     // 圈详情
    /** 圈详情布局加载 */
    public static String TOPICVIEW_VIEW = "topicView_view";
    /** 圈详情-我的圈点击删除按钮 */
    public static String TOPICVIEW_DELETE = "topicView_delete";
    /** 圈详情-点击点赞按钮 */
    public static String TOPICVIEW_PRAISE = "topicView_praise";
    /** 圈详情-点击分享按钮 */
    public static String TOPICVIEW_SHARE = "topicView_share";
    /** 圈详情-点击我要回复 */
    public static String TOPICVIEW_SEND_TEXT = "topicView_send_text";
    /** 圈详情-点击发送图片 */
    public static String TOPICVIEW_SEND_IMAGE = "topicView_send_image";
    /** 圈详情-点击语音 */
    public static String TOPICVIEW_SEND_VOICE = "topicView_send_voice";
    /** 圈详情-点击举报 */
    public static String TOPICVIEW_REPORT = "topicView_report";

     // 附近用户
    /** 附近用户页布局加载 */
    public static String NEARUSERVIEW_VIEW = "nearUserView_view";
    /** 附近用户页-用户列表点击事件 */
    public static String NEARUSERVIEW_DETAIL = "nearUserView_detail";

     // 附近用户详情
    /** 附近用户详情页布局加载 */
    public static String NEARUSERDETAILVIEW_VIEW = "nearUserDetailView_view";
    /** 附近用户页-附近用户详情页-点击举报按钮 */
    public static String NEARUSERDETAILVIEW_REPORT = "nearUserDetailView_report";
    /** 附近用户页-附近用户详情页-点击私信按钮 */
    public static String NEARUSERDETAILVIEW_CHAT = "nearUserDetailView_chat";
    /** 附近用户页-附近用户详情-话题列表点击事件 */
    public static String NEARUSERDETAILVIEW_TOPIC = "nearUserDetailView_topic";
    /** 附近用户页-附近用户详情-附近的动态列表点击事件 */
    public static String NEARUSERDETAILVIEW_NEARNEWS = "nearUserDetailView_nearNews";

    /**
     * The user detail page splits praise and comment by item kind in the same way, with four ids
     * under the nearUserDetailView prefix.
     */
    public static String NEARUSERDETAILVIEW_TOPIC_PRAISE = "nearUserDetailView_topic_praise";
    public static String NEARUSERDETAILVIEW_NEARNEWS_PRAISE = "nearUserDetailView_nearNews_praise";
    public static String NEARUSERDETAILVIEW_TOPIC_COMMENT = "nearUserDetailView_topic_comment";
    public static String NEARUSERDETAILVIEW_NEARNEWS_COMMENT = "nearUserDetailView_nearNews_comment";

     // 附近的动态
     /** 附近的动态页布局加载 */
     public static String NEARNEWSVIEW_VIEW = "nearNewsView_view";
    /** 附近的动态页-附近的动态列表点击事件 */
    public static String NEARNEWSRVIEW_DETAIL = "nearNewsrView_detail";
    /**
     * These two use the nearNewsrView prefix, while the delete, praise and share ids below use
     * nearNewsView, so NEARNEWSRVIEW_PRAISE and NEARNEWSVIEW_PRAISE send different ids, and a
     * total of praise on this page has to add both.
     */
    public static String NEARNEWSRVIEW_PRAISE = "nearNewsrView_praise";
    public static String NEARNEWSRVIEW_COMMENT = "nearNewsrView_comment";

    /** 附近的动态页-删除 */
    public static String NEARNEWSVIEW_DELETE = "nearNewsView_delete";
    /** 附近的动态页-点赞 */
    public static String NEARNEWSVIEW_PRAISE = "nearNewsView_praise";
    /** 附近的动态页-分享 */
    public static String NEARNEWSVIEW_SHARE = "nearNewsView_share";
    /** 附近的动态页-点击我要回复 */
    public static String NEARNEWSVIEW_SEND_TEXT = "nearNewsView_send_text";
    /** 附近的动态页-点击发送图片 */
    public static String NEARNEWSVIEW_SEND_IMAGE = "nearNewsView_send_image";
    /** 附近的动态页-点击语音 */
    public static String NEARNEWSVIEW_SEND_VOICE = "nearNewsView_send_voice";
    /** 附近的动态页-点击举报 */
    public static String NEARNEWSVIEW_REPORT = "nearNewsView_report";

    // 我的资料
    /** 我的资料布局加载 */
    public static String MINEINFO_VIEW = "mineInfo_View";
    /** 我的资料-修改昵称 */
    public static String MINEINFO_CHANGENICK = "mineInfo_changeNick";
    /** 我的资料-修改签名 */
    public static String MINEINFO_CHANGESIGN = "mineInfo_changeSign";
    /** 我的资料-修改头像 */
    public static String MINEINFO_CHANGEICON = "mineInfo_changeIcon";
    /** 我的资料-举报 */
    public static String MINEINFO_REPORT = "mineInfo_report";
    /** 评分 */
    public static String MINEINFO_GRADE = "mineInfo_grade";
    /** 注销登录 */
    public static String MINEINFO_LOGOUT = "mineInfo_logout";


    /**
     * 事件统计
     */
    public static void onEvent(String key){
        // Records one occurrence of the given id with the context from
        // BaseApplication.getInstance(), so callers need no Context of their own; the string is
        // sent as given, including ids that are not declared here.
        MobclickAgent.onEvent(BaseApplication.getInstance(), key);
    }

}
