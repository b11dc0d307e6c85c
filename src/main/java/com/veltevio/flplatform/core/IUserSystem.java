/*
 * One void method per page action; most take the JSON object or the single string carried by a
 * page message. Since nothing returns a value, any answer for the page has to go back through a
 * separate call such as callJS.
 */
package com.veltevio.flplatform.core;

import org.json.JSONObject;

/**
 * The callbacks through which the game page reaches the platform. AppActivity routes the page's
 * messages to them; MainActivity fills them.
 */
public interface IUserSystem {
    void runRuntime();

    void cmd(JSONObject data);

    void showVideoAds(JSONObject data);

    void getGameChannelId();

    void onGoShare(JSONObject data);

    void restart();

    void copyToClipBoard(String s);

    void callJS(String msg);

    void onExitGameDialog();

    void onFinallyExitGame();

    void onGoInit();

    void onGoLogin();

    void onGoLogout();

    void onGoPurchase(JSONObject value);

    void onGoSwitchUser();

    void onLoginRsp(JSONObject value);

    void onNeedUpdateNativeRuntime(String downloadUrl);

    void onOpenKefu();

    void onOpenURL(String url);

    void onShowTool(JSONObject value);

    void invokeLog(JSONObject command);

    void getChannelName();
}
