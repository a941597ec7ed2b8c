/*
 * Runs MyService against a saved timetable and the local server to check its two branches. When
 * the stored days reach only nine days ahead, it fetches a fresh 30-day timetable. When they reach
 * eleven days ahead, it keeps what is stored but redraws placed widgets and schedules the iftar
 * alarm.
 */
package com.nortadex.ramazanimsakiyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private static void start() {
        // Creates the service and delivers a single start command with flags 0 and start id 1.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
    }

    @Test
    public void fewerThanTenDaysLeftFetchesANewTimetable() throws Exception {
        Fixtures.server();
        LocalDate today = LocalDate.now();
        // The last stored day is nine days ahead, which is below the ten-day threshold.
        DataBaseHelper db = Fixtures.save("", Fixtures.day(today, "00:00", "23:59", "0"), Fixtures.day(today.plusDays(9), "00:00", "23:59", "0"));
        start();
        Fixtures.waitFor(() -> db.veriler("vakitler").size() == 30);
        // son_tarih becomes the last downloaded day: today plus 29 for 30 days.
        assertEquals(today.plusDays(29).format(Fixtures.TARIH), db.veriler("bilgi").get(0).get("son_tarih"));
        assertEquals("İstanbul", db.veriler("bilgi").get(0).get("sehir"));
    }

    @Test
    public void withMoreDaysLeftItKeepsTheTimetableRedrawsTheWidgetsAndArmsTheAlarm() throws Exception {
        Fixtures.server();
        View widget = WidgetTest.place();
        LocalDate today = LocalDate.now();
        // Eleven days ahead keeps the stored timetable.
        DataBaseHelper db = Fixtures.save("", Fixtures.day(today, "00:00", "23:59", "0"), Fixtures.day(today.plusDays(11), "00:00", "23:59", "0"));
        // Alarm on with zero lead, so with aksam at 23:59 still ahead an alarm can be set.
        db.updateAlarm(1, 0, 0);
        start();
        shadowOf(Looper.getMainLooper()).idle();
        // The service works off the main thread, so the sleep and the second idle let it finish
        // and post its results back.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Still only the two stored days, so nothing was downloaded.
        assertEquals(2, db.veriler("vakitler").size());
        assertEquals("İftara Kalan Süre", WidgetTest.text(widget, R.id.widget_iftarakalan));
        Context context = RuntimeEnvironment.getApplication();
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }
}
