/*
 * screenAfterSplash builds SplashActivity, runs the main looper past its delay and returns the
 * class of the screen it started. Each test first sets up the stored User state, such as the
 * visitor account, the first-start mark, the login type and the update flag, and then checks where
 * the splash goes. firstStart routes with no account at all, then makes one. It then draws
 * GuideActivity into a bitmap, which needs the NATIVE graphics mode, and writes a PNG.
 */
package com.lanravio.sevenlover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanravio.sevenlover.activity.ChooseGenderActivity;
import com.lanravio.sevenlover.activity.GuideActivity;
import com.lanravio.sevenlover.activity.MainActivity;
import com.lanravio.sevenlover.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: SplashActivity routes after its delay; a first start also makes the visitor account.
 * firstStart is also the README's start command: it prints the screen that shows and saves its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private Class<?> screenAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time cover the splash delay, so its routing has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        try {
            // The component name is turned into a class so it can be compared with assertEquals. A
            // missing class fails the test as an AssertionError.
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstStart() throws Exception {
        Class<?> screen = screenAfterSplash();
        assertEquals(GuideActivity.class, screen);
        Fixtures.visitorAccount();
        assertFalse(User.get().isNull());

        Activity shown = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View root = shown.getWindow().getDecorView();
        // setup has already laid out the decor view, so its width and height size the bitmap.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory. PNG is lossless, so the quality of 100
        // has no effect.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen shown after the splash: " + screen.getSimpleName() + ", picture: " + png.getAbsolutePath());
    }

    @Test
    public void returningUserWithIncompleteProfileFillsIt() {
        Fixtures.visitorAccount();
        User.get().markAppFirstStarted();
        // A phone login with the update flag at 0 counts as an incomplete profile.
        User.get().storeLoginType(User.LOGINTYPE_PHONE);
        User.get().storeIsUpdateNoNotify(0);
        assertEquals(ChooseGenderActivity.class, screenAfterSplash());
    }

    @Test
    public void returningUserGoesToMain() {
        Fixtures.visitorAccount();
        User.get().markAppFirstStarted();
        assertEquals(MainActivity.class, screenAfterSplash());
    }
}
