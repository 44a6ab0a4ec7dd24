/*
 * Follows the launcher path by hand with no consent stored, so MainActivity opens with the privacy
 * dialog. Each step's result is asserted before the next, and collectTexts and writePng turn the
 * two view trees into console text and images.
 */
package com.prilelix.dishashool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start: sends the launcher intent to SplashActivity, follows it into MainActivity, prints what
 * the screen and the open dialog show and writes PNGs of both under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherOpensMainScreenWithPrivacyDialog() throws IOException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.prilelix.dishashool", SplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Half a second of main-looper time lets posted and delayed work run before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View screen = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("Main screen:\n" + texts);
        assertTrue(texts.toString().contains(main.getString(R.string.purva_red)));

        // With no consent stored, the latest dialog is expected to be the privacy one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View dialogView = dialog.getWindow().getDecorView();
        StringBuilder dialogTexts = new StringBuilder();
        collectTexts(dialogView, dialogTexts);
        System.out.println("Dialog:\n" + dialogTexts);
        assertTrue(dialogTexts.toString().contains("Privacy Policy"));

        writePng(screen, "main-screen.png");
        writePng(dialogView, "dialog.png");
    }

    /**
     * Depth-first walk that skips any subtree that is not VISIBLE (INVISIBLE or GONE) and appends
     * one indented line for each TextView with text or WebView; a TextView with empty text adds
     * nothing.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof WebView) {
            String page = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            // Strips tags and collapses whitespace: "<h1>Privacy Policy</h1>\n<p>x</p>" becomes
            // "Privacy Policy x".
            out.append("  ").append(page.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim()).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static void writePng(View view, String name) throws IOException {
        // Uses the laid-out size; createBitmap throws if either is zero, so the view must have
        // been measured and laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream throws if target/ does not exist.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
