/*
 * Runs a local HTTP server that counts requests and answers with the current body. It opens
 * MainActivity under Robolectric and feeds requests straight into the WebView client's
 * shouldInterceptRequest. Each test then changes the body, stops the server or ages stored files.
 * It checks both the bytes returned and the hit count, which shows whether the server was asked.
 */
package cache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.veltevio.flplatform.util.frameworks.ApplicationUtils;
import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.flplatform.util.frameworks.SharedPreferencesCenter;
import com.veltevio.game.MainActivity;
import com.veltevio.ztk.R;

import extension.ExtensionConfig;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import webview.GameWebViewHelper;
import webview.WebViewRequestHandler;

/** The asset cache, driven through the WebViewClient that AppActivity's GameWebViewHelper sets. */
@RunWith(RobolectricTestRunner.class)
public class WebCacheLoaderTest {
    private final AtomicInteger hits = new AtomicInteger();
    private volatile String body = "v1";
    private HttpServer server;
    private String host;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // Static state from an earlier test in the same JVM is cleared, so MainActivity starts as
        // it would in a fresh process.
        ApplicationUtils.mApplication = null;
        ReflectionHelpers.setStaticField(SharedPreferencesCenter.class, "prefs", null);
        ReflectionHelpers.setStaticField(SharedPreferencesCenter.class, "center", null);
        LogUtil.setDebugOpen(false);
        // Port 0 lets the system pick a free port, which is read back into host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // Read when each request arrives, so a test can change the answer between loads; the
            // field is volatile because the server answers on its own thread.
            byte[] data = body.getBytes();
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (WebView) ((ViewGroup) activity.findViewById(R.id.root_layout)).getChildAt(0);
        // The activity's helper is reached by its field name and given the local host:port as its
        // cache domains.
        useDomains(ReflectionHelpers.getField(activity, "webviewLoader"));
    }

    @After
    public void tearDown() {
        server.stop(0);
        LogUtil.setDebugOpen(false);
    }

    private void useDomains(GameWebViewHelper helper) {
        helper.setCacheDomains(new String[]{host});
    }

    private WebResourceResponse load(String method, String path) {
        Uri url = Uri.parse("http://" + host + "/" + path);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request);
    }

    private String text(String path) throws Exception {
        // Fails with a NullPointerException when the request isn't intercepted.
        return new String(load("GET", path).getData().readAllBytes());
    }

    @Test
    public void forceModeAsksServerOnceThenServesSameBytesFromDisk() throws Exception {
        assertEquals("v1", text("img/a.png"));
        body = "v2";
        WebResourceResponse second = load("GET", "img/a.png");
        assertEquals("image/png", second.getMimeType());
        assertEquals("v1", new String(second.getData().readAllBytes()));
        // A single hit: the second load returned the first body without reaching the server.
        assertEquals(1, hits.get());
    }

    @Test
    public void jsHtmlAndPostAreNotIntercepted() {
        assertNull(load("GET", "main.js"));
        assertNull(load("GET", "index.html"));
        assertNull(load("POST", "img/a.png"));
        // Zero hits: none of the three requests reached the server.
        assertEquals(0, hits.get());
    }

    @Test
    public void normalModeServesFreshThenStoredCopyThenNothing() throws Exception {
        LogUtil.setDebugOpen(true);
        useDomains(new GameWebViewHelper(activity, webView, new WebViewRequestHandler()));
        assertEquals("v1", text("a.json"));
        body = "v2";
        assertEquals("v2", text("a.json"));
        // With the server stopped, fetch throws, so the last stored copy, v2, is served. b.json
        // was never stored, so it falls back to the WebView.
        server.stop(0);
        assertEquals("v2", text("a.json"));
        assertNull(load("GET", "b.json"));
        // Two hits: the loads after the stop never got an answer.
        assertEquals(2, hits.get());
    }

    @Test
    public void pastTheSizeTheOldestFilesGo() throws Exception {
        // A new WebCache replaces the loader's cache, with a 5-byte limit and only png cacheable;
        // start then lists the assets under the new dir.
        WebCacheLoader.getInstance().init(new WebCache.Builder(activity).setCacheSize(5)
                .setAssetsDir("web-mobile/assets").setExtensionConfig(new ExtensionConfig().addExtension("png")));
        WebCacheLoader.getInstance().start();
        File dir = new File(activity.getCacheDir(), "webcache");
        for (String name : new String[]{"1.png", "2.png", "3.png"}) {
            // Each answer is 2 bytes. After 1.png and 2.png the total is 4; 3.png makes it 6,
            // which is over 5, so trim deletes the oldest, 1.png, leaving 4.
            text(name);
            for (File file : dir.listFiles()) {
                // Ages what is stored, so every file is older than the next one written.
                file.setLastModified(file.lastModified() - 10000);
            }
        }
        assertEquals(2, dir.listFiles().length);
        text("3.png");
        text("2.png");
        // 3.png and 2.png come from disk, since the builder's default mode is FORCE, so the count
        // stays at 3.
        assertEquals(3, hits.get());
        text("1.png");
        // 1.png was deleted, so it is fetched again.
        assertEquals(4, hits.get());
    }
}
