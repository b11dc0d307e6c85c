/*
 * Checks SimpleWebViewActivity under Robolectric, always opening it with the intent actionStart
 * builds from a plain host activity. The tests cover when the page loads and how the back and
 * close buttons end the screen. They also cover what a missing URL does, where the title comes
 * from, and how non-http links leave the WebView. open idles the main looper after setup, so
 * posted work has run before anything is checked.
 */
package com.veltevio.flplatform.h5.widget.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veltevio.ztk.R;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewActivityTest {
    private static final String URL = "https://a.example/p";

    /** The intent that actionStart sends, as the consent links call it from an activity. */
    private static Intent started(String url) {
        // actionStart needs a live activity; Robolectric records the started intent instead of
        // launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleWebViewActivity.actionStart(host, url, "隐私政策");
        return shadowOf(host).getNextStartedActivity();
    }

    private static SimpleWebViewActivity open(String url) {
        SimpleWebViewActivity activity = Robolectric.buildActivity(SimpleWebViewActivity.class, started(url)).setup().get();
        // Runs whatever the activity posted to the main looper during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static CharSequence title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.mid_title)).getText();
    }

    @Test
    public void showsTitleAndLoadsUrlOnFirstDraw() {
        // Stops at resume, before the window is visible, to check that the load waits for it.
        ActivityController<SimpleWebViewActivity> controller =
                Robolectric.buildActivity(SimpleWebViewActivity.class, started(URL)).create().start().resume();
        SimpleWebViewActivity activity = controller.get();
        assertEquals("隐私政策", title(activity));
        // The title is set at create, but nothing is loaded yet.
        assertNull(shadowOf(activity.mWebView).getLastLoadedUrl());
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        // The URL is loaded only after visible and an idle loop.
        assertEquals(URL, shadowOf(activity.mWebView).getLastLoadedUrl());
    }

    @Test
    public void backWalksHistoryThenFinishesAndCloseFinishes() {
        SimpleWebViewActivity activity = open(URL);
        ShadowWebView web = shadowOf(activity.mWebView);
        web.pushEntryToHistory(URL);
        web.pushEntryToHistory(URL + "/next");
        // With two history entries, the first press goes back and keeps the screen open.
        activity.findViewById(R.id.left_img).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // The second press, with no history left, finishes the activity.
        activity.findViewById(R.id.left_img).performClick();
        assertTrue(activity.isFinishing());

        SimpleWebViewActivity other = open(URL);
        // The right-hand text closes the screen whatever the history.
        other.findViewById(R.id.right_text).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void missingOrEmptyUrlFinishesAtOnce() {
        Intent noUrl = started(URL);
        // A missing extra and an empty URL both finish the activity during setup.
        noUrl.removeExtra(SimpleWebViewActivity.WEBVIEW_URL);
        assertTrue(Robolectric.buildActivity(SimpleWebViewActivity.class, noUrl).setup().get().isFinishing());
        assertTrue(open("").isFinishing());
    }

    @Test
    public void pageTitleHoldsUntilNextNavigation() throws Exception {
        SimpleWebViewActivity activity = open(URL);
        WebViewJSManager js = (WebViewJSManager) shadowOf(activity.mWebView).getJavascriptInterface("WebViewJSManager");
        WebViewClient client = shadowOf(activity.mWebView).getWebViewClient();
        // The page calls the interface on a WebView thread, not on the UI thread.
        FutureTask<Void> page = new FutureTask<>(() -> js.setTitle("用户协议"), null);
        new Thread(page).start();
        page.get();
        // Idling lets anything the interface call posted to the main looper run.
        shadowOf(Looper.getMainLooper()).idle();
        client.onPageFinished(activity.mWebView, URL);
        // A page-finished event for the same URL keeps the title the page set.
        assertEquals("用户协议", title(activity));

        String next = URL + "/next";
        // An https link is left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(activity.mWebView, next));
        activity.mWebView.loadUrl(next);
        client.onPageFinished(activity.mWebView, next);
        // ShadowWebView's getTitle() is the loaded url.
        assertEquals(next, title(activity));
    }

    @Test
    public void weixinLinkGoesToViewIntentNotWebView() {
        SimpleWebViewActivity activity = open(URL);
        String weixin = "weixin://dl/business/?t=abc";
        // A link with a non-http scheme is claimed by the client and handed to an ACTION_VIEW
        // intent.
        assertTrue(shadowOf(activity.mWebView).getWebViewClient().shouldOverrideUrlLoading(activity.mWebView, weixin));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(weixin), view.getData());
        // The WebView still holds the first URL.
        assertEquals(URL, shadowOf(activity.mWebView).getLastLoadedUrl());
    }
}
