/*
 * Java end of a JSON message bridge between this WebView and its page script. Outgoing messages
 * wait in startupMessages until flushStartupMessages runs; after that, queueMessage evaluates them
 * at once on the main thread. Incoming messages are pulled as a JSON array by fetchQueue, and
 * dispatchQueue splits them into replies to earlier callHandler calls and requests for registered
 * BridgeHandlers. The package-private flushStartupMessages and fetchQueue are the entry points for
 * page-load and signal events, and only the first flush switches the view from buffering to
 * sending.
 */
package com.fenletix.web.bridge;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenletix.web.common.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView with a message bridge to the page script in assets/fenletix_web_bridge.js.
 * Page -> Java: the script queues messages and navigates a hidden frame to {@link #SCHEME};
 * BridgeWebViewClient catches that URL and the queue is fetched with _fetchQueue().
 * Java -> page: WebViewJavascriptBridge._handleMessageFromNative(json). Messages carry
 * handlerName, data, callbackId, or responseId and responseData for replies.
 */
public class BridgeWebView extends WebView {
    /**
     * URL prefix that marks the page's signal that messages are waiting.
     */
    public static final String SCHEME = "gsbridge://";
    /**
     * Shared no-op reply, so handlers can always call their function without a null check even
     * when the sender wants no answer.
     */
    private static final CallBackFunction NO_REPLY = data -> { };

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Reply functions waiting for the page's answer, keyed by the callbackId sent with
     * callHandler. An entry stays until a matching responseId arrives, so a call the page never
     * answers keeps its entry.
     */
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    /** Messages for the page sent before its first load finished; null once flushed. */
    private List<JSONObject> startupMessages = new ArrayList<>();
    /**
     * The counter keeps ids unique even for two calls in the same millisecond; for example, the
     * third call yields JAVA_CB_3_ followed by the time.
     */
    private long callbackSeq;

    public BridgeWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        // JavaScript must be on for the bridge script and for evaluateJavascript to work at all.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /** A later registration under the same name replaces the earlier one. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls the page's handler; its reply goes to the given function. */
    public void callHandler(String handlerName, String data, CallBackFunction function) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("handlerName", handlerName);
            msg.put("data", data);
            // Without a function no callbackId is sent, so any answer from the page has nowhere to
            // go.
            if (function != null) {
                String id = "JAVA_CB_" + (++callbackSeq) + "_" + System.currentTimeMillis();
                callbacks.put(id, function);
                msg.put("callbackId", id);
            }
        } catch (JSONException ignored) {
        }
        queueMessage(msg);
    }

    /** Runs the Java handler registered under name, as if the page had called it. */
    public void callNative(String handlerName, String data, CallBackFunction function) {
        BridgeHandler handler = handlers.get(handlerName);
        // For an unknown name the function is never called, so the caller's reply never arrives.
        if (handler == null) {
            LogUtils.d("BridgeWebView: no handler " + handlerName);
            return;
        }
        // Substituting NO_REPLY lets every handler call onCallBack unconditionally.
        handler.handler(data, function != null ? function : NO_REPLY);
    }

    private void queueMessage(JSONObject msg) {
        // Until the first flush, messages are kept in send order. After it the list is null and
        // every message goes straight to the page.
        if (startupMessages != null) {
            startupMessages.add(msg);
            return;
        }
        // JSONObject.quote turns the JSON text into a JS string literal, so the page gets a string
        // argument; for example {"a":1} is sent as "{\"a\":1}".
        final String js = "WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(msg.toString()) + ");";
        // WebView calls belong on the main thread, so calls from any other thread are posted to
        // the view's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            post(() -> evaluateJavascript(js, null));
        }
    }

    /** The page finished loading and its bridge script ran: send what waited. */
    void flushStartupMessages() {
        List<JSONObject> pending = startupMessages;
        // The list is nulled before the replay, so queueMessage sends each message instead of
        // adding it back. A second flush finds null and sends nothing.
        startupMessages = null;
        if (pending != null) {
            for (JSONObject msg : pending) {
                queueMessage(msg);
            }
        }
    }

    /** The page signalled queued messages: fetch and dispatch them. */
    void fetchQueue() {
        // The result arrives later, through the callback, in dispatchQueue.
        evaluateJavascript("WebViewJavascriptBridge._fetchQueue();", this::dispatchQueue);
    }

    private void dispatchQueue(String value) {
        try {
            // evaluateJavascript hands back the returned string JSON-encoded
            JSONArray messages = new JSONArray(String.valueOf(new JSONTokener(value).nextValue()));
            for (int i = 0; i < messages.length(); i++) {
                JSONObject msg = messages.getJSONObject(i);
                String responseId = msg.optString("responseId");
                // optString gives "" for a missing key, so only messages carrying a responseId
                // count as replies and skip handler dispatch.
                if (!responseId.isEmpty()) {
                    // Removing the entry makes each callback fire at most once; an unknown or
                    // repeated responseId is dropped silently.
                    CallBackFunction function = callbacks.remove(responseId);
                    if (function != null) {
                        function.onCallBack(msg.optString("responseData"));
                    }
                    continue;
                }
                final String callbackId = msg.optString("callbackId");
                // A request with a callbackId gets a function that sends back a response message
                // carrying the same id. A request without one gets NO_REPLY.
                CallBackFunction reply = callbackId.isEmpty() ? NO_REPLY : data -> {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        response.put("responseData", data);
                    } catch (JSONException ignored) {
                    }
                    queueMessage(response);
                };
                // A missing handlerName becomes "", which callNative logs as an unknown handler,
                // and missing data is passed on as "".
                callNative(msg.optString("handlerName"), msg.optString("data"), reply);
            }
        } catch (JSONException e) {
            LogUtils.e("BridgeWebView: bad message queue " + value, e);
        }
    }
}
