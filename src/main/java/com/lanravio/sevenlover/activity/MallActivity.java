/*
 * Hosts a Wemart shop page in a JavaScript-bridge WebView and answers the page's nativePay event
 * with an Alipay payment. The page calls nativePay with order data. pay() turns that data into
 * Alipay pay info and runs PayTask on a worker thread. The worker posts the result status through
 * mHandler, so the bridge callback fires on the main thread. The callback object travels inside
 * the Message, so each payment keeps its own callback even when several overlap.
 */
package com.lanravio.sevenlover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;

import cn.wemart.sdk.app.bridge.WemartJSBridgeCallBack;
import cn.wemart.sdk.app.bridge.WemartJSBridgeHandler;
import cn.wemart.sdk.app.bridge.WemartJSBridgeWebView;
import cn.wemart.sdk.app.pay.PayUtils;

import com.alipay.sdk.app.PayTask;
import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.framework.utils.Logger;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.pay.PayResult;

public class MallActivity extends ActionBarActivity {
	/**
	 * Message.what tag that handleMessage uses to recognise a finished payment; any other what
	 * value is ignored.
	 */
	private static final int SDK_PAY_FLAG = 1;
	WemartJSBridgeWebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mall);
		setTitle("约会优选商城");
		initWebView();
	}
	
	private void initWebView() {
        webView = (WemartJSBridgeWebView) findViewById(R.id.webView);

        String ua = webView.getSettings().getUserAgentString();
        // Appends to the WebView's existing user-agent string instead of replacing it, so the
        // default browser identification stays in front of the app marker.
        webView.getSettings().setUserAgentString(ua + "; WemartApp/1.0; app=[YOUR_WEMART_APP_ID]");

        // Bridge Api
        webView.initContext("https://www.wemart.cn/v2/sdk/WemartJSBridge.js");
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://www.wemart.cn/v2/weimao/index.html?shopId=YOUR_SHOP_ID#");
        
        // The event name must match the name the page invokes; the handler only logs the page data
        // and passes it and the callback on to pay().
        webView.registerEvent("nativePay", new WemartJSBridgeHandler() {
            @Override
            public void handler(String data, final WemartJSBridgeCallBack callback) {
                Logger.i("wemart", "handler = nativePay, 来自网页的数据 " + data);
                pay(data, callback);
            }
        });
    }

	
	// 支付宝
    public void pay(String data, final WemartJSBridgeCallBack callback) {
        final String payInfo = PayUtils.getPayInfo(data);

        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(MallActivity.this);
                // 调用支付接口
                String result = alipay.pay(payInfo);

                PayResult payResult = new PayResult(result);
                String resultStatus = payResult.getResultStatus();

                // The status string travels as an int in arg1 and is rebuilt with String.valueOf
                // on the main thread, e.g. "9000" becomes 9000 and then "9000" again.
                Message msg = new Message();
                msg.arg1 = Integer.parseInt(resultStatus);
                msg.what = SDK_PAY_FLAG;
                msg.obj = callback;
                mHandler.sendMessage(msg);
            }
        };

        // PayTask.pay waits until the payment finishes, so it runs off the main thread; each call
        // to pay() starts a new thread.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created without a Looper argument while the activity is being constructed, so it handles
     * messages on the main thread; the bridge callback is therefore invoked there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    WemartJSBridgeCallBack callback = (WemartJSBridgeCallBack) msg.obj;
                    String resultStatus = String.valueOf(msg.arg1);
                    callback.onCallBack(resultStatus);
                    break;
                default:
                    break;
            }
        }
    };
    
    public static final void launch(Context context) {
        Intent intent = new Intent(context, MallActivity.class);
        context.startActivity(intent);
    }

}
