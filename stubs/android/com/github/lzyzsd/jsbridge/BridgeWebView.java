// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): a WebView through which the page
// and the app call each other's named handlers. The page queues JSON messages and signals
// yy://__QUEUE_MESSAGE__/; the app then fetches the queue, which comes back as
// yy://return/_fetchQueue/<JSON array>. Messages to the page go through
// WebViewJavascriptBridge._handleMessageFromNative. A message carries handlerName, data and
// callbackId, or an answer as responseId and responseData.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String QUEUE = "yy://__QUEUE_MESSAGE__/";
    private static final String RETURN = "yy://return/_fetchQueue/";
    /**
     * The page script is built in here and injected after every page load. The library reads this
     * script from a file shipped in its assets.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
        + "var q=[],h={},cb={},uid=1,f=document.createElement('iframe');f.style.display='none';"
        + "document.documentElement.appendChild(f);"
        + "function send(m,c){if(c){var id='cb_'+(uid++)+'_'+Date.now();cb[id]=c;m.callbackId=id;}"
        + "q.push(m);f.src='" + QUEUE + "';}"
        + "var b=window.WebViewJavascriptBridge={init:function(fn){b._messageHandler=fn;},"
        + "registerHandler:function(n,fn){h[n]=fn;},"
        + "callHandler:function(n,d,c){send({handlerName:n,data:d},c);},"
        + "send:function(d,c){send({data:d},c);},"
        + "_fetchQueue:function(){var s=JSON.stringify(q);q=[];f.src='" + RETURN + "'+encodeURIComponent(s);},"
        + "_handleMessageFromNative:function(j){var m=JSON.parse(j);"
        + "if(m.responseId){var c=cb[m.responseId];delete cb[m.responseId];if(c)c(m.responseData);return;}"
        + "var r=function(d){if(m.callbackId)send({responseId:m.callbackId,responseData:d});};"
        + "var fn=(m.handlerName&&h[m.handlerName])||b._messageHandler;if(fn)fn(m.data,r);}};"
        + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
        + "document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private List<JSONObject> startupMessages = new ArrayList<>();
    private long uniqueId = 0;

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
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(RETURN)) {
                    receive(Uri.decode(url.substring(RETURN.length())));
                    return true;
                }
                if (url.startsWith(QUEUE)) {
                    loadUrl("javascript:WebViewJavascriptBridge._fetchQueue();");
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadUrl("javascript:" + BRIDGE_JS);
                List<JSONObject> waiting = startupMessages;
                startupMessages = null;
                if (waiting != null) {
                    for (JSONObject message : waiting) {
                        dispatch(message);
                    }
                }
            }
        });
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler; its answer, if the page gives one, goes to callBack. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String callbackId = null;
        if (callBack != null) {
            callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
            callbacks.put(callbackId, callBack);
        }
        dispatch(message(handlerName, data, callbackId, null, null));
    }

    /** Messages sent before the page has loaded wait until it has. */
    private void dispatch(JSONObject message) {
        if (startupMessages != null) {
            startupMessages.add(message);
            return;
        }
        String json = message.toString().replace("\\", "\\\\").replace("'", "\\'");
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative('" + json + "');");
    }

    /** Delivers the page's queued messages: answers to the app's calls, or calls of its handlers. */
    private void receive(String json) {
        try {
            JSONArray messages = new JSONArray(json);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                String responseId = message.optString("responseId", null);
                if (responseId != null) {
                    CallBackFunction callBack = callbacks.remove(responseId);
                    if (callBack != null) {
                        callBack.onCallBack(message.optString("responseData", null));
                    }
                    continue;
                }
                final String callbackId = message.optString("callbackId", null);
                CallBackFunction reply = data -> {
                    if (callbackId != null) {
                        dispatch(message(null, null, null, callbackId, data));
                    }
                };
                BridgeHandler handler = handlers.get(message.optString("handlerName", ""));
                (handler != null ? handler : defaultHandler).handler(message.optString("data", null), reply);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject message(String handlerName, String data, String callbackId, String responseId,
                                      String responseData) {
        JSONObject message = new JSONObject();
        try {
            message.putOpt("handlerName", handlerName);
            message.putOpt("data", data);
            message.putOpt("callbackId", callbackId);
            message.putOpt("responseId", responseId);
            message.putOpt("responseData", responseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
