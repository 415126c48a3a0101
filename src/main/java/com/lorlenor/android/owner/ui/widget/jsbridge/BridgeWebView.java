/*
 * Connects Java handlers and callbacks to page script through the WebView. init installs a client
 * that catches the bridge URLs and injects the bridge script. callHandler and send build messages
 * that dispatch escapes and loads, and onQueue parses the page's queued messages. mCallbacks holds
 * app-side callbacks until the page answers by responseId, while mHandlers serves page requests by
 * handlerName. mStartup is non-null from page start to page finish, so dispatch buffers scripts in
 * that window and onPageFinished replays them after the injection.
 */
package com.lorlenor.android.owner.ui.widget.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView with a message bridge; the page side is assets/WebViewJavascriptBridge.js, injected on every page finish.
 * A message is a JSON object with handlerName, data, callbackId (a reply is wanted) or responseId + responseData.
 * Page -> app: the page navigates a hidden iframe to "yy://__QUEUE_MESSAGE__/"; the app then loads
 * "javascript:WebViewJavascriptBridge._fetchQueue();", which navigates to
 * "yy://return/_fetchQueue/" + encodeURIComponent(JSON array of messages).
 * App -> page: loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative('<message JSON>');") where
 * the characters \ ' % # and control characters of the JSON are written as JS unicode escapes (% as backslash-u0025).
 * Messages sent between a page start and its finish wait and go after the injection.
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    private static final String RETURN_URL = "yy://return/_fetchQueue/";
    private static final String SCHEME = "yy://";
    private static final String FETCH_JS = "javascript:WebViewJavascriptBridge._fetchQueue();";
    private static final String DISPATCH_JS = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";

    public interface BridgeWebViewLoadingListener {
        void jsBridgeOnPageStarted(WebView view, String url, Bitmap favicon);

        void jsBridgeOnPageFinished(WebView view, String url);

        void jsBridgeOnReceivedError(WebView view, int errorCode, String description, String failingUrl);

        boolean jsBridgeOverrideUrlLoading(WebView view, String url);
    }

    /**
     * Handlers for page requests, keyed by handlerName; registering a name again replaces its
     * handler.
     */
    private final Map<String, BridgeHandler> mHandlers = new HashMap<String, BridgeHandler>();
    /**
     * Callbacks waiting for a page reply, keyed by the java_cb_ id sent as callbackId; each is
     * removed when its response arrives.
     */
    private final Map<String, CallBackFunction> mCallbacks = new HashMap<String, CallBackFunction>();
    /**
     * Starts as an empty list rather than null, so messages sent before the first page finishes
     * also wait for the injection.
     */
    private List<String> mStartup = new ArrayList<String>();
    /**
     * Counter for callback ids; the pre-increment in callHandler makes the first id java_cb_1, and
     * ids do not repeat within one view.
     */
    private long mUid = 0;
    private BridgeWebViewLoadingListener mListener;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // JavaScript must be on because both directions of the bridge run through javascript:
        // URLs.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(RETURN_URL)) {
                    onQueue(url.substring(RETURN_URL.length()));
                    return true;
                }
                if (url.startsWith(SCHEME)) {
                    loadUrl(FETCH_JS);
                    return true;
                }
                // Other URLs go to the listener; without one this returns false and the WebView
                // loads the URL itself.
                return mListener != null && mListener.jsBridgeOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Re-arms buffering for the new page; a list that is already pending keeps its
                // queued scripts.
                if (mStartup == null) {
                    mStartup = new ArrayList<String>();
                }
                if (mListener != null) {
                    mListener.jsBridgeOnPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The bridge script goes first because the replayed scripts call
                // _handleMessageFromNative, which that script defines.
                loadUrl("javascript:" + readScript());
                List<String> list = mStartup;
                // Cleared before the loop so that any dispatch from here on loads directly instead
                // of appending to a list nobody replays.
                mStartup = null;
                if (list != null) {
                    for (String js : list) {
                        loadUrl(js);
                    }
                }
                if (mListener != null) {
                    mListener.jsBridgeOnPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mListener != null) {
                    mListener.jsBridgeOnReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });
    }

    public void setBridgeWebViewLoadingListener(BridgeWebViewLoadingListener listener) {
        mListener = listener;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    /**
     * putOpt skips null values, so send leaves handlerName out and the page sees no name. Without
     * a callback no callbackId is sent, and the page has nothing to answer.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject m = new JSONObject();
        try {
            m.putOpt("handlerName", handlerName);
            m.putOpt("data", data);
            if (callBack != null) {
                String id = "java_cb_" + (++mUid);
                mCallbacks.put(id, callBack);
                m.put("callbackId", id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatch(m);
    }

    @Override
    public void send(String data) {
        callHandler(null, data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        callHandler(null, data, responseCallback);
    }

    private void dispatch(JSONObject m) {
        String json = m.toString();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            // Escapes characters that would break the single-quoted JS literal or be read as URL
            // syntax in a javascript: URL. For example, the ' in {"data":"it's"} becomes
            // backslash-u0027, and a JSON backslash escape survives as backslash-u005c.
            if (c < 0x20 || c == '\\' || c == '\'' || c == '%' || c == '#') {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        String js = String.format(DISPATCH_JS, b);
        // While a page loads, the script waits in mStartup; otherwise it runs at once.
        if (mStartup != null) {
            mStartup.add(js);
        } else {
            loadUrl(js);
        }
    }

    /**
     * Treats a missing key and a JSON null alike as "", where optString would give "null" for a
     * JSON null.
     */
    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key);
    }

    private void onQueue(String encoded) {
        JSONArray list;
        try {
            // Any decoding or parsing failure drops the whole batch of messages.
            list = new JSONArray(URLDecoder.decode(encoded, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (m == null) {
                continue;
            }
            // A responseId is the page's answer to callHandler: its callback runs once and is
            // removed, and an unknown id is ignored.
            if (!m.isNull("responseId")) {
                CallBackFunction f = mCallbacks.remove(m.optString("responseId"));
                if (f != null) {
                    f.onCallBack(str(m, "responseData"));
                }
                continue;
            }
            // The reply closure keeps this message's callbackId. When the page wanted no answer
            // the reply does nothing.
            final String callbackId = m.isNull("callbackId") ? null : m.optString("callbackId");
            CallBackFunction reply = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId == null) {
                        return;
                    }
                    JSONObject r = new JSONObject();
                    try {
                        r.put("responseId", callbackId);
                        r.put("responseData", data == null ? "" : data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dispatch(r);
                }
            };
            // A message without handlerName looks up "", so a handler registered under "" serves
            // such messages.
            BridgeHandler h = mHandlers.get(str(m, "handlerName"));
            if (h != null) {
                h.handler(str(m, "data"), reply);
            } else {
                // Unknown handler names still answer "" so a waiting page callback fires.
                reply.onCallBack("");
            }
        }
    }

    private String readScript() {
        StringBuilder b = new StringBuilder();
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(getContext().getAssets().open("WebViewJavascriptBridge.js"), "UTF-8"));
            for (String line; (line = r.readLine()) != null; ) {
                // Joins the lines with spaces so the whole script fits in one javascript: URL. On
                // a read error, whatever was read so far is returned.
                b.append(line.trim()).append(' ');
            }
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b.toString();
    }
}
