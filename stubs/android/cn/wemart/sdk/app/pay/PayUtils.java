/*
 * Stand-in for the wemart SDK's PayUtils: a plain replacement with the one call the app makes.
 * The page's nativePay data is a JSON object whose "payInfo" is the Alipay order string; data
 * that is not such an object is taken as the order string itself.
 */
package cn.wemart.sdk.app.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {

    public static String getPayInfo(String data) {
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(data).optString("payInfo", data);
        } catch (JSONException e) {
            return data;
        }
    }
}
