/*
 * Holds only static constants, with no state or methods: event name strings, a log tag prefix,
 * integer message codes, a permission request code and carrier codes for payment. Message codes
 * fall in bands, such as 200 to 202 for login, logout and user switch. Every value shown is
 * distinct, so a new code must avoid all existing numbers.
 */
package com.veltevio.flplatform.core;

public class Config {
    /**
     * Six activity lifecycle names share the "_FLPlatform" suffix, but the logout name below does
     * not, so code matching these strings must use each value exactly as written.
     */
    public static final String LUA_EVENT_APP_ON_ACTIVITY_STOP = "onActivityStop_FLPlatform";
    public static final String LUA_EVENT_APP_ON_ACTIVITY_START = "onActivityStart_FLPlatform";
    public static final String LUA_EVENT_APP_ON_ACTIVITY_CREATE = "onActivityCreate_FLPlatform";
    public static final String LUA_EVENT_APP_ON_ACTIVITY_PAUSE = "onActivityPause_FLPlatform";
    public static final String LUA_EVENT_APP_ON_ACTIVITY_RESUME = "onActivityResume_FLPlatform";
    public static final String LUA_EVENT_APP_ON_ACTIVITY_DESTORY = "onActivityDestory_FLPlatform";
    /**
     * The value uses the activity wording "onActivityRerun_FLPlatform" although the constant is
     * named for the game, so anything comparing strings sees that value.
     */
    public static final String LUA_EVENT_APP_ON_GAME_RERUN = "onActivityRerun_FLPlatform";
    public static final String LUA_EVENT_PLATFORM_USER_LOGOUT_DONE = "onPlatformUserLogoutDone";

    public static final String LOG_TAG_PREFIX = "FlPlatform";

    //状态：初始化
    public final static int MSG_START = 100;
    public final static int MSG_TOAST = 101;

    public final static int MSG_CALL_JS = 102;  //调用js

    public final static int MSG_RESTART = 103;
    public final static int MSG_COPY_STR = 104;
    public final static int MSG_GET_CHANNEL_NAME = 105;

    //打开网页  -----------------------------
    public static final int MSG_OPEN_URL = 110;
    public static final int MSG_INIT_WEBVIEW = 120;
    public static final int MSG_SET_FRAME_WEBVIEW = 130;
    public static final int MSG_SHOW_WEBVIEW = 140;
    public static final int MSG_CLOSE_WEBVIEW = 150;
    //播放视频
    public static final int MSG_PLAY_VIDEO = 160;
    //分享
    public static final int MSG_SHARE = 170;
    //执行runtime命令
    public static final int MSG_RUN_RUNTIME = 260;

    //dialog
    public final static int MSG_DIALOG_EXIT = 180;
    public final static int MSG_CONFIRM_EXIT = 190;

    public final static int MSG_GO_LOGIN = 200;
    public final static int MSG_GO_LOGOUT = 201;
    public static final int MSG_GO_SWITCHUSER = 202;
    public final static int MSG_GO_PURCHASE = 210;
    public static final int MSG_GO_SHOWTOOL = 220;
    public final static int MSG_GO_INVOKELOG = 230;
    public static final int MSG_GO_AGENTUPDATE = 240;
    public static final int MSG_GO_EXECUTECOMMAND = 250;

    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 99900001;


    /**
     * 移动
     */
    public final static int PAYMENT_CMCC = 1;
    /**
     * 电信
     */
    public final static int PAYMENT_CHINANET = 2;

    /**
     * 联通
     */
    public final static int PAYMENT_UNICOM = 3;

    /**
     * Negative values mark states with no carrier, which keeps them apart from the positive
     * carrier codes 1 to 3: -1 is no SIM card and -2 below is undefined.
     */
    public final static int PAYMENT_NO_SIM = -1;

    public final static int PAYMENT_UNDEFINED = -2;
}
