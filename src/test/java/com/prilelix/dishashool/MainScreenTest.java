/*
 * Each test stores consent and launches through AppStart, so no dialog is open at first, then
 * clicks a main-screen view and checks the dialog, share intent or store link it produces.
 * ReminderTest reuses assertTodayDialog and DAY_TEXTS.
 */
package com.prilelix.dishashool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** The weekdays' texts in Calendar.DAY_OF_WEEK order, 1 = Sunday. */
    static final int[] DAY_TEXTS = {R.string.sunday_disasool, R.string.monday_disasool,
            R.string.tuesday_disasool, R.string.wednesday_disasool, R.string.thursday_disasool,
            R.string.friday_disasool, R.string.saturday_disasool};

    private MainActivity main;

    @Before
    public void startAfterConsent() {
        AppStart.acceptPrivacy();
        main = AppStart.start(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * today - 1 turns Calendar's 1..7 into an index: a Wednesday is 4, so DAY_TEXTS[3]. Today's
     * dialog shows the day header and hides the direction arrow.
     */
    static void assertTodayDialog(Dialog dialog) {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(DAY_TEXTS[today - 1]), text(dialog, R.id.textView_disasool));
        assertEquals(dialog.getContext().getString(R.string.hindi_aaj_ka), text(dialog, R.id.textView_disa));
        assertEquals(View.GONE, dialog.findViewById(R.id.imageView_arrow_disa).getVisibility());
    }

    /**
     * Throws if the view is missing or not a TextView, which fails the test.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void todayTextOpensTodaysDialog() {
        // An empty list confirms that the stored consent skipped the privacy dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        main.findViewById(R.id.textView_aaj_ka).performClick();
        assertTodayDialog(ShadowDialog.getLatestDialog());
    }

    @Test
    public void directionButtonOpensItsDialogOnceAfterTheAnimation() {
        View west = main.findViewById(R.id.button_paschim);
        west.performClick();
        // The click starts an animation on the button; it is kept so that it can be replayed later
        // without a click.
        Animation shared = west.getAnimation();
        // The dialog is only checked after a second of looper time, once the animation has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.paschim_disasool), text(dialog, R.id.textView_disasool));
        assertEquals(main.getString(R.string.paschim_upay), text(dialog, R.id.textView_upay));
        // A direction dialog turns the arrow, 180 degrees for west, and hides the day header that
        // today's dialog shows.
        assertEquals(180f, dialog.findViewById(R.id.imageView_arrow_disa).getRotation(), 0f);
        assertEquals(View.GONE, dialog.findViewById(R.id.textView_disa).getVisibility());

        // Replaying the same animation without a click must not open a second dialog.
        west.startAnimation(shared);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void dialogSharesTheAppAndCloses() {
        main.findViewById(R.id.textView_aaj_ka).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.imageView_shareapp).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // endsWith leaves any leading message free; only the store link is fixed.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("play.google.com/store/apps/details?id=com.prilelix.dishashool"));

        dialog.findViewById(R.id.imageView_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateOpensTheMarketOrElseTheWebStore() {
        main.findViewById(R.id.textView_rate).performClick();
        assertEquals(Uri.parse("market://details?id=com.prilelix.dishashool"),
                shadowOf(main).getNextStartedActivity().getData());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.prilelix.dishashool");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // By default startActivity succeeds even though nothing resolves the market link.
        // Registering a browser only for the web link and turning on checkActivities makes the
        // market intent fail, so this second click must fall back to the web store.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.textView_rate).performClick();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getData());
    }
}
