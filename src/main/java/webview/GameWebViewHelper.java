/*
 * Loads a game page into a WebView through a caching loader, watches that load for success,
 * failure or timeout, and turns page requests aimed at the "iceberg" host into native calls. load
 * stores the URL and channel and takes the host from the first URL; reload then clears the
 * per-attempt flags, arms a two-minute timeout and loads the URL that buildUrl decorates with
 * device parameters. Iceberg URLs are caught in several places: the JS bridge, page start and
 * finish, request interception and navigation. handleWebRequest turns each one into a request name
 * and JSON params, and dispatches them on the UI thread through WebViewRequestHandler, which calls
 * back onReceived here. The flags pageLoaded and errorOccurred are shared by all callbacks:
 * showErrorPage marks one failure per attempt, and onLoadFailed retries three seconds later
 * through restartIfFailed.
 */
package webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cache.CacheMode;
import cache.WebCache;
import cache.WebCacheLoader;

import device.level.DeviceYearClass;

import extension.ExtensionConfig;

import gameextension.GameExtensionConfig;

import util.DebugFlag;
import util.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Set;
import java.util.Timer;

import org.json.JSONObject;

public class GameWebViewHelper implements WebViewRequestHandler.Listener {

    /**
     * Authority that isSameHost compares navigation URLs against; load fills it only while it is
     * still empty, so later loads to another host keep the first authority.
     */
    protected String host = "";
    /**
     * Substrings tested against request URLs; a matching URL that does not end in .html is served
     * through the cache loader, and null means no URL matches.
     */
    protected String[] cacheDomains = null;
    protected String url = "";
    protected String channel = "";
    protected boolean icebergRequested = false;
    protected StringBuilder pendingBuffer = null;
    protected boolean debugEnabled;
    protected Activity activity;
    protected WebView webView;
    private final WebCacheLoader loader;
    private final WebViewRequestHandler requestHandler;
    private boolean pageLoaded = false;
    private boolean errorOccurred = false;
    /**
     * Set by the first bridge call and never cleared here; after that, shouldInterceptRequest
     * stops routing iceberg URLs itself and leaves them to the bridge.
     */
    private boolean jsRequestReceived = false;
    private Timer timeoutTimer = null;
    private int retryCount = 0;
    /**
     * 120 * 1000 = 120000 ms, the delay reload gives the page before timeoutRunnable fires.
     */
    private final int timeoutMillis = 120 * 1000;
    private final Handler handler = new Handler();
    /**
     * Runs on the looper the helper was built on, because Handler() binds the current thread's
     * looper. showErrorPage is called before pageLoaded is set, since it returns early once
     * pageLoaded is true; setting it afterwards stops a late onPageFinished from reporting
     * success.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!pageLoaded && !errorOccurred) {
                showErrorPage(800408);
                pageLoaded = true;
            }
            handler.removeCallbacks(this);
        }
    };

    @SuppressLint("JavascriptInterface")
    public GameWebViewHelper(Activity activity, WebView webView, WebViewRequestHandler requestHandler) {
        this.debugEnabled = DebugFlag.isDebug();
        this.activity = activity;
        this.webView = webView;
        // The loader is a shared instance, and init and start run again for every helper that is
        // constructed.
        this.loader = WebCacheLoader.getInstance();
        this.requestHandler = requestHandler;
        this.requestHandler.setHost(this);
        this.requestHandler.registerListener(this);

        WebCache.Builder cfgBuilder = new WebCache.Builder(this.activity);
        ExtensionConfig extensionConfig = new GameExtensionConfig();
        extensionConfig.addExtension("json").addExtension("atlas").addExtension("mp3").addExtension("ogg").addExtension("wav").addExtension("ico").addExtension("pkm").addExtension("astc").addExtension("png").addExtension("jpg");
        extensionConfig.removeExtension("js").removeExtension("bin");
        // Remote resources are cached under cacheDir/remote with a cap of 512 * 1024 * 1024 =
        // 536870912 bytes; debug builds use NORMAL mode and other builds use FORCE.
        cfgBuilder
            .setCachePath(new File(this.activity.getCacheDir(), "remote"))
            .setCacheSize(512 * 1024 * 1024)
            .setConnectTimeout(30)
            .setReadTimeout(30)
            .setCacheMode(this.debugEnabled ? CacheMode.NORMAL : CacheMode.FORCE)
            .setAssetsDir("web-mobile/assets")
            .setDebug(true)
            .setExtensionConfig(extensionConfig);

        this.loader.init(cfgBuilder);
        this.loader.start();
        // Runs last, after the loader is started, because the client it installs hands intercepted
        // requests to the loader.
        this.initWebView();
    }

    private class JsBridge {

        @JavascriptInterface
        public void receiveFromWebView(String request) {
            GameWebViewHelper.this.jsRequestReceived = true;
            GameWebViewHelper.this.handleIcebergUrl(request);
        }
    }

    /**
     * Acts at most once per load attempt: it is ignored after a success or an earlier error, and
     * errorOccurred is cleared only by reload.
     */
    private void showErrorPage(int code) {
        if (this.pageLoaded) {
            return;
        }
        if (this.errorOccurred) {
            return;
        }
        this.errorOccurred = true;
        // Loading about:blank triggers its own onPageFinished, which returns early because
        // errorOccurred is already set, so the blank page is never reported as a success.
        this.webView.loadUrl("about:blank");
        this.webView.setVisibility(View.INVISIBLE);
        this.onLoadFailed(code);
    }

