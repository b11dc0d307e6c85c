/*
 * Passes each dispatched request to every registered listener in order, synchronously on the
 * calling thread; GameWebViewHelper registers itself and calls dispatch from the UI thread. host
 * is only stored.
 */
package webview;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import util.Logger;

public class WebViewRequestHandler {
    private final ArrayList<Listener> listeners = new ArrayList<>();
    private GameWebViewHelper host;

    public void dispatch(String request, JSONObject params) {
        Iterator<Listener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            Listener listener = iterator.next();
            listener.onReceived(this, request, params);
        }

    }

    public void registerListener(Listener listener) {
        // contains uses equals, so registering the same listener twice logs a message and keeps a
        // single entry, and dispatch calls it only once.
        if (this.listeners.contains(listener)) {
            Logger.info("WebViewRequestHandler.registerRequest: duplicated callback! ignored");
        } else {
            this.listeners.add(listener);
        }
    }

    public void setHost(GameWebViewHelper host) {
        this.host = host;
    }

    public interface Listener {
        void onReceived(WebViewRequestHandler handler, String action, JSONObject params);
    }
}
