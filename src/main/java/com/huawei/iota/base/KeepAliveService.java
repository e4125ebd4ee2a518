/*
 * Schedules a repeating alarm that can wake the device and, when its broadcast arrives, asks the
 * native layer to send a keep-alive. setAlarm stores the AlarmManager and PendingIntent in static
 * fields, and cancelAlarm reads them later, so cancelAlarm does nothing until setAlarm has run.
 * setAlarmTimeLen changes only the interval used by the next setAlarm call, not an alarm already
 * scheduled.
 */
package com.huawei.iota.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.huawei.usp.UspLog;
import com.huawei.usp.UspSys;

public class KeepAliveService extends WakefulBroadcastReceiver
{
    private static final String LOG_TAG = "KeepAliveService";
    
    public static final String keepAliveAction = "com.huawei.agent.base.KeepAliveService";

    /**
     * Interval in milliseconds, which setAlarm uses both as the first delay and as the repeat
     * period.
     */
    private static int keepAliveTimeLen = 240 * 1000;  //default is 240s
    private static AlarmManager alarmMgr;
    private static PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        UspLog.i(LOG_TAG,"KeepAliveService onReceive....");
        KeepAliveService.keepAlive();
    }

    public static void setAlarm(Context context)
    {
        if(null == context)
        {
            UspLog.e(LOG_TAG,"setAlarm context is null ");
            return;
        }

        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(keepAliveAction);
        // Request code 0 with no flags, so each call builds the same broadcast for this action,
        // and cancelAlarm can match it through the stored field.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // The first alarm fires one keep-alive interval from now
        long firstTime = System.currentTimeMillis() + keepAliveTimeLen;
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstTime, keepAliveTimeLen, alarmIntent);
    }

    public static void cancelAlarm(Context context)
    {
        // If the alarm has been set, cancel it.
        if (alarmMgr != null)
        {
            alarmMgr.cancel(alarmIntent);
        }
    }

    /**
     * Converts seconds to milliseconds, so 300 becomes 300000.
     */
    public static void setAlarmTimeLen(int timeLenSec)
    {
        keepAliveTimeLen = timeLenSec * 1000;
        UspLog.i(LOG_TAG, "setKeepAliveTimeLen is " + timeLenSec);
    }

    /**
     * Returns true only when the native call reports 0.
     */
    private static boolean keepAlive()
    {
        int ret = UspSys.keepAlive();

        if (ret != 0)
        {
            UspLog.e(LOG_TAG, "keepAlive err.");
            return false;
        }

        return true;
    }
}
