/*
 * Checks the calendar screen that lists the saved timetable. With three saved days it shows three
 * rows, each with its times and a background chosen by the day's state. With nothing saved, the
 * screen shows error 207 and closes. Rows are bound asynchronously, so the test waits on the
 * RecyclerView's child count.
 */
package com.nortadex.ramazanimsakiyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsASavedDayARowMarkingTodayAndImportantDays() throws Exception {
        LocalDate today = LocalDate.now();
        // Yesterday, today and tomorrow are saved with the Türkiye Takvimi type, and tomorrow is
        // marked important with "1". Each shown time is therefore the given one plus a minute.
        Fixtures.save("fazilet_", Fixtures.day(today.minusDays(1), "05:00", "17:00", "0"),
                Fixtures.day(today, "05:01", "17:01", "0"), Fixtures.day(today.plusDays(1), "05:02", "17:02", "1"));
        calendar screen = Robolectric.setupActivity(calendar.class);
        RecyclerView rows = screen.findViewById(R.id.calendar_recycler_view);
        Fixtures.waitFor(() -> rows.getChildCount() == 3);
        assertEquals("İstanbul", ((TextView) screen.findViewById(R.id.calendar_sehir)).getText().toString());

        View yesterday = rows.getChildAt(0);
        assertEquals(today.minusDays(1).getDayOfMonth() + " Gün", text(yesterday, R.id.calendar_tarih));
        // The row shows hicri_uzun "15 Ramazan 1448" without its year.
        assertEquals("15 Ramazan", text(yesterday, R.id.calendar_hicri));
        // The 05:00 imsak becomes 05:01 under fazilet_. Likewise 17:00 gives 17:01, and the 23:58
        // yatsi gives 23:59.
        assertEquals("05:01", text(yesterday, R.id.calendar_imsak));
        assertEquals("17:01", text(yesterday, R.id.calendar_aksam));
        assertEquals("23:59", text(yesterday, R.id.calendar_yatsi));
        // A normal day gets a layered background, while today and the important day each get a
        // distinct flat color.
        assertTrue(yesterday.findViewById(R.id.calendar_linearbg).getBackground() instanceof LayerDrawable);
        assertEquals(Color.parseColor("#D3D3D3"), ((ColorDrawable) rows.getChildAt(1).findViewById(R.id.calendar_linearbg).getBackground()).getColor());
        assertEquals(Color.parseColor("#C59553"), ((ColorDrawable) rows.getChildAt(2).findViewById(R.id.calendar_linearbg).getBackground()).getColor());

        // The close button must finish the screen.
        screen.findViewById(R.id.calendar_btncikis).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withNoSavedDaysItShowsError207AndCloses() throws Exception {
        // Only the copied asset is present, with no saved days.
        Fixtures.database();
        calendar screen = Robolectric.setupActivity(calendar.class);
        assertEquals("Kritik bir hata oluştu! (207)", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
