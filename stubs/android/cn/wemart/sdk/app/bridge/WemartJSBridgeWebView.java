/*
 * Stand-in for the wemart SDK's WemartJSBridgeWebView: a plain replacement, a WebView with only the
 * bridge calls the app makes. After each page load it adds the bridge script named by
 * initContext to the page. The page reaches a registered event through the JavaScript object
 * "WemartJSBridgeNative": callHandler(event, data, callbackId); the handler's answer goes back to
 * WemartJSBridge._handleNativeCallBack(callbackId, result) in the page.
 */
package cn.wemart.sdk.app.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WemartJSBridgeWebView extends WebView {

    private final Map<String, WemartJSBridgeHandler> handlers = new HashMap<String, WemartJSBridgeHandler>();
    private String bridgeJsUrl;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WemartJSBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeBridge(), "WemartJSBridgeNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (bridgeJsUrl != null) {
                    evaluateJavascript("(function(){var s=document.createElement('script');s.src="
                            + JSONObject.quote(bridgeJsUrl) + ";document.head.appendChild(s);})();", null);
                }
            }
        });
    }

    /**
     * url of the bridge script added to each loaded page.
     */
    public void initContext(String url) {
        this.bridgeJsUrl = url;
    }

    public void registerEvent(String event, WemartJSBridgeHandler handler) {
        handlers.put(event, handler);
    }

    private class NativeBridge {

        @JavascriptInterface
        public void callHandler(final String event, final String data, final String callbackId) {
            post(new Runnable() {
                @Override
                public void run() {
                    WemartJSBridgeHandler handler = handlers.get(event);
                    if (handler != null) {
                        handler.handler(data, new WemartJSBridgeCallBack() {
                            @Override
                            public void onCallBack(final String result) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        evaluateJavascript("window.WemartJSBridge&&WemartJSBridge._handleNativeCallBack("
                                                + JSONObject.quote(callbackId) + "," + JSONObject.quote(result) + ");", null);
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }
}
