/*
 * Tests the main screen built from one saved day. It covers the labels it fills and the countdown,
 * which targets aksam between imsak and aksam and the next imsak after aksam. It also covers the
 * note on important days, the redirect when today has no row, error 209 on an unparsable time,
 * pausing and resuming the countdown, the drum and prayer dialogs, and the bottom navigation.
 * open() saves the day, starts the activity and drains the looper. Fixtures.Noon keeps the clock
 * near midday, so 00:00 lies behind and 23:59 ahead.
 */
package com.nortadex.ramazanimsakiyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    main screen;

    private main open(String tip, LocalDate date, String imsak, String aksam, String onemli) throws Exception {
        Fixtures.save(tip, Fixtures.day(date, imsak, aksam, onemli));
        screen = Robolectric.setupActivity(main.class);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String next() {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheSavedDayAndCountsDownToIftarBetweenImsakAndAksam() throws Exception {
        // With imsak 00:00 behind and aksam 23:59 ahead, the screen must count down to iftar.
        open("", LocalDate.now(), "00:00", "23:59", "0");
        assertEquals("İstanbul", text(R.id.main_sehir));
        assertEquals("Diyanet", text(R.id.main_txttip));
        // The hicri_uzun value "15 Ramazan 1448" is split into a day label and a month label, and
        // the year is dropped.
        assertEquals("15", text(R.id.main_hicri1));
        assertEquals("Ramazan", text(R.id.main_hicri2));
        assertEquals(LocalDate.now().getDayOfMonth() + " Gün", text(R.id.main_tarih));
        // The Diyanet type shows the stored times unchanged. The 23:58 yatsi comes from
        // Fixtures.day.
        String[] times = {"00:00", "07:00", "12:00", "15:00", "23:59", "23:58"};
        int[] ids = {R.id.main_imsak, R.id.main_gunes, R.id.main_ogle, R.id.main_ikindi, R.id.main_aksam, R.id.main_yatsi};
        for (int i = 0; i < ids.length; i++) assertEquals(times[i], text(ids[i]));
        // With onemli "0", the note stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.main_linearaciklama).getVisibility());
        assertEquals("İftara Kalan Süre", text(R.id.main_txtiftarakalan));
        int left = Fixtures.countdown(text(R.id.main_hour), text(R.id.main_minute), text(R.id.main_second));
        // The countdown, read back as seconds, must match the seconds to 23:59 within 2, since a
        // tick may fall between the screen's update and this check.
        assertEquals(Fixtures.secondsTo(LocalTime.of(23, 59)), left, 2);
        // Opening main also starts MyService.
        assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void countsDownToSahurAfterAksamWithTheTurkiyeTakvimiTimes() throws Exception {
        // Both times are 00:00 under fazilet_, so both are shown as 00:01. Aksam has passed, so
        // the target is the next imsak, and secondsTo wraps 00:01 to tomorrow, roughly eleven to
        // twelve hours away.
        open("fazilet_", LocalDate.now(), "00:00", "00:00", "0");
        assertEquals("Türkiye Takvimi", text(R.id.main_txttip));
        assertEquals("00:01", text(R.id.main_imsak));
        assertEquals("Sahura Kalan Süre", text(R.id.main_txtiftarakalan));
        int left = Fixtures.countdown(text(R.id.main_hour), text(R.id.main_minute), text(R.id.main_second));
        assertEquals(Fixtures.secondsTo(LocalTime.of(0, 1)), left, 2);
    }

    @Test
    public void anImportantDayShowsItsNoteWhichOpensItsLink() throws Exception {
        open("", LocalDate.now(), "00:00", "23:59", "1");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_linearaciklama).getVisibility());
        assertEquals("Kadir Gecesi", text(R.id.main_aciklama));
        assertTrue(screen.findViewById(R.id.main_aciklama).isSelected());
        // Tapping the note must fire a view intent for the day's aciklama_url.
        screen.findViewById(R.id.main_linearaciklama).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://prayer-times.example/kadir"), link.getData());
    }

    @Test
    public void withNoRowForTodayItSendsTheUserToTheCityPicker() throws Exception {
        // The only saved day is yesterday, so no row matches today's date.
        open("", LocalDate.now().minusDays(1), "00:00", "23:59", "0");
        assertEquals("Vakitler güncel değil. Güncellemek için şehir seçiniz.", ShadowToast.getTextOfLatestToast());
        assertEquals(city.class.getName(), next());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTimeThatDoesNotParseShowsItsErrorAndClosesTheScreen() throws Exception {
        HashMap<String, String> day = Fixtures.day(LocalDate.now(), "00:00", "23:59", "0");
        // An empty imsak cannot be parsed as a time.
        day.put("imsak", "");
        Fixtures.save("", day);
        screen = Robolectric.setupActivity(main.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hata oluştu! 209", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCountdownStopsWhenTheScreenIsLeftAndRunsAgainOnReturn() throws Exception {
        Fixtures.save("", Fixtures.day(LocalDate.now(), "00:00", "23:59", "0"));
        // setup() brings the activity to resumed, then pause() stops it before any check.
        ActivityController<main> controller = Robolectric.buildActivity(main.class).setup().pause();
        TextView hour = controller.get().findViewById(R.id.main_hour);
        // Marks the label so that any later tick would overwrite it.
        hour.setText("--");
        // The marker surviving two seconds of looper time shows that a paused screen posts no
        // ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("--", hour.getText().toString());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After resume the marker must be replaced, proving the countdown restarted.
        assertNotEquals("--", hour.getText().toString());
    }

    @Test
    public void theDrumPlaysStopsAndStopsWhenClosed() throws Exception {
        // Gives every source a 60-second length so the drum sound can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        open("", LocalDate.now(), "00:00", "23:59", "0");
        screen.findViewById(R.id.btnaltdavul).performClick();
        Dialog drum = ShadowDialog.getLatestDialog();
        TextView label = drum.findViewById(R.id.main_drum_txtoynat);
        drum.findViewById(R.id.main_drum_oynat).performClick();
        assertTrue(screen.mediaPlayer.isPlaying());
        assertEquals("Durdur", label.getText().toString());
        drum.findViewById(R.id.main_drum_oynat).performClick();
        assertFalse(screen.mediaPlayer.isPlaying());
        assertEquals("Oynat", label.getText().toString());

        // Starts playback again and then closes: closing must both stop playback and dismiss the
        // dialog.
        drum.findViewById(R.id.main_drum_oynat).performClick();
        drum.findViewById(R.id.main_drum_kapat).performClick();
        assertFalse(screen.mediaPlayer.isPlaying());
        assertFalse(drum.isShowing());
    }

    @Test
    public void thePrayerDialogShowsTheIftarPrayerAndCloses() throws Exception {
        open("", LocalDate.now(), "00:00", "23:59", "0");
        screen.findViewById(R.id.btnaltdua).performClick();
        Dialog dua = ShadowDialog.getLatestDialog();
        assertEquals("İFTAR DUASI", ((TextView) dua.findViewById(R.id.main_dialog_title)).getText().toString());
        // Only the opening word of the prayer text is checked.
        assertTrue(((TextView) dua.findViewById(R.id.main_dialog_text)).getText().toString().startsWith("Allahım!"));
        dua.findViewById(R.id.main_dialog_kapat).performClick();
        assertFalse(dua.isShowing());
    }

    @Test
    public void theBottomButtonsOpenTheirScreens() throws Exception {
        open("", LocalDate.now(), "00:00", "23:59", "0");
        // Each click starts one activity, and next() pops the started intents in order.
        screen.findViewById(R.id.btnaltimsakiye).performClick();
        assertEquals(calendar.class.getName(), next());
        screen.findViewById(R.id.btnaltbilgi).performClick();
        assertEquals(info.class.getName(), next());
        screen.findViewById(R.id.btnaltayar).performClick();
        assertEquals(settings.class.getName(), next());
    }
}
