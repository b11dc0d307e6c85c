/*
 * Drives MainActivity under Robolectric end to end: the consent overlay on first start, page
 * messages through the JS bridge, back key handling and load failures. Static helpers reset
 * process state, start an activity with consent already stored, find views in other windows, and
 * send bridge messages the way the page does. Most tests begin with startAgreed, so the game URL
 * is loaded at once. setUp resets static state before each test, since Robolectric keeps it
 * between tests.
 */
package com.veltevio.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veltevio.flplatform.h5.widget.web.SimpleWebViewActivity;
import com.veltevio.flplatform.util.frameworks.ApplicationUtils;
import com.veltevio.flplatform.util.frameworks.SharedPreferencesCenter;
import com.veltevio.flplatform.view.ShowUserPrivacySettings;
import com.veltevio.flplatform.view.TextViewWithPartialClickable;
import com.veltevio.ztk.R;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Whole-URL pattern every game load must match: an empty channel, non-empty brand and model
     * without '&', app=true, an optional frameRate=30, and a numeric _t.
     */
    static final String GAME_URL = "^https://res\\.game\\.example/web-mobile/index\\.html\\?channel=&brand=[^&]+&model=[^&]+&app=true(&frameRate=30)?&_t=\\d+$";

    /** The app's per-process state; Robolectric keeps it from one test to the next. */
    static void resetProcessState() throws Exception {
        ApplicationUtils.mApplication = null;
        setStatic(SharedPreferencesCenter.class, "prefs", null);
        setStatic(device.level.DeviceYearClass.class, "cachedYear", null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds private fields, but only on the class given, not its
        // superclasses. Setting with a null target works because the field is static.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * c must be the declaring class: webviewLoader is read through AppActivity.class, not
     * MainActivity.class.
     */
    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A start after the user agreed once. */
    static ActivityController<MainActivity> startAgreed() {
        // Stores the agreement under the key the app reads, using commit so it is written before
        // the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("flamingo_game", 0).edit()
                .putBoolean(ShowUserPrivacySettings.USER_AGREE_PROTO, true).commit();
        // setup runs create, start, postCreate and resume, then makes the activity visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static View consentOverlay(MainActivity activity) {
        // Runs posted main-looper work first, so an overlay added by a posted task is already in
        // the window list.
        shadowOf(Looper.getMainLooper()).idle();
        // Searches every window the shadow window manager holds, so an overlay outside the
        // activity's content is found too.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            for (TextView t : texts(v, new ArrayList<>())) {
                // The first window holding a TextView with the agree label is the overlay; null
                // means no overlay is showing.
                if (t.getText().toString().equals("同意")) return v;
            }
        }
        return null;
    }

    static WebView webView(MainActivity activity) {
        // The game WebView is the first child of root_layout.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.root_layout)).getChildAt(0);
    }

    /** A page message as the page sends it through the JS bridge. */
    static void send(MainActivity activity, String request, String json) throws Exception {
        // The bridge object is looked up by the name the page uses, and its method is called by
        // reflection, since it may not be public.
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("_iceberg_android_js");
        java.lang.reflect.Method m = bridge.getClass().getDeclaredMethod("receiveFromWebView", String.class);
        m.setAccessible(true);
        m.invoke(bridge, "http://iceberg/" + request + "?params=" + URLEncoder.encode(json, "UTF-8"));
        // Idling runs whatever the message posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<TextView> texts(View v, List<TextView> out) {
        // Collects in pre-order depth-first, so list indexes follow layout order;
        // firstStartShowsConsentAndAgreeLoadsGame depends on this.
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            // mainFrame separates a page load from a sub-resource such as an image.
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Before
    public void setUp() throws Exception {
        resetProcessState();
    }

    @Test
    public void firstStartShowsConsentAndAgreeLoadsGame() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent makes this the start a user gets from the launcher, with no agreement
        // stored.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View overlay = consentOverlay(activity);
        List<TextView> texts = texts(overlay, new ArrayList<>());
        // Indexes 0 to 3 are the title, the body, the refuse button and the agree button.
        assertEquals("温馨提示", texts.get(0).getText().toString());
        assertTrue(texts.get(1).getText().toString().startsWith("亲爱的用户"));
        assertEquals("拒绝并退出", texts.get(2).getText().toString());
        assertEquals("同意", texts.get(3).getText().toString());
        // Nothing loads while the overlay waits.
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());

        // Agreeing closes the overlay, stores the flag and loads the game URL.
        texts.get(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(consentOverlay(activity));
        assertTrue(SharedPreferencesCenter.ins().getLocalBool(ShowUserPrivacySettings.USER_AGREE_PROTO, false));
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().matches(GAME_URL));

        // A later start loads at once, with no overlay.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(consentOverlay(again));
        assertTrue(shadowOf(webView(again)).getLastLoadedUrl().matches(GAME_URL));
    }

    @Test
    public void consentLinksOpenTheInAppBrowser() {
        // No agreement is stored, so the overlay shows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView content = texts(consentOverlay(activity), new ArrayList<>()).get(1);
        Spanned text = (Spanned) content.getText();
        TextViewWithPartialClickable[] links = text.getSpans(0, text.length(), TextViewWithPartialClickable.class);
        // The body holds exactly two clickable spans, one for each bracketed document name.
        assertEquals(2, links.length);
        String[] names = {"《用户协议》", "《隐私政策》"};
        for (int i = 0; i < 2; i++) {
            assertEquals(names[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            // Each click starts SimpleWebViewActivity; both spans carry the same page URL.
            links[i].onClick(content);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(SimpleWebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("https://res.game.example/proto/game_private_proto.html", intent.getStringExtra(SimpleWebViewActivity.WEBVIEW_URL));
        }
    }

    @Test
    public void pageMessagesReachTheActivity() throws Exception {
        MainActivity activity = startAgreed().get();
        // copyToClipBoard puts its content on the primary clip.
        send(activity, "msg", "{\"method\":\"copyToClipBoard\",\"content\":\"code-123\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        send(activity, "msg", "{\"method\":\"vibrate\"}");
        // vibrate asks for a 20 ms vibration.
        assertEquals(20, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // goInit within the native runtime version reaches onGoInit, with no dialog.
        send(activity, "msg", "{\"method\":\"goInit\",\"data\":{\"nativeMinSupportRuntimeVer\":1000}}");
        // _isJSReady is read by reflection and must now be true.
        assertEquals(true, field(activity, MainActivity.class, "_isJSReady"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // No method, an unknown method and broken JSON change nothing and throw nothing.
        send(activity, "msg", "{\"content\":\"x\"}");
        send(activity, "msg", "{\"method\":\"noSuchMethod\"}");
        send(activity, "msg", "{broken");
        // The clipboard still holds the earlier value, and the activity is still running.
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(activity.isFinishing());

        send(activity, "msg", "{\"method\":\"exitGameDialog\"}");
        assertTrue(activity.isFinishing());
        // A second activity, because the first is already finishing.
        MainActivity other = startAgreed().get();
        send(other, "msg", "{\"method\":\"onFinallyExitGame\"}");
        assertTrue(other.isFinishing());
    }

    @Test
    public void helperEventsHeartbeatRestartAndOpenWebview() throws Exception {
        MainActivity activity = startAgreed().get();
        // Read through AppActivity.class, which declares webviewLoader.
        Object helper = field(activity, com.veltevio.flplatform.view.AppActivity.class, "webviewLoader");
        Field retry = helper.getClass().getDeclaredField("retryCount");
        retry.setAccessible(true);
        retry.set(helper, 3);
        send(activity, "heartbeat", "{}");
        // A heartbeat resets retryCount from 3 to 0.
        assertEquals(0, retry.get(helper));

        // Loading a blank page first lets the next check prove that restart loaded the game URL
        // again.
        webView(activity).loadUrl("about:blank");
        send(activity, "restart", "{}");
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().matches(GAME_URL));

        send(activity, "openWebview", "{\"url\":\"https://example.com/page\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // openWebview goes to an ACTION_VIEW intent with the given URL, not to the game view.
        assertEquals("https://example.com/page", intent.getDataString());

        // A link to another host opens outside the game's view, away from its bridge.
        WebView webView = webView(activity);
        // Returning true means the game WebView never loads the link.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://other.example/page", true)));
        assertEquals("https://other.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backKeyGoesBackThenAsksBeforeExit() {
        MainActivity activity = startAgreed().get();
        WebView webView = webView(activity);
        shadowOf(webView).pushEntryToHistory("https://res.game.example/web-mobile/index.html");
        shadowOf(webView).pushEntryToHistory("https://res.game.example/web-mobile/second.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.dispatchKeyEvent(back));
        // With two history entries, the first back goes back in the WebView and shows no dialog.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no history left, back shows the exit dialog.
        assertTrue(activity.dispatchKeyEvent(back));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage().toString());
        assertEquals("继续游戏", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The positive button closes the dialog and keeps the game running.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(back);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button, on the dialog shown by the next back press, finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoadShowsBlankUntilResumeAndSslErrorAsks() {
        ActivityController<MainActivity> controller = startAgreed();
        WebView webView = webView(controller.get());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        // A missing image leaves the page as it is.
        client.onReceivedHttpError(webView, request("https://res.game.example/web-mobile/logo.png", false), notFound);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches(GAME_URL));

        // A main-frame 404 hides the view and loads about:blank.
        client.onReceivedHttpError(webView, request("https://res.game.example/web-mobile/index.html", true), notFound);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

        // Pause then resume shows the view again and reloads the game URL.
        controller.pause().resume();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches(GAME_URL));

        // Only the dialog's message and button texts are checked here.
        client.onReceivedSslError(webView, null, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网站的安全证书无效，是否继续访问？", shadowOf(dialog).getMessage().toString());
        assertEquals("继续", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Closed with the retry or the load timeout still pending: neither reaches the released view.
        client.onReceivedHttpError(webView, request("https://res.game.example/web-mobile/index.html", true), notFound);
        controller.pause().stop().destroy();
        startAgreed().pause().stop().destroy();
        // Idling three minutes runs every delayed task; the test passes as long as none throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
    }
}
