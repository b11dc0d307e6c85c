/*
 * Decides, for each request the WebView is about to make, whether the app answers it itself. init
 * builds the WebCache and start makes its folder and lists the bundled assets; interceptRequest
 * needs both to have run. A cacheable GET is answered first from an asset whose path the URL ends
 * with, then from the stored copy in FORCE mode, and otherwise from the server, whose 200 body is
 * stored and returned. When the server can't be reached, the stored copy is used. Returning null
 * hands the request back to the WebView.
 */
package cache;

import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Serves the game's files for the WebView: from the APK's assets, the disk cache or the server.
 */
public class WebCacheLoader {
    /**
     * One loader per process; getInstance creates it lazily under the class lock.
     */
    private static WebCacheLoader instance;

    private WebCache cache;
    /**
     * Asset paths relative to assetsDir, such as "img/a.png"; only start fills this set.
     */
    private final Set<String> assetPaths = new HashSet<>();

    public static synchronized WebCacheLoader getInstance() {
        if (instance == null) {
            instance = new WebCacheLoader();
        }
        return instance;
    }

    public void init(WebCache.Builder builder) {
        cache = builder.build();
    }

    /** Makes the cache folder and reads which files the APK's assets hold under the assets dir. */
    public void start() {
        cache.cachePath.mkdirs();
        // Cleared so that a second start with a different assetsDir keeps no stale paths.
        assetPaths.clear();
        listAssets(cache.context.getAssets(), "");
    }

    /** The APK asset's path for a path below the assets dir. */
    private String assetPath(String relative) {
        // Example: "web-mobile/assets" and "img/a.png" give "web-mobile/assets/img/a.png"; when
        // either side is empty, no slash is inserted.
        if (cache.assetsDir.isEmpty() || relative.isEmpty()) {
            return cache.assetsDir + relative;
        }
        return cache.assetsDir + "/" + relative;
    }

    /**
     * Walks the asset tree depth first. AssetManager.list gives no names for a file, so a path
     * without children is recorded as a file. A folder that can't be listed is skipped with
     * everything under it.
     */
    private void listAssets(AssetManager assets, String relative) {
        String[] names;
        try {
            names = assets.list(assetPath(relative));
        } catch (IOException e) {
            return;
        }
        if (names == null || names.length == 0) {
            if (!relative.isEmpty()) {
                assetPaths.add(relative);
            }
            return;
        }
        for (String name : names) {
            listAssets(assets, relative.isEmpty() ? name : relative + "/" + name);
        }
    }

    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    /**
     * Answers a GET for a cached extension; null lets the WebView load the request itself.
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        Uri uri = request.getUrl();
        String path = uri.getPath();
        // Example: "/img/a.png" gives "png". A path without an extension gives an empty string,
        // which matches only if an empty extension was added.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path == null ? "" : path).toLowerCase(Locale.ROOT);
        if (!cache.extensionConfig.isCacheable(extension)) {
            return null;
        }
        // May be null for an unknown extension, in which case the response carries no MIME type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        String url = uri.toString();
        try {
            String asset = findAsset(path);
            if (asset != null) {
                log("asset hit " + url);
                return new WebResourceResponse(mimeType, null, cache.context.getAssets().open(assetPath(asset)));
            }
            File stored = cache.get(url);
            // In NORMAL mode a stored copy is not served here; it is used only as the fallback
            // when fetch throws.
            if (cache.cacheMode == CacheMode.FORCE && stored != null) {
                log("cache hit " + url);
                return new WebResourceResponse(mimeType, null, new FileInputStream(stored));
            }
            byte[] data;
            try {
                data = fetch(url, request.getRequestHeaders());
            } catch (IOException e) {
                log("server unreachable " + url + ": " + e);
                return stored == null ? null : new WebResourceResponse(mimeType, null, new FileInputStream(stored));
            }
            // A non-200 answer gives null, which skips storing and ends as a miss, even when a
            // copy is stored.
            if (data != null) {
                cache.put(url, data);
                log("stored " + url);
                return new WebResourceResponse(mimeType, null, new ByteArrayInputStream(data));
            }
        } catch (IOException e) {
            Logger.error("interceptRequest " + url + ": " + e);
        }
        log("miss " + url);
        return null;
    }

    /** The asset whose path the URL's path ends with, or null. */
    private String findAsset(String path) {
        if (path == null) {
            return null;
        }
        // Drops one leading segment per pass. "/web-mobile/img/a.png" tries itself, then
        // "web-mobile/img/a.png", "img/a.png" and "a.png", so the longest match wins.
        String rest = path;
        while (!rest.isEmpty()) {
            if (assetPaths.contains(rest)) {
                return rest;
            }
            int slash = rest.indexOf('/');
            rest = slash < 0 ? "" : rest.substring(slash + 1);
        }
        return null;
    }

    /** The server's body for a 200 answer, else null; throws when the server can't be reached. */
    private byte[] fetch(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(cache.connectTimeout * 1000);
            connection.setReadTimeout(cache.readTimeout * 1000);
            // The request's own headers are passed on; null means none are added.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Any other status returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void log(String s) {
        // Logger.info also checks DebugFlag, so output needs both switches on.
        if (cache.debug) {
            Logger.info("WebCacheLoader: " + s);
        }
    }
}
