/*
 * Hosts one WebView page opened from a URL passed in the intent. The screen has a title bar whose
 * left button steps back through web history and whose right text closes the screen. onCreate
 * reads the URL and title, binds the views and then installs the WebView clients, and the first
 * load waits for the WebView's first pre-draw pass. The load callbacks share an error flag that
 * keeps the WebView hidden until a fresh load or back step finishes cleanly. The shown title is
 * picked from the intent title, a title pushed by page script through WebViewJSManager, or the
 * WebView's own document title, and video full-screen requests swap the WebView out of its parent
 * for the custom view and back.
 */
package com.veltevio.flplatform.h5.widget.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.veltevio.ztk.R;

public class SimpleWebViewActivity extends Activity implements WebViewJSManager.WebViewJSManagerObsv {
    protected static final String TAG = "SimpleWebViewActivityT";

    public static final String WEBVIEW_USE_PRE_TITLE = "webview_use_pre_title";
    public static final String WEBVIEW_URL = "webview_url";
    public static final String WEBVIEW_TITLE = "webview_title";

    public View mFullScreenView;
    private WebViewClient mWebViewClient;
    private WebChromeClient mChromeClient;
    private LinearLayout mWebViewLayout;
    protected String mTitle;
    protected GPGameTitleBar mActionBar;
    protected String mFirstUrl = "";
    protected String mCurrentUrl = "";
    /**
     * True only when the intent sets WEBVIEW_USE_PRE_TITLE; actionStart never sets it, so it
     * defaults to false there.
     */
    protected boolean mIsForceSetTitle = false;
    /**
     * Set when page script pushes a title, and cleared on each intercepted navigation, so the
     * WebView's document title cannot overwrite a script-set title until the page moves on.
     */
    protected boolean mIsSetTitleByWebview = false;
    protected ExWebView mWebView;

    /**
     * Set by onReceivedError and cleared by freshPage and by a back step; while set,
     * onPageFinished leaves the WebView hidden and the title unchanged.
     */
    private boolean mIsReceivedError = false;

    protected Context mContext;

    public static String mTmpUrl = "";
    public static String mTmpTitle = "";

    public static void actionStart(Context context,String url, String title) {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        // Starting an activity from a non-Activity context such as an Application or Service needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if(!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(WEBVIEW_URL,url);
        intent.putExtra(WEBVIEW_TITLE,title);
        context.startActivity(intent);
    }

    private void setIsFitSystem(boolean isFitSystem) {
        if (mWebViewLayout != null) {
            mWebViewLayout.setFitsSystemWindows(isFitSystem);
        }
    }

    protected void doOnCreate() {
        Log.e(TAG,"doOnCreate ");
        setContentView(R.layout.fla_game_simple_webview);
        Log.e(TAG,"doOnCreate 11");
        mContext = this;
        Intent intent = this.getIntent();
        // Both a missing extra and a null or empty URL close the screen before any view is bound,
        // so initWidget and initWebView never run without a URL.
        if(!intent.hasExtra(WEBVIEW_URL)) {
            Log.e(TAG,"doOnCreate get url no url");
            finish();
            return;
        }
        Log.e(TAG,"doOnCreate get url from intent");
        mFirstUrl = intent.getStringExtra(WEBVIEW_URL);
        mTitle = intent.getStringExtra(WEBVIEW_TITLE);
        // The static copies keep the most recent URL and title after the instance is gone; each
        // new launch overwrites them.
        mTmpUrl = mFirstUrl;
        mTmpTitle = mTitle;
        mIsForceSetTitle = intent.getBooleanExtra(WEBVIEW_USE_PRE_TITLE, false);

        if (mFirstUrl == null || mFirstUrl.isEmpty()) {
            finish();
            return;
        }

        Log.e(TAG,"mFirstUrl " + mFirstUrl);
        Log.e(TAG,"mTitle " + mTitle);
        mCurrentUrl = mFirstUrl;
        initWidget();
        initWebView();
    }

    protected void freshPage() {
        // Each load starts from an empty cache and a cleared error flag, so an earlier failure
        // does not keep the new page hidden.
        mWebView.clearCache(true);
        mIsReceivedError = false;

        mWebView.loadUrl(mFirstUrl);
    }

