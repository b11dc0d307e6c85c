/*
 * Holds the settings WebCacheLoader reads and the files it stores, one per URL, each named by a
 * hash of the URL. A Builder collects the settings, and build copies them into final fields. put
 * writes through a temporary file and keeps a running byte total; once that total passes
 * cacheSize, it deletes the least recently modified files. get only checks whether the URL's file
 * exists. Both methods are synchronized on the instance, so the total and the folder change
 * together.
 */
package cache;

import android.content.Context;

import extension.ExtensionConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Disk cache: one file per URL under the cache path; once the total passes the size, the oldest
 * files go.
 */
public class WebCache {
    final Context context;
    final File cachePath;
    /**
     * Limit in bytes for the running total; Builder leaves it 0 unless setCacheSize is called.
     */
    final long cacheSize;
    /**
     * Both timeouts are in seconds; fetch multiplies them by 1000 for HttpURLConnection.
     */
    final int connectTimeout;
    final int readTimeout;
    final CacheMode cacheMode;
    /**
     * Folder inside the APK's assets that WebCacheLoader serves from; an empty string means the
     * assets root.
     */
    final String assetsDir;
    final boolean debug;
    final ExtensionConfig extensionConfig;
    /** Bytes stored under the cache path; -1 until the first store reads the folder. */
    private long total = -1;

    private WebCache(Builder builder) {
        context = builder.context;
        cachePath = builder.cachePath;
        cacheSize = builder.cacheSize;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        cacheMode = builder.cacheMode;
        assetsDir = builder.assetsDir;
        debug = builder.debug;
        extensionConfig = builder.extensionConfig;
    }

    /**
     * Names the file by the SHA-1 of the URL's UTF-8 bytes, written as 40 lowercase hex digits.
     * The same URL always maps to the same file, and any change, even in the query, gives a
     * different file.
     */
    private File fileFor(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(cachePath, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored copy of the URL, or null. */
    public synchronized File get(String url) {
        File file = fileFor(url);
        return file.isFile() ? file : null;
    }

    public synchronized void put(String url, byte[] data) throws IOException {
        if (total < 0) {
            // The folder is read once; after that the total follows each store and trim.
            total = 0;
            for (File f : cachePath.listFiles()) {
                total += f.length();
            }
        }
        File file = fileFor(url);
        long replaced = file.length();
        // Writing beside the target and then renaming means get never returns a half-written file
        // for the URL.
        File tmp = new File(cachePath, file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot store " + url);
        }
        // A first store adds the full size, because File.length gives 0 for a missing file;
        // replacing a 2-byte copy with 5 bytes adds 3.
        total += data.length - replaced;
        if (total > cacheSize) {
            trim();
        }
    }

    /**
     * Called from put while put holds the lock. Deletes files from the least recently modified
     * onward until the total is at or below cacheSize. With a limit of 5 and three 2-byte files
     * (total 6), only the oldest goes, leaving 4.
     */
    private void trim() {
        File[] files = cachePath.listFiles();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; total > cacheSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    /**
     * Defaults are the webcache folder in the app's cache dir, FORCE mode, the assets root, and
     * zero timeouts, which HttpURLConnection takes as no limit. The default ExtensionConfig has no
     * extensions, so nothing is cached until some are added.
     */
    public static class Builder {
        private final Context context;
        private File cachePath;
        private long cacheSize;
        private int connectTimeout;
        private int readTimeout;
        private CacheMode cacheMode = CacheMode.FORCE;
        private String assetsDir = "";
        private boolean debug;
        private ExtensionConfig extensionConfig = new ExtensionConfig();

        public Builder(Context context) {
            // Only the application context is kept, so the cache holds no reference to the
            // activity passed in.
            this.context = context.getApplicationContext();
            this.cachePath = new File(context.getCacheDir(), "webcache");
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        /** In bytes. */
        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        /** In seconds. */
        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /** In seconds. */
        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setCacheMode(CacheMode cacheMode) {
            this.cacheMode = cacheMode;
            return this;
        }

        public Builder setAssetsDir(String assetsDir) {
            this.assetsDir = assetsDir;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setExtensionConfig(ExtensionConfig extensionConfig) {
            this.extensionConfig = extensionConfig;
            return this;
        }

        public WebCache build() {
            return new WebCache(this);
        }
    }
}
