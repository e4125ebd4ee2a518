/*
 * Tests KeepAliveService's repeating alarm under Robolectric, whose shadows expose the alarms
 * scheduled on the AlarmManager. For a logged-in gateway, firing the alarm sends a keep-alive that
 * the stack logs, and cancelling removes the alarm; without a context nothing is scheduled.
 */
package com.huawei.iota.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.huawei.iota.GatewayTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest extends GatewayTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void theAlarmsBroadcastSendsAKeepAlive() throws Exception {
        String gatewayId = login();
        // The length is in seconds: 60 becomes an interval of 60000 ms.
        KeepAliveService.setAlarmTimeLen(60);
        KeepAliveService.setAlarm(context);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(60 * 1000, alarm.getIntervalMs());

        // the alarm fires: its broadcast reaches the receiver that the manifest declares
        alarm.operation.send();
        // Runs the queued broadcast on the main looper so the receiver has run before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log().contains("heartbeat from " + gatewayId));

        KeepAliveService.cancelAlarm(context);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void setAlarmWithoutAContextSchedulesNothing() throws Exception {
        // No login is needed here, since setUp's init already gives a log file to check.
        KeepAliveService.setAlarm(null);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(log().contains("setAlarm context is null"));
    }
}
