// Stand-in for the UMeng analytics SDK (MobclickAgent): only the calls the app makes; it records
// nothing and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
