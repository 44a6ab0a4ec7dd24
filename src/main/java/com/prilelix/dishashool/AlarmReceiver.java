/*
 * Handles the daily alarm broadcast. When it arrives within a minute of the expected 07:00 time,
 * it posts a notification whose text depends on the day of the week. On KITKAT and later it then
 * arms an exact alarm for 07:00 the next day. The expected time lives under "time" in the "alarm"
 * preferences, which BootReceiver and MainActivity also write, so all three must agree on that key
 * and on the "newmessage" action. Below KITKAT nothing is rearmed here.
 */
package com.prilelix.dishashool;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.prilelix.example.utils.Methods;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    Methods methods;

    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * nextEvent is used only on KITKAT and later, and repeat_alarm only on older versions.
     */
    Calendar nextEvent,repeat_alarm;
    long alarm_time=0;

    Context context;
    String title,desc;

    /**
     * Holds the Calendar.DAY_OF_WEEK value, 1 for SUNDAY through 7 for SATURDAY. getDesc reads it.
     */
    int today=0;
    /**
     * The fields are refilled on every broadcast, because a receiver declared in the manifest gets
     * a new instance for each delivery.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;

        methods=new Methods(context);

        sp=context.getSharedPreferences("alarm", Context.MODE_PRIVATE);
        editor=sp.edit();
        alarm_time=sp.getLong("time",0);

        // Must run before setNotification, because getDesc picks the text from today.
        getTodayDay();

        title=context.getResources().getString(R.string.hindi_aaj_ka);

        long current=System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Notify only when fired at (or within a minute after) the stored alarm time. The next
            // alarm is armed either way, so a late delivery does not end the daily chain.
            if (alarm_time==current || current-alarm_time<=60000)
            {
                setNotification(intent);
            }
            // The next time is built from the stored time, not from now, so a late delivery still
            // schedules the following day. Example: stored D 07:00:00, delivered D 07:00:40, next
            // alarm D+1 07:00:00.
            nextEvent = Calendar.getInstance();
            nextEvent.setTimeInMillis(alarm_time);
            nextEvent.add(Calendar.DATE, 1);
            nextEvent.set(Calendar.HOUR_OF_DAY, 7);
            nextEvent.set(Calendar.MINUTE, 0);
            nextEvent.set(Calendar.SECOND, 0);

            // Stored before arming so the next delivery compares against it. MainActivity compares
            // against the same key.
            editor.putLong("time", nextEvent.getTimeInMillis());
            editor.apply();

            Intent intent_noti = new Intent(context, AlarmReceiver.class);
            intent_noti.setAction("newmessage");

            // Request code 0 with the same component and action as the other schedulers yields the
            // same PendingIntent, so this setExact replaces any pending alarm instead of adding a
            // second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent_noti, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextEvent.getTimeInMillis(), pendingIntent);
        } else {
            // Below KITKAT the alarm is a daily setRepeating one, so nothing is rearmed here, and
            // the check compares against 07:00:00 of the current day. Example: a delivery at
            // 07:00:20 gives 20000 ms, so the notification is posted.
            repeat_alarm=Calendar.getInstance();
            repeat_alarm.setTimeInMillis(current);
            repeat_alarm.set(Calendar.HOUR_OF_DAY,7);
            repeat_alarm.set(Calendar.MINUTE,0);
            repeat_alarm.set(Calendar.SECOND,0);

            if (repeat_alarm.getTimeInMillis() == current || current-repeat_alarm.getTimeInMillis()<=60000) {
                setNotification(intent);
            }
        }
    }

    /**
     * Tapping the notification opens SplashActivity with the boolean extra "noti" set to true, and
     * auto-cancel removes it on tap. getDesc runs first so setContentText gets the current day's
     * text.
     */
    private void setNotification(Intent intent)
    {

        Uri sound_alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        getDesc();
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra("noti",true);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.app_logo)
                .setContentTitle(title)
                .setContentText(desc);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSound(sound_alert);
        mBuilder.setAutoCancel(true);
        mBuilder.setLights(Color.RED, 800, 800);
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

        NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is always 0, so each day's notification replaces any earlier one still showing.
        mNotificationManager.notify(0, mBuilder.build());
    }

    private void getTodayDay()
    {
        today=Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * DAY_OF_WEEK is always one of the seven constants, so exactly one case sets desc.
     */
    private void getDesc()
    {
        switch (today)
        {
            case Calendar.SUNDAY:
                desc=context.getResources().getString(R.string.sunday_disasool);
                break;
            case Calendar.MONDAY:
                desc=context.getResources().getString(R.string.monday_disasool);
                break;
            case Calendar.TUESDAY:
                desc=context.getResources().getString(R.string.tuesday_disasool);
                break;
            case Calendar.WEDNESDAY:
                desc=context.getResources().getString(R.string.wednesday_disasool);
                break;
            case Calendar.THURSDAY:
                desc=context.getResources().getString(R.string.thursday_disasool);
                break;
            case Calendar.FRIDAY:
                desc=context.getResources().getString(R.string.friday_disasool);
                break;
            case Calendar.SATURDAY:
                desc=context.getResources().getString(R.string.saturday_disasool);
                break;
        }
    }
}
