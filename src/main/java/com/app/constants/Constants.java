/*
 * Holds shared literal values: meta keys read by ConfigConstants, server result codes, broadcast
 * action strings, dialog and screen type numbers, and state flags for cards, praise and nearby
 * items. Each value only means something where it is compared, so a sender and its receiver must
 * use the same constant, and editing a value breaks that match without any error.
 */
package com.app.constants;

public class Constants {
    // Meta配置参数-环境
    public final static String META_API_HOST = "api_host";
    // 版本类型
    public final static String META_VER_TYPE = "ver_type";
    // Meta配置参数-日志开关
    public final static String META_LOG_FLAG = "logFlag";
    /**
     * Key of another meta entry beside api_host and logFlag, the two that ConfigConstants reads
     * when it is loaded.
     */
    public final static String META_RELEASE = "release";

    /**
     * Both 0 and 200 carry the OK name, so a success test that checks only one of them treats the
     * other as a failure; 201 is a separate result named for resetting the login.
     */
    public static final int ERROR_CODE_OK_0 = 0;
    public static final int ERROR_CODE_OK_200 = 200;
    public static final int ERROR_CODE_RESET_LOGIN = 201;

    /** 意向通知 */
    public static final String RECEIVER_PUSH_ACTION = "com.yy.PUSH_ACTION ";
    /** 轮询意向通知 */
    public final static String RECEIVER_LOOP_NOTIFICATION = "com.yy.LOOP_NOTIFICATION";
    /** 轮询私信消息 */
    public final static String RECEIVER_PUSH_PRIVATE_MSG = "com.yy.PUSH_PRIVATE_MSG";
    /**
     * Broadcast actions match only on the exact string, including the trailing space in this
     * literal, so senders and receivers should both use the constant rather than retyping it.
     */
    public final static String RECEIVER_PUSH_IMG_MSG_ACTION = "com.yy.PUSH_IMG_MSG_ACTION ";
    public final static String RECEIVER_SHOW_SAYHELLO_ERROR = "com.yy.SHOW_SAYHELLO_ERROR";
    public final static String RECEIVER_AUTH_FAILED = "com.yy.AUTH_FAILED";
    public final static String RECEIVER_UPDATE_SESSION_ID= "com.yy.UPDATE_SESSION_ID";
    public final static String RECEIVER_RESET_LOGIN= "com.yy.RESET_LOGIN";

    /**
     * These two actions use a different prefix from the com.yy ones above, and each is its own
     * string, so a receiver registered for closing activities does not get the home-activity
     * close.
     */
    public final static String RECEIVER_CLOSE_ACTIVITY_ACTION = "com.youyuan.CLOSE_ACTIVITY";
    public final static String RECEIVER_CLOSE_HOME_ACTIVITY_ACTION = "com.youyuan.CLOSE_HOME_ACTIVITY";


    /** pop_common_dialog 弹框类型 */
    public static final int PROVINCE_CHANGE_DIALOG_TYPE = 1;
    /**
     * Dialog type numbers run from 1 to 11 with no gaps or repeats; a new type should take 12 so
     * that each type can still be told apart.
     */
    public static final int PULL_BLACK_DIALOG_TYPE = 2;
    public static final int CUSTOMER_SERVICE_DIALOG_TYPE = 3;
    public static final int UPLOAD_IMAGE_TYPE = 4;
    public static final int SAY_HELLO_DIALOG_TYPE = 5;//直接点击打招呼 回复
    public static final int EXIT_DIALOG_TYPE = 6;//退出应用
    public static final int FLAG_QUCIK_REPLY = 7;//快速回复主题菜单
    public static final int FLAG_OVER_LOOK_TYPE = 8;//长按手势查看类别弹框
    public static final int FLAG_RECORD_SELECT_TYPE = 9;//开启录屏弹框
    public static final int FLAG_WOMAN_PERSONAL_LETTER = 10;//女神语音私信弹框
    public static final int FLAG_IDENTITY_AUTH = 11;//实名认证弹框
    /** 私聊界面类型 */
    public static final int MSG_REPLY = 1;//回复
    /**
     * Private-chat screen types reuse 1 to 3, the same numbers as the first three dialog types, so
     * a value from one set must not be read where the other set is expected.
     */
    public static final int MSG_ACCORD = 2;//合拍
    public static final int MSG_REPLY_COMMENT = 3;//评论


    /** pop_common_dialog参数 */
    public static final String FLAG_COMMOM_DIALOG_TYPE = "type";
    /**
     * The dialog's type number is stored under "type", the same string as KeyConstants.KEY_TYPE,
     * so the two constants address one slot in an extras bundle.
     */
    public static final String FLAG_COMMOM_DIALOG_OBJS = "objs";

    public static final String FLAG_WOMAN_VOICE_DIALOG_TYPE = "dialogType";


    public static final String FLAG_EMPTY_IMAGE = "empty";

    /**
     * Card dialog kinds are the ints 1 and 2, while the card state below uses strings.
     */
    public static final int LMSG_CARD_DIALOG = 1;//active触发的弹框

    public static final int LMSG_CARD_FINISH_DIALOG = 2;//发送刮刮卡


    /**
     * Card state is a String, "0" or "1", unlike the int praise flags below, so it must be
     * compared with equals rather than ==.
     */
    public static final String LMSG_CARD_NO = "0"; //还没有刮卡

    public static final String LMSG_CARD_ONE = "1"; //已经刮卡


    /**
     * The key "entrance_1" goes with one of the two int values, 1 or 2, that follow.
     */
    public static final String KEY_RECEIVE_LETTER_ENTRANCE = "entrance_1";

    public static final int VALUE_RECEIVE_LETTER_ENTRANCE_1 = 1;

    public static final int VALUE_RECEIVE_LETTER_ENTRANCE_2 = 2;

    /**
     * Praise flags are the ints 0 and 1, the same numbers as the nearby say-hello flags, so the
     * two must not be mixed.
     */
    public static final int LMSG_PRAISE_NO = 0; //还没有点赞

    public static final int LMSG_PRAISE_ED = 1; //已经点赞


    // 附近还未打招呼的用户
    public static final int NEARBY_SAY_HELLONO = 0;
    // 附近已经打招呼的用户
    public static final int NEARBY_SAY_HELLOED = 1;


    // 首页附近默认空
    public static final int NEARBY_TYPE_DEFAULT = 0;
    // 首页附近是用户
    public static final int NEARBY_TYPE_PERSON = 1;
    // 首页附近是动态、话题
    public static final int NEARBY_TYPE_LMSG = 2;

}