    /**
     * Clears every per-attempt flag before the new load starts. It removes any pending timeout
     * before posting a new one, so repeated reloads keep only one timeout armed.
     */
    private void reload() {
        this.errorOccurred = false;
        this.pageLoaded = false;
        this.icebergRequested = false;
        this.retryCount = 0;
        this.pendingBuffer = null;
        this.handler.removeCallbacks(this.timeoutRunnable);
        this.handler.postDelayed(this.timeoutRunnable, timeoutMillis);
        this.webView.setVisibility(View.VISIBLE);
        // buildUrl runs on every reload, so each attempt gets a fresh _t value.
        this.loader.loadUrl(webView, buildUrl());
    }

    private void cancelTimer() {
        if (this.timeoutTimer == null) {
            return;
        }
        this.timeoutTimer.cancel();
        this.timeoutTimer = null;
    }

    private boolean handleIcebergUrl(String request) {
        if (!request.startsWith("http://iceberg/") && !request.startsWith("https://iceberg/")) {
            return false;
        }
        this.icebergRequested = true;
        this.handleUrl(request);
        return true;
    }

    private boolean isCacheDomain(String currentUrl) {
        if (currentUrl.endsWith(".html")) {
            return false;
        }
        String[] list = this.cacheDomains;
        if (list != null) {
            for (String entry : list) {
                if (entry != null && currentUrl.contains(entry)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * getAuthority includes any port, so "g:8080" and "g" count as different hosts; a URL with no
     * authority yields null, which never equals a String.
     */
    private boolean isSameHost(String url) {
        String host = Uri.parse(url).getAuthority();
        return this.host.equals(host);
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(false);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Page scripts reach JsBridge.receiveFromWebView under the global name
        // _iceberg_android_js.
        this.webView.addJavascriptInterface(new JsBridge(), "_iceberg_android_js");
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.info("onPageStarted, url = " + url);
                // The return value is ignored, so navigation continues even when the URL is
                // handled as an iceberg request.
                handleIcebergUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // An iceberg URL never counts as a page load, and the two guards make
                // onLoadSuccess run once per attempt.
                if (handleIcebergUrl(url)) return;
                if (pageLoaded) return;
                if (errorOccurred) return;
                pageLoaded = true;
                webView.setVisibility(View.VISIBLE);
                Logger.info("onPageFinished, url = " + url);
                onLoadSuccess();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // 6.0 以上执行
                super.onReceivedError(view, request, error);
                // Only main-frame errors fail the load; failed sub-resources such as images are
                // ignored.
                if (request.isForMainFrame()) {
                    Logger.error("onReceivedError (android version above 6.0), code = " + error.getErrorCode() + ", desc = " + error.getDescription());
                    showErrorPage(error.getErrorCode());
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                super.onReceivedHttpError(view, request, response);
                int statusCode = response.getStatusCode();
                // Statuses 0 and 200 pass; any other main-frame status, such as 404, becomes the
                // error code passed to showErrorPage.
                if (request.isForMainFrame() && statusCode != 0 && 200 != statusCode) {
                    Logger.error("deal http error(android version above 6.0), statusCode = " + statusCode);
                    showErrorPage(statusCode);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The dialog holds the SSL decision: the positive button calls proceed and the
                // negative button calls cancel.
                AlertDialog.Builder builder = new AlertDialog.Builder(GameWebViewHelper.this.activity);
                builder.setMessage(GameWebViewHelper.this.getStringId("notification_error_ssl_cert_invalid"));
                builder.setPositiveButton(GameWebViewHelper.this.getStringId("continue1"), (dialog, which) -> handler.proceed());
                builder.setNegativeButton(GameWebViewHelper.this.getStringId("cancel"), (dialog, which) -> handler.cancel());
                builder.show();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String currentUrl = request.getUrl().toString();
                // Returning null lets the WebView fetch the URL itself once the request has been
                // handled.
                if (!jsRequestReceived && handleIcebergUrl(currentUrl)) {
                    return null;
                }
                if (isCacheDomain(currentUrl)) {
                    return loader.interceptRequest(request);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final String url = request.getUrl().toString();
                // Returning true stops the WebView from loading the URL itself.
                if (handleUrlLoading(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @SuppressLint("ObsoleteSdkInt")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 6.0以上会进 onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
                    return;
                }

                Logger.error("onReceivedError (android version below 6.0), code = " + errorCode + ", desc = " + description);
                showErrorPage(errorCode);
            }

            // The checks run in order: iceberg requests first, then same-host URLs, which are
            // reloaded through the cache loader, then any URL with a scheme is sent outside the
            // app. A URL without a scheme, or one whose parsing throws, returns false so the
            // WebView loads it.
            private boolean handleUrlLoading(WebView view, String url) {
                if (handleIcebergUrl(url)) {
                    return true;
                }
                if (isSameHost(url)) {
                    GameWebViewHelper.this.loader.loadUrl(webView, url);
                    return true;
                }
                try {
                    String scheme = Uri.parse(url).getScheme();
                    Logger.info("scheme " + scheme);
                    // Other hosts' pages open outside this view, away from its bridge.
                    if (!TextUtils.isEmpty(scheme)) {
                        return openExternalActivity(url);
                    }
                } catch (Exception e) {
                    Logger.info(e.toString());
                }
                return false;
            }

            // The java.net.URI constructor rejects malformed syntax, and startActivity throws when
            // no activity matches; both exceptions are caught and give false. A null
            // resolveActivity is only logged, and the start is still attempted.
            protected boolean openExternalActivity(String url) {
                Intent intent = new Intent();
                try {
                    Logger.info("openActivityFromWebview_ShouldOverrideUrlLoading url=" + url);

                    URI uri = new URI(url);
                    intent.setData(Uri.parse(uri.toString()));
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);

                    ComponentName cn = intent.resolveActivity(webView.getContext().getPackageManager());
                    if (cn == null) {
                        if (TextUtils.equals(intent.getScheme(), "weixin")) {

                        }

                        Logger.info("openActivityFromWebview_ShouldOverrideUrlLoading not match weixin");
                    }

                    // Starting an activity from a context that is not an Activity needs NEW_TASK,
                    // or the call fails.
                    if (!(webView.getContext() instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    webView.getContext().startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Logger.info(e.toString());
                }
                return false;
            }


        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // onReceivedHttpError only exists from API 23, so older versions spot error pages
                // by their title and report code 0.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (title.contains("403") || title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("Forbidden") || title.contains("找不到网页") || title.contains("网页无法打开"))) {
                    Logger.error("http error(android version below 6.0), title = " + title);
                    showErrorPage(0);
                }
            }
        });
    }

    /**
     * The handler calls every registered listener, including this helper's onReceived.
     */
    private void dispatchRequest(String request, JSONObject params) {
        this.requestHandler.dispatch(request, params);
    }

    private void resetRetry() {
        this.retryCount = 0;
    }

    /**
     * Hook called once from load, before the first reload.
     */
    protected void onFirstLoad() {
        Logger.info("[GameLog]第一次请求加载游戏html");
    }

    public void stopTimer() {
        cancelTimer();
    }

    /**
     * Hook called from restart, just before reload.
     */
    protected void onReloadRequired() {
        Logger.info("[GameLog]重新再加载游戏html,需要退出sdk");
    }

    /**
     * Coming back to the screen retries a failed load at once, without waiting for the
     * three-second retry.
     */
    public void onResume() {
        this.webView.onResume();
        restartIfFailed();
    }

    /**
     * Only an absolute URL is opened in an outside app; an empty or relative URL is ignored, and
     * any exception is printed.
     */
    public void openWebview(JSONObject params) {
        try {
            String indexUrl = params.optString("url", "");
            Logger.info("openWebview url = " + indexUrl);

            if (!indexUrl.isEmpty()) {
                Uri uri = Uri.parse(indexUrl);
                if (uri.isAbsolute()) {
                    Intent action = new Intent(Intent.ACTION_VIEW, uri);
                    action.addCategory(Intent.CATEGORY_BROWSABLE);
                    this.activity.startActivity(action);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void handleWebRequest(Uri uri) {
        Logger.info("receiveFromWebView: " + uri.toString());
        String requestPath = uri.getPath();
        if (requestPath == null) {
            this.showToast(this.getStringId("args_invalid"));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            Set<String> keys = uri.getQueryParameterNames();
            for (String key : keys) {
                if (key.equals("params")) {
                    json = new JSONObject(uri.getQueryParameter(key));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = requestPath.substring(1);
        Logger.info("receiveFromWebView: request = " + request);
        Logger.info("receiveFromWebView: params = " + json);
        // The lambda needs an effectively final copy, because json may be reassigned in the loop.
        JSONObject finalJson = json;
        // Bridge calls arrive off the UI thread, and the listeners touch the WebView and start
        // activities.
        this.activity.runOnUiThread(() -> this.dispatchRequest(request, finalJson));
    }

    protected void handleUrl(String request) {
        Uri uri = Uri.parse(request);
        this.handleWebRequest(uri);
    }

    public void restart() {
        this.onReloadRequired();
        this.reload();
    }

    /**
     * The new list replaces the old one and affects only requests intercepted after this call.
     */
    public void setCacheDomains(String[] domains) {
        this.cacheDomains = domains;
        for (int i = 0; i < this.cacheDomains.length; i++) {
            Logger.info("mCacheDomains " + i + " " + this.cacheDomains[i]);
        }
    }

    protected void showToast(int stringId) {
        Toast.makeText(this.activity, stringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing unless showErrorPage has marked this attempt as failed, so a pending
     * three-second retry has no effect once a newer load has cleared the error.
     */
    public void restartIfFailed() {
        if (!this.errorOccurred) {
            return;
        }
        this.restart();
    }

    /**
     * Requests are matched by equals against the WebViewEvents names; any other name is ignored
     * here. A heartbeat sets retryCount back to 0.
     */
    @Override
    public void onReceived(WebViewRequestHandler handler, String request, JSONObject params) {
        if (request.equals(WebViewEvents.heartbeatEvent)) {
            this.resetRetry();
        } else if (request.equals(WebViewEvents.restartEvent)) {
            this.restart();
        } else if (request.equals(WebViewEvents.openWebviewEvent)) {
            this.openWebview(params);
        }
    }

    protected void initWebView() {
        this.setupWebView();
        WebView.setWebContentsDebuggingEnabled(this.debugEnabled);
    }

    /**
     * getIdentifier returns 0 when no resource has that name.
     */
    protected int getResourceId(String type, String name) {
        String packageName = this.activity.getPackageName();
        return this.activity.getResources().getIdentifier(name, type, packageName);
    }

    protected int getStringId(String id) {
        return this.getResourceId("string", id);
    }

    protected String buildUrl() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        try {
            brand = URLEncoder.encode(brand, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            model = URLEncoder.encode(model, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        String url = this.url;
        if (url.indexOf("?") > 0) {
            url += "&";
        } else {
            url += "?";
        }
        url += "channel=" + channel;
        url += "&" +
                "brand=" + brand +
                "&model=" + model +
                "&app=true";

        int deviceLevel = DeviceYearClass.getDeviceYear(activity);
        if (deviceLevel < 2012) {
            // 低端设备降低帧率
            url += "&frameRate=30";
        }

        // The millisecond timestamp changes on every call, so no two attempts request the same
        // URL.
        url += "&_t=" + System.currentTimeMillis();

        return url;
    }

    /**
     * Must be called before any reload or restart, because buildUrl and isSameHost depend on url,
     * channel and host.
     */
    public void load(String url, String channel) {
        this.url = url;
        this.channel = channel;

        if (TextUtils.isEmpty(host)) {
            host = Uri.parse(this.url).getAuthority();
        }

        onFirstLoad();

        reload();
    }

    public void destroy() {
        if (this.webView != null) {
            // The page content and history are cleared before the view is detached and destroyed;
            // removeView expects the WebView to still have a parent.
            this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.webView.clearHistory();
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            this.webView.destroy();
            this.webView = null;
        }
        // Drops the pending timeout and any queued retries, so none of them runs against the
        // destroyed view.
        this.handler.removeCallbacksAndMessages(null);
        this.cancelTimer();
    }

    protected void onLoadSuccess() {
        Logger.info("[GameLog]游戏html加载成功");
    }

    /**
     * Each failure schedules another retry three seconds later, so a page that keeps failing is
     * retried every three seconds until it loads. A subclass that overrides this must call super
     * to keep that retry.
     */
    protected void onLoadFailed(int errorCode) {
        Logger.info("[GameLog]加载游戏html失败" + errorCode);
        this.handler.postDelayed(this::restartIfFailed, 3000);
    }

}
