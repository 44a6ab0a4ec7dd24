/*
 * Launches the app in two steps for the other tests: start routes the intent through
 * SplashActivity and builds MainActivity from the intent it started, and acceptPrivacy stores the
 * consent flag that a later start finds.
 */
package com.prilelix.dishashool;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does: the given intent to SplashActivity, then the one it starts. */
final class AppStart {
    private AppStart() {
    }

    static MainActivity start(Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static void acceptPrivacy() {
        // commit writes synchronously, so the flag is stored before the next start reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("alarm", Context.MODE_PRIVATE)
                .edit().putBoolean("isfirst", false).commit();
    }
}
