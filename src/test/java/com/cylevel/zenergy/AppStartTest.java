/*
 * Runs the app from its launcher intent under Robolectric with native graphics. The launch intent
 * must name SplashActivity, and the splash must finish and start DiscoverActivity. That screen is
 * then built from the started intent and must show the discover and learn-more strings. Its
 * visible texts are printed, and the screen is drawn into a bitmap and saved as a PNG so its look
 * can be inspected.
 */
package com.cylevel.zenergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cylevel.zenergy.activity.DiscoverActivity;
import com.cylevel.zenergy.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as the launcher does and shows its first screen (README: "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void theLauncherActivityOpensDiscovery() throws Exception {
        AppHarness.freshApp();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Idles for 1600 ms so the splash's hand-off has happened before its started intent and
        // finishing state are read.
        AppHarness.idle(1600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(DiscoverActivity.class.getName(), next.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(DiscoverActivity.class, next).setup().get();
        // Alternates real sleeps with idling over five rounds, so work finishing on other threads
        // gets what it posted run on the main thread before the texts are read.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            AppHarness.idle(250);
        }
        View root = screen.getWindow().getDecorView();
        List<String> texts = AppHarness.texts(root);
        System.out.println("Resumed: " + screen.getClass().getSimpleName());
        System.out.println("On screen: " + texts);
        // The bitmap takes the decor view's laid-out size; real pixels come from the class's
        // native graphics mode.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory must already exist relative to the working directory, or the stream
        // cannot be opened and the test stops before its assertions.
        FileOutputStream out = new FileOutputStream(new File("target", "start-screen.png"));
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertTrue(texts.contains(context.getString(R.string.discover)));
        assertTrue(texts.contains(context.getString(R.string.learn_more)));
    }
}
