package com.lanravio.sevenlover;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Runs the main looper until a condition holds: HTTP and XMPP answers arrive from other threads
 * and are posted to the main thread.
 */
public final class Await {

    private Await() {
    }

    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met within 15 s");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Until the latest toast shows this text. */
    public static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper for 1.5 s, so that answers which would show nothing have arrived. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        until(() -> System.currentTimeMillis() > end);
    }

    /** Lets the 500 ms of ViewUtils.isFastDoubleClick pass (real time), so the next click counts. */
    public static void pastDoubleClick() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
