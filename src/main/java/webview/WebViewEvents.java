/*
 * Request names that GameWebViewHelper.onReceived compares incoming requests against.
 */
package webview;

public abstract class WebViewEvents {
    public static String heartbeatEvent = "heartbeat";
    public static String restartEvent = "restart";
    public static String openWebviewEvent = "openWebview";
}
