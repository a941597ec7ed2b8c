/*
 * Drives the AlarmService receiver under Robolectric and then reads the shadow AlarmManager and
 * NotificationManager to see what was scheduled or posted. Each test stores a one-day timetable
 * for today plus alarm settings through updateAlarm, then calls setAlarm, cancelAlarm or onReceive
 * directly. Fixtures.Noon keeps the clock near midday, so the fixture aksam times of 23:58 and
 * 23:59 are still ahead and 00:00 has already passed.
 */
package com.nortadex.ramazanimsakiyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    Context context = RuntimeEnvironment.getApplication();
    AlarmService receiver = new AlarmService();

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void schedulesTheAlarmBeforeAksamAndCancelsIt() throws Exception {
        // With the fazilet_ type, day() turns the given 23:58 into a stored 23:59 aksam.
        // updateAlarm(1, 2, 15) switches the alarm on with sound index 2 and a lead of 15 minutes.
        Fixtures.save("fazilet_", Fixtures.day(LocalDate.now(), "00:00", "23:58", "0")).updateAlarm(1, 2, 15);
        receiver.setAlarm(context);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 23:59 minus 15 minutes is 23:44, counted from the Türkiye Takvimi aksam rather than the
        // 23:58 Diyanet one. It is converted in the default zone that Fixtures.Noon set.
        long expected = LocalDate.now().atTime(23, 44).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(expected, alarm.getTriggerAtMs());
        // setAlarm must leave exactly one pending alarm, not a duplicate.
        assertEquals(1, alarms().getScheduledAlarms().size());
        // cancelAlarm must remove the alarm that setAlarm registered.
        receiver.cancelAlarm(context);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void schedulesNothingWhenTheAlarmIsOffOrItsMomentHasPassed() throws Exception {
        // First case: no updateAlarm call, so the alarm settings stay as the fresh database has
        // them, which the test expects to mean off.
        Fixtures.save("", Fixtures.day(LocalDate.now(), "00:00", "23:59", "0"));
        receiver.setAlarm(context);
        assertNull(alarms().peekNextScheduledAlarm());

        // Second case: the alarm is on with zero lead, but an aksam of 00:00 is already past near
        // midday, so no trigger time lies ahead.
        Fixtures.save("", Fixtures.day(LocalDate.now(), "00:00", "00:00", "0")).updateAlarm(1, 0, 0);
        receiver.setAlarm(context);
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void theAlarmPostsTheIftarNotificationWithTheChosenSound() throws Exception {
        Fixtures.save("", Fixtures.day(LocalDate.now(), "00:00", "23:59", "0")).updateAlarm(1, 2, 15);
        // onReceive is called directly with an explicit intent, as a delivered alarm would arrive.
        receiver.onReceive(context, new Intent(context, AlarmService.class));
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("İftar Vakti Bildirimi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("com.nortadex.ramazanimsakiyesi.iftar.alarm", n.getChannelId());
        Uri sound = Uri.parse("android.resource://com.nortadex.ramazanimsakiyesi/raw/alarm3");
        // The sound is checked on the channel rather than on the notification, because since
        // Android 8 the channel carries the sound. The test expects index 2 to give raw/alarm3.
        assertEquals(sound, notifications().getNotificationChannel(n.getChannelId()).getSound());
        // Tapping the notification must open splash.
        assertEquals(splash.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withTheAlarmOffItPostsNothingAndCancels() throws Exception {
        DataBaseHelper db = Fixtures.save("", Fixtures.day(LocalDate.now(), "00:00", "23:59", "0"));
        db.updateAlarm(1, 0, 0);
        receiver.setAlarm(context);
        // This precondition proves an alarm really was pending, so the later empty list shows that
        // onReceive cancelled it.
        assertNotNull(alarms().peekNextScheduledAlarm());
        // Switching the alarm off after scheduling means onReceive must post nothing and clear the
        // pending alarm.
        db.updateAlarm(0, 0, 0);
        receiver.onReceive(context, new Intent(context, AlarmService.class));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
