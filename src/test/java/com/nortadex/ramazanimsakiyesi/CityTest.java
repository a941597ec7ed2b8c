/*
 * Covers the city picker end to end against the local PrayerTimesServer. Tapping a province with a
 * calendar type chosen downloads 30 days, stores them and opens main, which must show today's
 * times of that type. As the asserted labels show, spinner position 1 is Diyanet, 2 is Türkiye
 * Takvimi and 0 is no type. The failure paths check that a missing type, a server error code or a
 * bad onemli value store nothing. setUp starts the server and resets the database to the asset
 * copy before each test.
 */
package com.nortadex.ramazanimsakiyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CityTest {

    DataBaseHelper db;

    @Before
    public void setUp() throws Exception {
        Fixtures.server();
        db = Fixtures.database();
    }

    /** Opens the picker, chooses the calendar type at that spinner position and taps the province. */
    private city tap(int type, String province) throws Exception {
        city picker = Robolectric.setupActivity(city.class);
        ListView list = picker.findViewById(R.id.city_list);
        // The list is filled asynchronously, so waiting for the adapter avoids tapping an empty
        // list.
        Fixtures.waitFor(() -> list.getAdapter() != null);
        ((Spinner) picker.findViewById(R.id.city_tipler)).setSelection(type);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks every row whose text equals the province, and clicks nothing if the name is
            // absent.
            if (list.getAdapter().getItem(i).equals(province)) list.performItemClick(null, i, i);
        }
        return picker;
    }

    private main openedMain(city picker) throws Exception {
        // The picker finishes once the download is saved. Its started intent is then replayed into
        // a real main activity.
        Fixtures.waitFor(picker::isFinishing);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(main.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(main.class, next).setup().get();
    }

    @Test
    public void aTapWithDiyanetDownloadsTheProvinceAndMainShowsTodaysDiyanetTimes() throws Exception {
        main screen = openedMain(tap(1, "Konya"));
        // Reads today's row back using the dd.MM.yyyy date key that rows are stored under.
        HashMap<String, String> today = db.vakitAl(LocalDate.now().format(Fixtures.TARIH));
        assertEquals("Konya", db.veriler("bilgi").get(0).get("sehir"));
        assertEquals(30, db.veriler("vakitler").size());
        assertEquals("Konya", ((TextView) screen.findViewById(R.id.main_sehir)).getText().toString());
        assertEquals("Diyanet", ((TextView) screen.findViewById(R.id.main_txttip)).getText().toString());
        assertEquals(today.get("imsak"), ((TextView) screen.findViewById(R.id.main_imsak)).getText().toString());
        assertEquals(today.get("aksam"), ((TextView) screen.findViewById(R.id.main_aksam)).getText().toString());
        // The time must look like HH:MM, so two empty or blank values cannot pass the equality
        // checks above by accident.
        assertTrue(today.get("imsak").matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void aTapWithTurkiyeTakvimiShowsTheFaziletTimes() throws Exception {
        main screen = openedMain(tap(2, "Van"));
        HashMap<String, String> today = db.vakitAl(LocalDate.now().format(Fixtures.TARIH));
        // The two columns differ, so the match below proves that main read the fazilet_ column.
        assertNotEquals(today.get("imsak"), today.get("fazilet_imsak"));
        assertEquals("Türkiye Takvimi", ((TextView) screen.findViewById(R.id.main_txttip)).getText().toString());
        assertEquals(today.get("fazilet_imsak"), ((TextView) screen.findViewById(R.id.main_imsak)).getText().toString());
    }

    @Test
    public void aTapWithNoCalendarTypeAsksForOneAndDownloadsNothing() throws Exception {
        city picker = tap(0, "Konya");
        Fixtures.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Lütfen takvim türünü seçiniz!", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertNull(shadowOf(picker).getNextStartedActivity());
        // The absence of any bilgi row shows that nothing was written.
        assertEquals(0, db.veriler("bilgi").size());
    }

    @Test
    public void aProvinceTheServerDoesNotKnowShowsItsErrorAndSavesNothing() throws Exception {
        // Inserted straight into sehirler so the picker lists a province for which the server has
        // no data.
        db.getWritableDatabase().execSQL("INSERT INTO sehirler VALUES (99, 'Bilinmeyen', 82)");
        city picker = tap(1, "Bilinmeyen");
        Fixtures.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Veriler alınırken hata oluştu! (102)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals(0, db.veriler("vakitler").size());
    }

    @Test
    public void aTimetableWithANonNumericOnemliSavesNothingAndKeepsTheStoredOne() throws Exception {
        LocalDate today = LocalDate.now();
        // The stored one-day İstanbul timetable is the state that must survive the failed update.
        db = Fixtures.save("", Fixtures.day(today, "00:00", "23:59", "0"));
        HashMap<String, String> bad = Fixtures.day(today, "00:00", "23:59", "x");
        // updateData reports false, and both the old city and its single day remain, so a rejected
        // timetable leaves the earlier one whole.
        assertFalse(db.updateData(42, "Konya", "", new ArrayList<>(Arrays.asList(bad))));
        assertEquals("İstanbul", db.veriler("bilgi").get(0).get("sehir"));
        assertEquals(1, db.veriler("vakitler").size());
    }
}
