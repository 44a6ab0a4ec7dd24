/*
 * After a reboot, re-arms the daily 07:00 alarm that delivers to AlarmReceiver, because the system
 * drops alarms when the device restarts. It also stores the chosen time under "time" in the
 * "alarm" preferences, so AlarmReceiver's one-minute check has a value to compare with.
 */
package com.prilelix.dishashool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            sp=context.getSharedPreferences("alarm", Context.MODE_PRIVATE);
            editor=sp.edit();

            Toast.makeText(context, "Boot Completed", Toast.LENGTH_SHORT).show();
            // setAlarm reads context, sp and editor from fields, so they are filled first.
            this.context=context;
            setAlarm();
            Toast.makeText(context, "Alarm set", Toast.LENGTH_SHORT).show();
        }
    }

    private void setAlarm()
    {
        Calendar targetCal=Calendar.getInstance();
        targetCal.set(Calendar.HOUR_OF_DAY,7);
        targetCal.set(Calendar.MINUTE,0);
        targetCal.set(Calendar.SECOND,0);

        // Example: a boot at 09:15 puts today's 07:00 in the past, so tomorrow 07:00 is used. A
        // boot at 06:30 keeps today's 07:00.
        if (targetCal.getTimeInMillis()<System.currentTimeMillis())
        {
            targetCal.add(Calendar.DATE,1);
        }

        editor.putLong("time", targetCal.getTimeInMillis());
        editor.apply();

        Intent intent=new Intent(context,AlarmReceiver.class);
        intent.setAction("newmessage");

        PendingIntent pendingIntent=PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // The reboot cleared any alarm set before, so it is armed whatever time was stored.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
        }

        else
        {
            // Older versions get one daily repeating alarm, which AlarmReceiver does not rearm.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pendingIntent);
        }
    }
}
