package com.nortadex.ramazanimsakiyesi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import example.prayertimes.PrayerTimesServer;

/** What the tests share: the server stand-in, the database and a saved timetable. */
class Fixtures {

    static final DateTimeFormatter TARIH = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /**
     * Before any test, puts the JVM in the offset where it is now between 12:00 and 13:00, so that
     * the device's clock (Calendar, SimpleDateFormat) and the tests' LocalDate/LocalTime agree on
     * a time of day far from the 00:00 and 23:58 of the fixtures, whenever the tests run. Surefire
     * starts it (pom.xml); Robolectric's reset after each test puts back this zone.
     */
    public static class Noon extends RunListener {
        @Override
        public void testRunStarted(Description description) {
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - OffsetDateTime.now(ZoneOffset.UTC).getHour())));
        }
    }

    /** The prayer-times server stand-in, on the address that src/test/hosts gives its name. */
    static void server() throws Exception {
        PrayerTimesServer.start("127.0.0.1", 80);
    }

    /**
     * Runs the main looper, its clock a tenth of a second on each time, until the condition holds:
     * background tasks post back to it, and delayed posts come due.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The seconds that the three countdown labels read ("HH", ":MM", " : SS" or ": SS"). */
    static int countdown(CharSequence hour, CharSequence minute, CharSequence second) {
        return Integer.parseInt(hour.toString()) * 3600 + Integer.parseInt(minute.toString().replaceAll("\\D", "")) * 60
                + Integer.parseInt(second.toString().replaceAll("\\D", ""));
    }

    /** The seconds from now to the time of day given, today or, if it is past, tomorrow. */
    static long secondsTo(LocalTime time) {
        long seconds = Duration.between(LocalTime.now(), time).getSeconds();
        return seconds < 0 ? seconds + 24 * 3600 : seconds;
    }

    /** The database as a first start leaves it: the asset copied. */
    static DataBaseHelper database() throws Exception {
        // Widget keeps its helper in a static, which would outlive this test's app and its files.
        java.lang.reflect.Field widgetDb = Widget.class.getDeclaredField("db");
        widgetDb.setAccessible(true);
        widgetDb.set(null, null);
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        db.createDatabase();
        return db;
    }

    /** A day of the timetable; the Türkiye Takvimi times are the Diyanet ones a minute later. */
    static HashMap<String, String> day(LocalDate date, String imsak, String aksam, String onemli) {
        HashMap<String, String> day = new HashMap<>();
        String[] names = {"imsak", "gunes", "ogle", "ikindi", "aksam", "yatsi"};
        String[] times = {imsak, "07:00", "12:00", "15:00", aksam, "23:58"};
        for (int i = 0; i < names.length; i++) {
            day.put(names[i], times[i]);
            day.put("fazilet_" + names[i], LocalTime.parse(times[i]).plusMinutes(1).toString());
        }
        day.put("tarih", date.format(TARIH));
        day.put("tarih_uzun", date.getDayOfMonth() + " Gün");
        day.put("hicri", "15.09.1448");
        day.put("hicri_uzun", "15 Ramazan 1448");
        day.put("onemli", onemli);
        day.put("aciklama", onemli.equals("1") ? "Kadir Gecesi" : "");
        day.put("aciklama_url", onemli.equals("1") ? "http://prayer-times.example/kadir" : "");
        return day;
    }

    /** Saves the days for İstanbul with the calendar type given ("" or "fazilet_"). */
    @SafeVarargs
    static DataBaseHelper save(String tip, HashMap<String, String>... days) throws Exception {
        DataBaseHelper db = database();
        db.updateData(34, "İstanbul", tip, new ArrayList<>(Arrays.asList(days)));
        return db;
    }
}
