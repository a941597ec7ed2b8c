/*
 * Exercises the alarm settings screen. It must show the stored switch, sound index and lead
 * minutes, and write changes only when the save button is pressed. It previews the chosen sound
 * through its mp field. Once the alarm notification channel exists, it hands the sound choice over
 * to the system channel settings. setUp stores alarm on, sound 3 and 25 minutes before each test.
 * open() builds the activity and drains the main looper so that posted work has run before any
 * assertion.
 */
package com.nortadex.ramazanimsakiyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    DataBaseHelper db;
    alarm screen;

    @Before
    public void setUp() throws Exception {
        // Robolectric's MediaPlayer needs media info for every source, and without it preparing a
        // sound fails. Here each source lasts 60000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        db = Fixtures.save("", Fixtures.day(LocalDate.now(), "00:00", "23:59", "0"));
        // Alarm on, sound index 3, 25 minutes: the values that the displayed and unchanged
        // settings are checked against.
        db.updateAlarm(1, 3, 25);
    }

    private alarm open() {
        screen = Robolectric.setupActivity(alarm.class);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private int icon() {
        // Reports which drawable resource the play button currently shows, which is how play is
        // told apart from pause.
        return shadowOf(((ImageView) screen.findViewById(R.id.alarm_imgplay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheStoredSettingsAndSavesTheChangedOnes() {
        open();
        assertTrue(((Switch) screen.findViewById(R.id.alarm_swopen)).isChecked());
        assertEquals(3, ((Spinner) screen.findViewById(R.id.alarm_spinner)).getSelectedItemPosition());
        assertEquals(25, ((SeekBar) screen.findViewById(R.id.alarm_seekbar)).getProgress());
        // The label reflects the seekbar value, 25 here.
        assertEquals("İftara 25 dakika kala çal", ((TextView) screen.findViewById(R.id.alarm_txttime)).getText().toString());

        ((Switch) screen.findViewById(R.id.alarm_swopen)).setChecked(false);
        ((Spinner) screen.findViewById(R.id.alarm_spinner)).setSelection(7);
        ((SeekBar) screen.findViewById(R.id.alarm_seekbar)).setProgress(40);
        // Only the save button writes. The bilgi row then holds 0, 7 and 40, stored as strings.
        screen.findViewById(R.id.alarm_btnkaydet).performClick();
        assertEquals("Kaydetme işlemi başarılı", ShadowToast.getTextOfLatestToast());
        // Saving also closes the screen.
        assertTrue(screen.isFinishing());
        HashMap<String, String> bilgi = db.veriler("bilgi").get(0);
        assertEquals("0", bilgi.get("alarm_aktif"));
        assertEquals("7", bilgi.get("alarm_index"));
        assertEquals("40", bilgi.get("alarm_iftar_kalan_dakika"));
    }

    @Test
    public void cancelAndCloseStoreNothing() {
        // Each button gets a freshly opened activity, because the first click finishes the screen.
        for (int button : new int[] {R.id.alarm_btniptal, R.id.alarm_btncikis}) {
            open();
            ((SeekBar) screen.findViewById(R.id.alarm_seekbar)).setProgress(50);
            screen.findViewById(button).performClick();
            assertTrue(screen.isFinishing());
            // The 50 set on the seekbar must not reach the database, so the value stays at setUp's
            // 25.
            assertEquals("25", db.veriler("bilgi").get(0).get("alarm_iftar_kalan_dakika"));
        }
    }

    @Test
    public void playPreviewsTheSoundUntilTappedAgainOrTheSoundChanges() {
        open();
        // Keeps the player created when the screen opened. Pressing play must release it (END
        // state) and start playback on a new one.
        MediaPlayer first = screen.mp;
        screen.findViewById(R.id.alarm_btnplay).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(screen.mp.isPlaying());
        assertEquals(R.drawable.ic_pause, icon());
        screen.findViewById(R.id.alarm_btnplay).performClick();
        assertFalse(screen.mp.isPlaying());
        assertEquals(R.drawable.ic_play, icon());

        // Starts playback again, then changes the sound. The spinner callback arrives through the
        // looper, hence the idle, and must stop the preview and reset the icon.
        screen.findViewById(R.id.alarm_btnplay).performClick();
        ((Spinner) screen.findViewById(R.id.alarm_spinner)).setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.mp.isPlaying());
        assertEquals(R.drawable.ic_play, icon());
    }

    @Test
    public void onceTheChannelExistsItsSettingsTakeThePlaceOfTheSoundChoice() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel with the id the screen uses, before the screen opens, switches it to
        // the manual path: the dynamic sound picker hides and the manual row shows.
        nm.createNotificationChannel(new NotificationChannel("com.nortadex.ramazanimsakiyesi.iftar.alarm", "İftar Alarmı", NotificationManager.IMPORTANCE_HIGH));
        open();
        assertEquals(View.GONE, screen.findViewById(R.id.alarm_llsesdegistirdinamik).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alarm_llsesdegistirmanuel).getVisibility());
        // The click must open the system channel settings for this package and channel id.
        screen.findViewById(R.id.alarm_llsesdegistirmanuel).performClick();
        Intent channel = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals("com.nortadex.ramazanimsakiyesi.iftar.alarm", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertEquals("com.nortadex.ramazanimsakiyesi", channel.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
