/*
 * Stand-in for the wemart SDK's WemartJSBridgeHandler: a plain replacement. Handles one event the
 * page sends through the bridge.
 */
package cn.wemart.sdk.app.bridge;

public interface WemartJSBridgeHandler {

    void handler(String data, WemartJSBridgeCallBack callback);
}
