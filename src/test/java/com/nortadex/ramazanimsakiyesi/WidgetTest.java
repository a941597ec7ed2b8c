/*
 * Robolectric tests of the home-screen widget. Each stores one day through Fixtures and places a
 * widget with ShadowAppWidgetManager, which runs the provider's update and inflates the views it
 * sent. The label and the hour, minute and second texts are then read back. The countdown is
 * compared with Fixtures.secondsTo within 2 seconds, since time passes between drawing and
 * asserting.
 */
package com.nortadex.ramazanimsakiyesi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.LocalTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /** Places the widget on the home screen, which draws it, and returns what it shows. */
    static View place() {
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        return home.getViewFor(home.createWidget(Widget.class, R.layout.widget));
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static long left(View widget) {
        // Fixtures.countdown turns the three shown fields into one number of seconds to compare
        // with Fixtures.secondsTo.
        return Fixtures.countdown(text(widget, R.id.widget_hour), text(widget, R.id.widget_minute), text(widget, R.id.widget_second));
    }

    @Test
    public void betweenImsakAndAksamItCountsDownToIftarAndATapOpensTheApp() throws Exception {
        Fixtures.save("fazilet_", Fixtures.day(LocalDate.now(), "00:00", "23:58", "0"));
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = home.createWidget(Widget.class, R.layout.widget);
        View widget = home.getViewFor(id);
        assertEquals("İftara Kalan Süre", text(widget, R.id.widget_iftarakalan));
        assertEquals(Fixtures.secondsTo(LocalTime.of(23, 59)), left(widget), 2);
        // The home screen builds the widget anew from the last views it was sent, as on rotation.
        home.reconstructWidgetViewAsIfPhoneWasRotated(id);
        // The click is made on the rebuilt view, so the tap intent must survive rebuilding from
        // the last views sent; it is expected to start splash.
        home.getViewFor(id).findViewById(R.id.widget_layout).performClick();
        assertEquals(splash.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterAksamItCountsDownToTomorrowsImsak() throws Exception {
        Fixtures.save("", Fixtures.day(LocalDate.now(), "00:00", "00:00", "0"));
        View widget = place();
        assertEquals("Sahura Kalan Süre", text(widget, R.id.widget_iftarakalan));
        assertEquals(Fixtures.secondsTo(LocalTime.of(0, 0)), left(widget), 2);
    }

    @Test
    public void withNoRowForTodayItShowsNoCountdown() throws Exception {
        // The only row is dated yesterday, so no row matches today, and both the label and the
        // hour field are expected to stay empty.
        Fixtures.save("", Fixtures.day(LocalDate.now().minusDays(1), "00:00", "23:59", "0"));
        View widget = place();
        assertEquals("", text(widget, R.id.widget_iftarakalan));
        assertEquals("", text(widget, R.id.widget_hour));
    }
}
