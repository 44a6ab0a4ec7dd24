/*
 * Checks the daily 07:00 reminder with consent stored. A start arms it; delivering its
 * PendingIntent notifies, or does not if late, and arms the next day; a boot broadcast arms it
 * again. The "time" long in the alarm preferences is the shared state: the app stores each trigger
 * time there, and the helpers overwrite it to set up each case.
 */
package com.prilelix.dishashool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final SharedPreferences prefs = app.getSharedPreferences("alarm", Context.MODE_PRIVATE);

    @Before
    public void consentGiven() {
        AppStart.acceptPrivacy();
    }

    /** Checks that the alarm set is a 07:00 stored in "time", for AlarmReceiver, and returns it. */
    private long assertArmedAt0700() {
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(prefs.getLong("time", 0), alarm.getTriggerAtMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        // Minute and second are never negative, so a zero sum means both are zero; milliseconds
        // are not checked.
        assertEquals(0, at.get(Calendar.MINUTE) + at.get(Calendar.SECOND));
        // The PendingIntent's saved intent shows what the alarm will deliver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("newmessage", fired.getAction());
        return alarm.getTriggerAtMs();
    }

    private void assertArmedForTheNext0700After(long startedAt) {
        long time = assertArmedAt0700();
        // Any next 07:00 lies within a day of the start: if started at 08:30, it is tomorrow's,
        // 22.5 hours later.
        assertTrue(time >= startedAt && time <= startedAt + AlarmManager.INTERVAL_DAY);
    }

    /**
     * Adds a day before setting 07:00:00, so month and year ends roll over, and the milliseconds
     * of time are kept: Monday 07:00:00.250 gives Tuesday 07:00:00.250.
     */
    private static long nextDay0700(long time) {
        Calendar nextDay = Calendar.getInstance();
        nextDay.setTimeInMillis(time);
        nextDay.add(Calendar.DATE, 1);
        nextDay.set(Calendar.HOUR_OF_DAY, 7);
        nextDay.set(Calendar.MINUTE, 0);
        nextDay.set(Calendar.SECOND, 0);
        return nextDay.getTimeInMillis();
    }

    /** Delivers the armed alarm's own PendingIntent as if it had been set for the given time. */
    private void deliverAlarmSetFor(long time) throws PendingIntent.CanceledException {
        // Delivery is measured against the stored time, so writing it first makes the same alarm
        // on time or late.
        prefs.edit().putLong("time", time).commit();
        // Sending the real PendingIntent reaches AlarmReceiver as the alarm would; idle runs its
        // work on the main looper.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startArmsTheNext0700OnlyWhenLaterThanTheStoredTime() {
        long startedAt = System.currentTimeMillis();
        AppStart.start(new Intent(Intent.ACTION_MAIN));
        assertArmedForTheNext0700After(startedAt);

        // A stored time a day ahead is later than any next 07:00, so the second start, with the
        // first alarm cancelled, must arm nothing.
        long stored = prefs.getLong("time", 0) + AlarmManager.INTERVAL_DAY;
        prefs.edit().putLong("time", stored).commit();
        alarms.cancel(shadowOf(alarms).peekNextScheduledAlarm().operation);
        AppStart.start(new Intent(Intent.ACTION_MAIN));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void alarmOnTimeNotifiesTodayArmsTheNextDayAndOpensTodaysDialog() throws Exception {
        AppStart.start(new Intent(Intent.ACTION_MAIN));
        long time = System.currentTimeMillis();
        deliverAlarmSetFor(time);

        Notification notification = shadowOf(notifications).getNotification(0);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        assertEquals(app.getString(R.string.hindi_aaj_ka), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(MainScreenTest.DAY_TEXTS[today - 1]), shadowOf(notification).getContentText());
        assertEquals(nextDay0700(time), assertArmedAt0700());

        // The notification's own intent leads to SplashActivity. Replaying it through AppStart
        // keeps its extras, so the launch counts as coming from the notification and opens today's
        // dialog.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        AppStart.start(opened);
        MainScreenTest.assertTodayDialog(ShadowDialog.getLatestDialog());
    }

    @Test
    public void alarmDeliveredTwoMinutesLateNotifiesNothingButArmsTheNextDay() throws Exception {
        AppStart.start(new Intent(Intent.ACTION_MAIN));
        // 120000 ms is two minutes, enough to count as late.
        long time = System.currentTimeMillis() - 120000;
        deliverAlarmSetFor(time);

        assertEquals(0, shadowOf(notifications).size());
        assertEquals(nextDay0700(time), assertArmedAt0700());
    }

    @Test
    public void bootRearmsTheAlarmThatTheRebootCleared() {
        AppStart.start(new Intent(Intent.ACTION_MAIN));
        long armed = assertArmedAt0700();
        // Stored as 07:00:00.999, so that it is not below the boot's own 07:00 whatever its millisecond.
        prefs.edit().putLong("time", armed - armed % 1000 + 999).commit();
        // Cancelling clears the alarm as a reboot does, leaving only the stored time.
        alarms.cancel(shadowOf(alarms).peekNextScheduledAlarm().operation);

        long bootedAt = System.currentTimeMillis();
        // Robolectric delivers BOOT_COMPLETED to the receivers declared in the manifest; idle lets
        // them finish.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertArmedForTheNext0700After(bootedAt);
        // The boot path also shows this toast.
        assertEquals("Alarm set", ShadowToast.getTextOfLatestToast());
    }
}