    protected void initWebView() {
        try {
            mWebViewClient = new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.i(TAG, "onPageFinished url " + url + " " + System.currentTimeMillis());

                    // Chromium's built-in error page reports this data URL; skipping it keeps
                    // mCurrentUrl on the last real page for the title check in setTitle.
                    if (!url.equals("data:text/html,chromewebdata")) {
                        mCurrentUrl = url;
                    }
                    if (!mIsReceivedError && mWebView != null) {
                        mWebView.setVisibility(View.VISIBLE);
                        setTitle();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    Log.w(TAG, "webview onReceivedError failingUrl " + failingUrl);

                    if (failingUrl.startsWith("weixin")) {
                    }
                    if (mWebView != null) {
                        mWebView.setVisibility(View.GONE);
                    }

                    // The flag stays set through the onPageFinished that follows the failed load,
                    // so that callback leaves the WebView hidden.
                    mIsReceivedError = true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i(TAG, "shouldOverrideUrlLoading url " + url);
                    // A new navigation drops any script-set title, so the next page's document
                    // title can be shown unless that page pushes its own.
                    mIsSetTitleByWebview = false;
                    // A true result from ExWebView's handler consumes the URL and stops the
                    // WebView from loading it.
                    if (mWebView.handleShouldOverrideUrlLoading(url)) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            };

            mChromeClient = new ExBaseWebView.ExWebChromeClient() {
                private CustomViewCallback mCallback;

                @Override
                public View getVideoLoadingProgressView() {
                    FrameLayout frameLayout = new FrameLayout(SimpleWebViewActivity.this);
                    frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    return frameLayout;
                }

                @Override
                public void onShowCustomView(View view, CustomViewCallback customViewCallback) {

                    // If a custom view is already recorded, the new request only dismisses the old
                    // callback and returns, so the new view is not shown.
                    if (mCallback != null) {
                        mCallback.onCustomViewHidden();
                        mCallback = null;
                        return;
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mFullScreenView = view;
                    mFullScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    mWebViewLayout.setPadding(0, 0, 0, 0);
                    setIsFitSystem(false);

                    // The WebView is removed and the full-screen view is added to the same parent
                    // in its place; onHideCustomView reverses the swap through mFullScreenView's
                    // parent.
                    ViewGroup parent = (ViewGroup) mWebView.getParent();
                    parent.removeView(mWebView);
                    parent.addView(view);
                    mCallback = customViewCallback;
                }

                @Override
                public void onHideCustomView() {
                    // Guards against a hide call when nothing is in full screen, for example from
                    // onKeyDown after the view has already been restored.
                    if (mFullScreenView == null) {
                        return;
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ViewGroup parent = (ViewGroup) mFullScreenView.getParent();
                    parent.removeView(mFullScreenView);
                    parent.addView(mWebView);
                    mFullScreenView = null;

                    setIsFitSystem(true);
                    if (mCallback != null) {
                        mCallback.onCustomViewHidden();
                        mCallback = null;
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    Log.i(TAG, "onProgressChanged-----newProgress=" + newProgress);
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);

                    Log.i(TAG, "onReceivedTitle title = " + title + " " + System.currentTimeMillis());
                    setTitle();
                }
            };
            mWebView.setWebChromeClient(mChromeClient);
            mWebView.setWebViewClient(mWebViewClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initWidget() {
        mWebViewLayout = findViewById(R.id.gp_game_rl_root);
        mWebView = findViewById(R.id.webview);
        // Page script reaches WebViewJSManager.setTitle under the name "WebViewJSManager", which
        // ends in notifyWebviewSetTitle on the UI thread.
        mWebView.addJavascriptInterface(new WebViewJSManager(this, this), "WebViewJSManager");

        mActionBar = findViewById(R.id.gp_game_simple_webview_action_bar);
        if (!TextUtils.isEmpty(mTitle)) {
            mActionBar.setTitle(mTitle);
        }
        mActionBar.setLeftImageRes(R.drawable.ryjq_icon_black_back,new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                SimpleWebViewActivity.this.onBackPressed();
            }
        });
        mActionBar.setRightText("关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The first load is deferred until the WebView is about to draw; returning false cancels
        // that one draw pass.
        mWebView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mWebView.getViewTreeObserver().removeOnPreDrawListener(this); //先去掉监听器
                freshPage();
                return false;
            }
        });
    }

    @Override
    public void notifyWebviewSetTitle(String title) {
        // The flag is set even for an empty title, so an empty push still blocks the document
        // title until the next navigation.
        mIsSetTitleByWebview = true;
        if (!TextUtils.isEmpty(title)) {
            mActionBar.setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is also used for web history: the screen closes only when the WebView has
        // no page to return to.
        boolean isCanGoBack = (mWebView != null && mWebView.exCanGoBack());
        Log.i(TAG, "isCanGoBack " + isCanGoBack);
        if (isCanGoBack) {
            mWebView.exGoBack();
            mIsReceivedError = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doOnCreate();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its layout before destroy, and the field is nulled so later
        // callbacks that check mWebView do nothing.
        super.onDestroy();
        try {
            if(mWebView != null) {
                if(mWebViewLayout != null) {
                    mWebViewLayout.removeView(mWebView);
                }
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen, the back key first leaves full screen and is consumed; the key event
        // reaches here before onBackPressed runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mChromeClient != null && mFullScreenView != null) {
                mChromeClient.onHideCustomView();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    /**
     * The intent title wins only on the first URL when forced. For example, with a forced title
     * and mFirstUrl equal to mCurrentUrl, the title is mTitle; after navigating elsewhere, the
     * trimmed WebView title is used unless script set one.
     */
    protected void setTitle() {
        if (mIsForceSetTitle && !TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mFirstUrl)
                && !TextUtils.isEmpty(mCurrentUrl) && mFirstUrl.equals(mCurrentUrl)) {
            mActionBar.setTitle(mTitle);
        } else if (!mIsSetTitleByWebview) {
            String title = mWebView.getTitle();
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())) {
                title = title.trim();
                // A title made only of the U+200E mark looks blank, so the previous title is kept.
                if (title.length() == 1 && title.charAt(0) == '\u200e') {
                    Log.i(TAG, "not show empty title");
                } else {
                    mActionBar.setTitle(title.trim());
                }
            }
        }
    }
}
