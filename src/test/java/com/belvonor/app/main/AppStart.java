package com.belvonor.app.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start command (README): starts the stand-in server (stubs/standin) on loopback, points app.server at it,
 * runs the launcher under Robolectric, prints the texts its first screen shows and saves a picture of it as
 * target/start.png. Not part of the test run (its name matches no
 * test pattern); run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("app.server", server.baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // let the first screen's requests come back from the server
        for (int i = 0; i < 100; i++) {
            // Each of the 100 rounds runs whatever is already queued on the main looper, then
            // sleeps 30 ms, so replies arriving from other threads have about 3 seconds in all to
            // be posted and handled before the screen is read.
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly 480×800 fixes the size the tree draws at, which
        // matches the bitmap created below; changing one size without the other crops the picture
        // or leaves it partly empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("=== " + activity.getClass().getName() + " shows:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Without the buildDir property, the picture goes to target, relative to the working
        // directory; FileOutputStream fails if that folder does not exist.
        File png = new File(System.getProperty("buildDir", "target"), "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality argument of 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== picture: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Prints the non-empty text of every visible TextView (Buttons and EditTexts included, as they
     * are TextViews), depth first with children in index order; a view that is INVISIBLE or GONE
     * is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
