/*
 * Hosts the game as an AppActivity whose web view is driven by callbacks from the base class, and
 * answers those callbacks here. The constructor adds network permissions to the inherited
 * permission list, and setUserPrivacySettings fills in the consent prompt that is shown at start.
 * Two flags form an init handshake: onCreate sets _isInit, onGoInit sets _isJSReady and then asks
 * _checkInitCB to send an initCB message through callJS. The back key either steps back in web
 * view history or asks before quitting through finishAffinity. Most other overrides just defer to
 * the superclass or do nothing.
 */
package com.veltevio.game;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.flplatform.view.AlertDialogUtil;
import com.veltevio.flplatform.view.AppActivity;
import com.veltevio.flplatform.view.ShowUserPrivacySettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppActivity {

    /**
     * Set in onCreate and dereferenced by callJS, so callJS must not run before onCreate.
     */
    private static MainActivity app;
    private final String TAG = "MainActivity";
    private boolean switchLogin = false;

    /**
     * Set once the activity is created; with _isJSReady, gates the single initCB message.
     */
    private boolean _isInit = false;
    private boolean _isJSReady = false;

    public MainActivity() {
        // Copies the inherited permission array into a growable list so three network permissions
        // can be appended before the base class requests them.
        List<String> permissions = new ArrayList<>(Arrays.asList(mRequestPermissions));
        permissions.add(Manifest.permission.INTERNET);
        permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        permissions.add(Manifest.permission.ACCESS_WIFI_STATE);

        // The list now holds N + 3 entries while the old array holds N, so toArray allocates a
        // new, larger array and the inherited field ends up pointing at it.
        mRequestPermissions = permissions.toArray(mRequestPermissions);
    }

    /**
     * 检查是否初始化回调
     */
    private void _checkInitCB(){
        // Sends only when both flags are true. onCreate does not call this, so if onGoInit arrives
        // before onCreate, no initCB is ever sent.
        if(this._isInit && this._isJSReady){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("method","initCB");
                this.callJS(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void callJS(final String msg)
    {
        // Posts to the UI thread, so the log tag always carries the result of the main-thread
        // check made on that thread; the message itself is only logged here.
        app.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                LogUtil.log("callJS" + (Looper.getMainLooper().getThread() == Thread.currentThread()),msg);
            }
        });
    }

    /**
     * Left empty so the default back action never finishes the activity; back is handled in
     * dispatchKeyEvent instead.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only the key-down of back is handled here; the key-up and every other key fall through
        // to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Web view history takes priority, so the quit prompt appears only when there is no
            // earlier page to return to.
            if (mWebView != null && mWebView.canGoBack())
            {
                mWebView.goBack();
                return true;
            }
            // Continue only dismisses the dialog; exit dismisses it and then closes the task
            // through onFinallyExitGame.
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            }).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    MainActivity.this.onFinallyExitGame();
                }
            }).setMessage("确定要退出游戏吗?").create();
            dialog.show();

            // Returning true consumes the key so that nothing further reacts to it while the
            // dialog is up.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        this._isInit = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onExitGameDialog() {
        // finishAffinity closes this activity and the activities below it in the task that share
        // its affinity.
        finishAffinity();
    }

    @Override
    public void onFinallyExitGame() {
        finishAffinity();
    }

    @Override
    public void onGoInit() {
        // Marks the script side as ready, then re-checks, because initCB needs both this flag and
        // _isInit.
        this._isJSReady = true;
        this._checkInitCB();
    }

    @Override
    public void onGoLogin() {
        // The flag is cleared only after onCreate has run.
        if (this._isInit && switchLogin)
        {
            switchLogin = false;
        }
    }

    @Override
    public void onGoLogout() {
    }

    @Override
    public void onGoPurchase(JSONObject value) {

    }

    @Override
    public void onGoSwitchUser()
    {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLoginRsp(JSONObject value)
    {
    }

    @Override
    public void onNeedUpdateNativeRuntime(final String downloadUrl)
    {
        // The button routes the download link through onOpenURL, so the same external-view path is
        // used for both.
        AlertDialogUtil.popTipsDialog(this,"温馨提示", "包版本过低，请重新下载","前 往", false,  new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int which) {
                MainActivity.this.onOpenURL(downloadUrl);

            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onOpenKefu() {

    }

    @Override
    public void onOpenURL(String url)
    {
        // Hands the URL to whatever app handles ACTION_VIEW; startActivity throws
        // ActivityNotFoundException when no app can handle it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onShowTool(JSONObject value) {

    }
    @Override
    protected void setUserPrivacySettings()
    {
        // Builds a new settings object on each call and flags it to be shown at app start with the
        // given title and text.
        mShowUserPrivacySettings = new ShowUserPrivacySettings();
        mShowUserPrivacySettings.mIsShowOnAppStart = true;

        mShowUserPrivacySettings.mTitle = "温馨提示";
        mShowUserPrivacySettings.mTextTip =
        				 "亲爱的用户，感谢你的支持。为了更好保护您的权益，请您充分阅读并理解《用户协议》、《隐私政策》 ；\n"
                        +"1、为向您提供基本服务，我们会遵守正当、合法、必要的原则收集和使用必要的信息。\n"
                        +"2、基于您的授权我们可能会申请存储权限，用于您启动、加载、检测游戏的更新、缓存相关文件；我们还可能会申请您的唯一设备识别码（IMEI），用户识别手机设备信息和运营商网络。\n"
                        +"3、上述权限均不会默认或强制开启收集信息，您有权拒绝或取消授权。未经您的授权同意，我们不会将您的信息共享给第三方或用于您未授权的其他用途";
        // Each start/end pair is set next to its matching URL field: 33 to 39 with mUrl1, and 40
        // to 46 with mUrl2.
        mShowUserPrivacySettings.start1 = 33;
        mShowUserPrivacySettings.end1 = 39;
        mShowUserPrivacySettings.mUrl1 = "https://res.game.example/proto/game_private_proto.html";//用户协议
        mShowUserPrivacySettings.start2 = 40;
        mShowUserPrivacySettings.end2 = 46;
        mShowUserPrivacySettings.mUrl2 = "https://res.game.example/proto/game_private_proto.html";//隐私政策
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void invokeLog(JSONObject command) {

    }

    @Override
    public void getChannelName(){
    }

}
