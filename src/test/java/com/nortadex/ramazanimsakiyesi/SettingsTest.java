/*
 * Robolectric tests of the settings screen's list. setUp stores one "fazilet_" day and then builds
 * the activity. Each test taps a row by position (0 city, 1 type, 2 update, 3 alarm, 4 rating) and
 * checks what the tap left behind: a toast and the tables read through the helper Fixtures.save
 * returned, the next started activity, or the type dialog and its broadcast.
 */
package com.nortadex.ramazanimsakiyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    DataBaseHelper db;
    settings screen;

    @Before
    public void setUp() throws Exception {
        // The row must exist before setupActivity runs the screen's create steps. The type test
        // expects the spinner to be preselected from this stored "fazilet_" type.
        db = Fixtures.save("fazilet_", Fixtures.day(LocalDate.now(), "00:00", "23:58", "0"));
        screen = Robolectric.setupActivity(settings.class);
    }

    /**
     * Sends an item click with no row view and with the position given as the row id as well, so
     * the screen's listener is reached only through position and id.
     */
    private void tap(int position) {
        ((ListView) screen.findViewById(R.id.setting_list)).performItemClick(null, position, position);
    }

    private String started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        // With nothing started it returns null and getComponent throws, failing the test.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void updatingTheTimesReplacesTheStoredDaysForTheStoredCity() throws Exception {
        Fixtures.server();
        tap(2);
        // The update finishes after the tap returns, so the test polls until a toast has been
        // shown.
        Fixtures.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Vakitler başarıyla güncellendi.", ShadowToast.getTextOfLatestToast());
        // PrayerTimesServer answers with 30 days. Exactly 30 rows means the one day stored in
        // setUp was replaced rather than kept beside them, which would give 31.
        assertEquals(30, db.veriler("vakitler").size());
        assertEquals("34", db.veriler("bilgi").get(0).get("sehir_id"));
        assertEquals("fazilet_", db.veriler("bilgi").get(0).get("tip"));
    }

    @Test
    public void changingTheCityOpensThePickerAndClosesSettings() {
        tap(0);
        assertEquals(city.class.getName(), started());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theTypeDialogRefusesThePromptAndStoresAChosenType() throws Exception {
        tap(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner types = dialog.findViewById(R.id.setting_tipler);
        // Position 2 is expected for the stored "fazilet_" type; position 0 is the prompt and
        // position 1 the empty type.
        assertEquals(2, types.getSelectedItemPosition());

        types.setSelection(0);
        dialog.findViewById(R.id.setting_dialog_kaydet).performClick();
        // Saving with the prompt selected must only warn: the type stays "fazilet_" and the dialog
        // stays open for the next choice.
        assertEquals("Kaydetmek için tür seçiniz!", ShadowToast.getTextOfLatestToast());
        assertEquals("fazilet_", db.veriler("bilgi").get(0).get("tip"));

        types.setSelection(1);
        dialog.findViewById(R.id.setting_dialog_kaydet).performClick();
        assertEquals("", db.veriler("bilgi").get(0).get("tip"));
        assertTrue(screen.isFinishing());
        assertFalse(dialog.isShowing());
        // get(0) takes the first broadcast since the test began, so the type save must be the
        // screen's first broadcast.
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(Widget.class.getName(), update.getComponent().getClassName());

        // A main screen built after the change is expected to label the empty type "Diyanet".
        main today = Robolectric.setupActivity(main.class);
        assertEquals("Diyanet", ((TextView) today.findViewById(R.id.main_txttip)).getText().toString());
        assertEquals("00:00", ((TextView) today.findViewById(R.id.main_imsak)).getText().toString());
    }

    @Test
    public void alarmSettingsOpensTheAlarmScreen() {
        tap(3);
        assertEquals(alarm.class.getName(), started());
    }

    @Test
    public void ratingOpensTheStoreAppOrElseTheWebPage() {
        tap(4);
        // Robolectric does not check by default that a started intent resolves, so the first tap
        // starts the market: URI as it is.
        assertEquals(Uri.parse("market://details?id=com.nortadex.ramazanimsakiyesi"), shadowOf(screen).getNextStartedActivity().getData());

        // From here, starting an intent that no activity matches throws ActivityNotFoundException.
        // Only the web page intent is given a resolving activity, so the second tap is expected to
        // fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.nortadex.ramazanimsakiyesi"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Web";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        tap(4);
        assertEquals(web.getData(), shadowOf(screen).getNextStartedActivity().getData());
    }
}
