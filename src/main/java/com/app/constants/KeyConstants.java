/*
 * Names the keys used to pass values between screens in Intent extras, to read fields from server
 * replies, to cache data and to send request parameters. A key links a writer and a reader only
 * when both use exactly the same string, so callers refer to these constants rather than retyping
 * literals. Several constants hold a value that differs from their own name, so the string value,
 * not the constant's name, decides which entry is matched.
 */
package com.app.constants;

/**
 * 交互数据存储常量类-Intent或者PageData等，主要是后台返回和前端缓存
 */
public class KeyConstants {
    
    /**
     * Intent页面跳转传递的数据key值
     */
    // 跳转来源
    public static final String KEY_FROM = "from";
    //手机屏幕宽度
    public final static String KEY_SCREENWIDTH = "screenWidth";
    //手机屏幕高度
    public final static String KEY_SCREENHEIGHT = "screenHeight";
    //手机密度
    public final static String KEY_DENSITY = "density";
    //手机密度DPI
    public final static String KEY_DENSITYDPI = "densityDpi";
    //弹框消息
    public final static String KEY_DIALOGMSG = "dialogMsg";
    //消息文字颜色
    public static final String KEY_MSGTEXTCOLOR = "msgTextColor";
    /**
     * homeName, home and homeId are three separate keys; a value stored under one is not found
     * under the others.
     */
    public final static String KEY_HOMENAME = "homeName";

    public static final String KEY_IMAGEPOSITION = "imagePosition";
    public static final String KEY_USER = "user";
    public static final String KEY_BASEINFO = "baseInfo";
    //子列表选取名称
    public static final String KEY_LISTBUTTONTEXT = "listButtonText";
    public static final String KEY_LISTIMAGE = "listImage";
    //默认显示文本
    public static final String KEY_DEFAULTTEXT = "defaultText";
    /**
     * Each button's image and name use their own keys, four in all for the left and right buttons.
     */
    public static final String KEY_LEFTBTNIMAGE = "leftBtnImage";
    public static final String KEY_RIGHTBTNIMAGE = "rightBtnImage";

    public static final String KEY_LEFTBTNNAME = "leftBtnName";
    public static final String KEY_RIGHTBTNNAME = "rightBtnName";
    //浏览器地址
    public static final String KEY_URL = "url";

    // 类型
    public static final String KEY_TYPE = "type";
    // 修改的文本及最大字符长度
    public static final String KEY_MODIFY_TEXT = "modifyText";
    public static final String KEY_MAXTEXTLENGTH = "maxTextLength";

    // 新建团队的标识
    public static final String KEY_ISNEWTEAM = "isNewTeam";
    public static final String KEY_HOME = "home";
    /**
     * KEY_TAB_INIT holds the string "init", which differs from the tab key's own value "tab".
     */
    public static final String KEY_TAB = "tab";
    public static final String KEY_TAB_INIT = "init";
    // Activity是否被取消
    public static final String KEY_ISCANCEL = "isCancel";
    // 拍照是否裁减
    public static final String KEY_ISCROP = "isCrop";
    // Dialog Title
    public static final String KEY_TITLE = "title";
    // 修改资料
    public static final String KEY_MODIFY_TYPE = "modifyType";

    /**
     * 图片裁减选择
     */
    public static final String KEY_TEAM = "team";
    // 图片高度
    public static final String KEY_IMAGE_HEIGHT = "imageHidth";
    // 图片宽度
    public static final String KEY_IMAGE_WIDTH = "imageWidth";
    // 图片路径
    public static final String KEY_DATA = "data";
    // 图片选择的张数
    public static final String KEY_SELECTMAXNUM = "selectMaxNum";
    // 上传类型
    public static final String KEY_UPLOADTYPE = "uploadType";

    /**
     * 注册设备
     */
    // 平台信息
    public static final String KEY_PLATFORMINFO = "platformInfo";
    // 注册设备
    public static final String KEY_REGISTERDEVICE = "registerDevice";

    /**
     * 后台接口返回数据key值
     */
    // 返回值
    public static final String KEY_RET = "ret";
    /**
     * Reply fields are read by these exact names beside ret, so if the server renames a field, the
     * constant here has to change with it.
     */
    public static final String KEY_ERRCODE = "errcode";
    public static final String KEY_ERRMSG = "errmsg";

    /**
     * 缓存
     */
    // 通知
    public static final String KEY_NOTIFMESSAGE = "notifMessage";


    /**
     * Tools中构造的map数据通用Key
     */
    public static final String KEY_LAT = "lat";
    /**
     * Latitude and longitude go under separate keys, so a full position needs both entries.
     */
    public static final String KEY_LNG = "lng";
    public static final String KEY_CURRENTPHOTOPATH = "currentPhotoPath";

    // 用于提交服务器的key值
    public static final String KEY_NICKNAME = "name";
    /**
     * KEY_NICKNAME, just above, sends the nickname under the string "name", not under a value
     * matching its constant name.
     */
    public static final String KEY_SESSIONID = "sessionId";
    public static final String KEY_SENDMSGTYPE = "sendMsgType";// 请求发送短信的类型
    public static final String KEY_INVITE = "invite";// 使用邀请码

    /**
     * The four report keys all share the report prefix; reportUserId is a different key from the
     * plain userId further down.
     */
    public static final String KEY_REPORT_ID = "reportId";
    public static final String KEY_REPORT_TYPE = "reportType";
    public static final String KEY_REPORT_USER_ID = "reportUserId";
    public static final String KEY_REPORT_NAME = "reportName";
    //尚未上传的imgMsgId
    public static final String KEY_IMGMSGID = "imgMsgId";

    public static final String KEY_USER_ID = "userId";

    public static final String KEY_TOPIC = "topic";

    public static final String KEY_TOPIC_ID = "topicId";

    /** 最后一次刷新消息时间 */
    public static final String KEY_LASTREFRESHMSGTIME = "lastRefreshMsgTime";

    /**
     * city and cityName are different keys, as are address and currentAddress below, so each pair
     * holds two separate values.
     */
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_CITY = "city";
    public static final String KEY_CITYNAME = "cityName";
    public static final String KEY_HOMEID = "homeId";

    /**
     * System messages and image messages are kept under separate keys.
     */
    public static final String KEY_SYSMSG = "sysMsg";
    public static final String KEY_IMGMSG = "imgMsg";

    public static final String KEY_CURRENTADDRESS = "currentAddress";

    // 通知开关
    public static final String KEY_NOTIFICATION = "notification";

}
