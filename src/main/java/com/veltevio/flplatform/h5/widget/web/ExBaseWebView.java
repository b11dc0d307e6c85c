/*
 * Base for the app's WebViews. Every constructor ends in init, which turns on JavaScript and
 * appends the subclass's values to the user agent. handleShouldOverrideUrlLoading gives a
 * WebViewClient its answer for a link, and the ex methods wrap back navigation. ExWebChromeClient
 * adds nothing to WebChromeClient.
 */
package com.veltevio.flplatform.h5.widget.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with JavaScript on and the product's id, version and extra string in its user agent.
 */
public abstract class ExBaseWebView extends WebView {
    private static final String TAG = "ExBaseWebView";

    public ExBaseWebView(Context context) {
        super(context);
        init();
    }

    public ExBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExBaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected abstract String getProductVersion();

    protected abstract int getProductId();

    protected abstract String getExtraAgentString();

    /**
     * Runs inside the constructors, before a subclass's field initializers, so the three abstract
     * getters must not depend on subclass fields.
     */
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Example: id 7, version "1.2" and extra "x" append " 7/1.2 x" to the default agent.
        settings.setUserAgentString(settings.getUserAgentString() + " " + getProductId() + "/" + getProductVersion() + " " + getExtraAgentString());
    }

    /**
     * Returns true when the URL was dealt with here: a scheme other than http/https goes to an
     * ACTION_VIEW intent instead of being loaded.
     */
    public boolean handleShouldOverrideUrlLoading(String url) {
        String scheme = Uri.parse(url).getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that isn't an activity needs FLAG_ACTIVITY_NEW_TASK to start one.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "no activity for " + url, e);
        }
        // Returns true even when no app took the intent, so the WebView never loads the non-http
        // URL.
        return true;
    }

    public boolean exCanGoBack() {
        return canGoBack();
    }

    public void exGoBack() {
        goBack();
    }

    public static class ExWebChromeClient extends WebChromeClient {
    }
}
