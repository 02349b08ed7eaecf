/*
 * Every public method ends in run, which executes the toast code directly on the main thread and
 * otherwise posts it through BaseApplaction. The int overloads resolve the string on the caller's
 * thread before that hand-off. popCenterTips builds its own TextView instead of the standard toast
 * layout.
 */
package com.lanravio.framework.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.framework.BaseApplaction;

/**
 * Toasts. The forms without a Context use the application context; a call off the main thread is
 * posted to it.
 */
public class ToastMaster {

    public static void shortToast(String text) {
        show(BaseApplaction.getInstance(), text, Toast.LENGTH_SHORT);
    }

    public static void shortToast(int resId) {
        shortToast(BaseApplaction.getInstance().getString(resId));
    }

    public static void longToast(String text) {
        show(BaseApplaction.getInstance(), text, Toast.LENGTH_LONG);
    }

    public static void longToast(int resId) {
        longToast(BaseApplaction.getInstance().getString(resId));
    }

    public static void popToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void popToast(Context context, int resId) {
        popToast(context, context.getString(resId));
    }

    public static void popCenterTips(Context context, String text) {
        popCenterTips(context, 0, text);
    }

    /**
     * A tip in the middle of the screen, with the icon above the text (0 for no icon).
     */
    public static void popCenterTips(final Context context, final int iconRes, final String text) {
        run(new Runnable() {

            @Override
            public void run() {
                TextView view = new TextView(context);
                // 16 dp on every side, e.g. 24 px at density 1.5 after dip2px's rounding.
                int padding = ViewUtils.dip2px(16);
                view.setPadding(padding, padding, padding, padding);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.WHITE);
                // Black with alpha 0xCC, so about 80 percent opaque.
                view.setBackgroundColor(0xCC000000);
                view.setText(text);
                // A resource id of 0 sets no drawable, so the two-argument popCenterTips shows
                // text only.
                view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
                Toast toast = new Toast(context);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                // Centred with no offset, unlike the makeText toasts, which keep the default
                // position.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    private static void show(final Context context, final String text, final int duration) {
        run(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    private static void run(Runnable runnable) {
        // Comparing loopers tells whether this is the main thread; a thread without a looper gets
        // null here and so also posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            BaseApplaction.getInstance().post(runnable);
        }
    }
}
