/*
 * Stand-in for the wemart SDK's WemartJSBridgeCallBack: a plain replacement. Answers one bridge
 * call back to the page.
 */
package cn.wemart.sdk.app.bridge;

public interface WemartJSBridgeCallBack {

    void onCallBack(String result);
}
