package com.app.constants;

/**
 * 从哪里跳转过来的，目的（From）
 */
public class FromConstants {

    /** 消息页-系统消息 */
    public static final String KEY_MESSAGEACTIVITY_SYSMSG = "MessageActivity_sysMsg";

    /** 消息页-消息图片 */
    public static final String KEY_MESSAGEACTIVITY_IMGMSG = "MessageActivity_imgMsg";

    /** 私信动态 */
    public static final String KEY_PRIVATEMSG = "privateMsg";

    /** 邮箱激活页-邀请记录 */
    public static final String KEY_VERIFYINVITEACTIVITY = "VerifyInviteActivity";

    /** webView */
    public static final String KEY_WEBVIEW = "webview";

    /** 动态详情->用于处理回复和删除逻辑 */
    public static final String KEY_TOPIC_DETAIL = "topicDetail";

    /** 评论->用于处理回复逻辑 */
    public static final String KEY_TOPICCOMMENT = "topicComment";

}
