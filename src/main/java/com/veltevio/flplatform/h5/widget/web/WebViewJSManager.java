/*
 * Java bridge object that page script calls. Each call is passed to an observer on the activity's
 * UI thread. SimpleWebViewActivity registers it as the observer, and the observer updates the
 * title bar.
 */
package com.veltevio.flplatform.h5.widget.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class WebViewJSManager {
    private static final String TAG = "WebViewJSManager";

    public interface WebViewJSManagerObsv {
        public void notifyWebviewSetTitle(String title);
    }

    private WebViewJSManagerObsv mObsv;
    private Activity mActivity;

    public WebViewJSManager(WebViewJSManagerObsv obsv, Activity activity) {
        mObsv = obsv;
        mActivity = activity;
    }

    /**
     * Called by the page; the observer gets the title on the activity's UI thread.
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mObsv.notifyWebviewSetTitle(title);
            }
        });
    }

    /**
     * The default command list is empty, and subclasses can override it.
     */
    protected String[] getSupportCmds() {
        return new String[0];
    }

}
