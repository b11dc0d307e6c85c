/*
 * Chooses whether WebCacheLoader serves a stored copy first or asks the server first.
 */
package cache;

public enum CacheMode {
    /** Fetch from the server each time and store the copy; the copy serves only when the server can't be reached. */
    NORMAL,
    /** Serve the stored copy when there is one, else fetch and store it. */
    FORCE
}
