/*
 * Shows today's prayer times from the local database and a live countdown, and offers a drum
 * sound, a prayer text and links to other screens. Every onResume calls setDetail, which reads the
 * stored city and calendar type plus the times row for today's date. It fills the views, parses
 * imsak and aksam into Dates and starts a one-second loop that calls setTime. onPause stops that
 * loop and any drum sound. A banner ad retries until it loads, and an interstitial appears after a
 * growing number of resumes.
 */
package com.nortadex.ramazanimsakiyesi;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class main extends AppCompatActivity {

    /**
     * Created with the activity on the main thread, so it runs the countdown on the UI looper;
     * onPause clears every callback it holds.
     */
    private Handler customHandler = new Handler();
    TextView txthicri1, txthicri2, txttarih, txtsehir, txttip, txtiftarakalan, txthour, txtminute, txtsecond, txtimsak, txtgunes, txtogle, txtikindi, txtaksam, txtyatsi;
    LinearLayout llaciklama;
    TextView txtaciklama;
    /**
     * Today's imsak and aksam as full date-times, parsed in setDetail and read by setTime on each
     * tick; they stay null until setDetail first succeeds.
     */
    Date imsak, aksam;
    DataBaseHelper db;
    MediaPlayer mediaPlayer;
    /**
     * bilgi holds rows of the "bilgi" table and is read only at index 0, for city and calendar
     * type; vakitler is today's row of times keyed by column name.
     */
    ArrayList<HashMap<String, String>> bilgi;
    HashMap<String, String> vakitler;

    //reklam using
    private InterstitialAd interstitial;
    /**
     * gecissay counts calls to gecisReklami, one per onResume; gecisgoster is the count that
     * triggers an interstitial and doubles after each trigger.
     */
    public int gecissay = 0;
    public int gecisgoster = 3;
    private static String INTERSTITIAL_REKLAM_ID = "";
    AdRequest adRequestGecis;
    //reklam using

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        txthicri1 = findViewById(R.id.main_hicri1);
        txthicri2 = findViewById(R.id.main_hicri2);
        txttarih = findViewById(R.id.main_tarih);
        txtsehir = findViewById(R.id.main_sehir);
        txttip = findViewById(R.id.main_txttip);
        txtiftarakalan = findViewById(R.id.main_txtiftarakalan);
        txthour = findViewById(R.id.main_hour);
        txtminute = findViewById(R.id.main_minute);
        txtsecond = findViewById(R.id.main_second);
        txtimsak = findViewById(R.id.main_imsak);
        txtgunes = findViewById(R.id.main_gunes);
        txtogle = findViewById(R.id.main_ogle);
        txtikindi = findViewById(R.id.main_ikindi);
        txtaksam = findViewById(R.id.main_aksam);
        txtyatsi = findViewById(R.id.main_yatsi);
        llaciklama = findViewById(R.id.main_linearaciklama);
        txtaciklama = findViewById(R.id.main_aciklama);

        Typeface font = Typeface.createFromAsset(getAssets(), "fontello.ttf");
        TextView btntemp1 = findViewById(R.id.altikonimsakiye);
        TextView btntemp2 = findViewById(R.id.altikondavul);
        TextView btntemp3 = findViewById(R.id.altikondua);
        TextView btntemp4 = findViewById(R.id.altikonbilgi);
        TextView btntemp5 = findViewById(R.id.altikonayar);
        btntemp1.setTypeface(font);
        btntemp2.setTypeface(font);
        btntemp3.setTypeface(font);
        btntemp4.setTypeface(font);
        btntemp5.setTypeface(font);

        // Has to be set here, before the first onResume calls gecisReklami and uses it.
        INTERSTITIAL_REKLAM_ID = getString(R.string.admob_gecis);
        db = new DataBaseHelper(this);

        Intent i = new Intent(getApplicationContext(), MyService.class);
        startService(i);

        bannerReklam();
    }

    /**
     * The banner view is made visible only once an ad arrives. On failure the method calls itself
     * again after 5000 ms, so loading is retried every 5 s until one succeeds; any exception, such
     * as a missing view, is swallowed.
     */
    public void bannerReklam() {
        try {
            final AdView mAdView = findViewById(R.id.main_adsbanner);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bannerReklam();
                        }
                    }, 5000);
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Builds a new interstitial on every call but loads it only when the counter reaches the
     * threshold, and shows it from the load callback. With the start values 0 and 3, the third
     * call loads an ad and raises the threshold to 6, so the next ad comes six calls later, then
     * twelve, and so on.
     */
    public void gecisReklami() {
        gecissay++;
        try {
            interstitial = new InterstitialAd(main.this);
            interstitial.setAdUnitId(INTERSTITIAL_REKLAM_ID);
            adRequestGecis = new AdRequest.Builder().build();
            if (gecissay >= gecisgoster) {
                gecissay = 0;
                gecisgoster = gecisgoster+gecisgoster;
                interstitial.loadAd(adRequestGecis);
                interstitial.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        }
                    }
                });
            }
        } catch (Exception e) {}
    }

    /**
     * Runs on every onResume; it either redirects to the city picker or fills the screen and
     * starts the countdown.
     */
    public void setDetail() {
        db.openDatabase();
        try {
            // On the first call both collections are still null, so clear throws and the empty
            // catch lets the method go on.
            bilgi.clear();
            vakitler.clear();
        } catch (Exception e) {}
        SimpleDateFormat tarihFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        bilgi = db.veriler("bilgi");
        // The times row is looked up by today's date in dd.MM.yyyy form; an empty map means there
        // is no stored row for today.
        vakitler = db.vakitAl(tarihFormat.format(Calendar.getInstance().getTime()));
        // Without data the user is sent to the city picker and this activity closes, so nothing
        // below runs.
        if (vakitler.size() == 0) {
            Toast.makeText(getApplicationContext(), "Vakitler güncel değil. Güncellemek için şehir seçiniz.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, city.class));
            finish();
        } else {
            txtsehir.setText(bilgi.get(0).get("sehir"));
            txttarih.setText(vakitler.get("tarih_uzun"));
            String tip;
            // A stored type of "" or a single character reads as Diyanet; a longer prefix, such as
            // the "fazilet_" saved by the settings screen, reads as Türkiye Takvimi.
            if (bilgi.get(0).get("tip").length() < 2) tip = "Diyanet";
            else tip = "Türkiye Takvimi";
            txttip.setText(tip);

            // the calendar type is stored as the key prefix of its prayer times
            String q = bilgi.get(0).get("tip");
            if (q == null) q = "";

            // hicri_uzun is split on single spaces and its first two words go to two views, so the
            // value needs at least two words.
            txthicri1.setText(vakitler.get("hicri_uzun").split(" ")[0]);
            txthicri2.setText(vakitler.get("hicri_uzun").split(" ")[1]);
            txtimsak.setText(vakitler.get(q+"imsak"));
            txtgunes.setText(vakitler.get(q+"gunes"));
            txtogle.setText(vakitler.get(q+"ogle"));
            txtikindi.setText(vakitler.get(q+"ikindi"));
            txtaksam.setText(vakitler.get(q+"aksam"));
            txtyatsi.setText(vakitler.get(q+"yatsi"));
            // Flag "1" reveals the note bar with the day's text. Selecting the text view lets it
            // scroll if its layout uses marquee.
            if (vakitler.get("onemli").equals("1")) {
                txtaciklama.setText(vakitler.get("aciklama"));
                txtaciklama.setSelected(true);
                llaciklama.setVisibility(View.VISIBLE);
                // The bar opens the note's link only when aciklama_url has more than one
                // character; otherwise it is not clickable.
                if (vakitler.get("aciklama_url").length() > 1) {
                    llaciklama.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vakitler.get("aciklama_url"))));
                        }
                    });
                }
            }

            // Joins the row's date with a time of the chosen calendar, such as 04:30, into one
            // parseable date-time.
            SimpleDateFormat dtformat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            try {
                imsak = dtformat.parse(vakitler.get("tarih") + " " + vakitler.get(q+"imsak"));
                aksam = dtformat.parse(vakitler.get("tarih") + " " + vakitler.get(q+"aksam"));
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Hata oluştu! 209", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Posted with no delay so the first tick shows at once; each run posts itself again
            // 1000 ms later, a one-second loop that lasts until onPause removes it.
            customHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTime();
                    customHandler.postDelayed(this, 1000);
                }
            }, 0);
        }
    }

    /**
     * Picks the countdown target, sets the label, and writes the time left as hours, minutes and
     * seconds.
     */
    public void setTime() {
        Calendar today = Calendar.getInstance();

        // Once the date is no longer the row's, the activity restarts itself, so setDetail reloads
        // the row keyed by the new date.
        if (!new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(today.getTime()).equals(vakitler.get("tarih"))) {
            startActivity(new Intent(this, main.class));
            finish();
        } else if (today.getTimeInMillis() > imsak.getTime() && today.getTimeInMillis() < aksam.getTime()) {
            txtiftarakalan.setText("İftara Kalan Süre");
            today.setTime(aksam);
        } else {
            txtiftarakalan.setText("Sahura Kalan Süre");
            today.setTime(imsak);
            today.add(Calendar.DAY_OF_YEAR, 1);
        }
        // In the restart branch today is still the current time, so diff is about zero.
        long diff = today.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        // Each unit is the whole count of diff in that unit, taken modulo the next larger unit;
        // below ten, a leading 0 is added.
        int hours = (int) ((diff / (1000 * 60 * 60)) % 24);
        int minutes = (int) ((diff / (1000 * 60)) % 60);
        int seconds = (int) ((diff / 1000) % 60);
        txthour.setText(hours < 10 ? "0" + hours : hours + "");
        txtminute.setText(":" + (minutes < 10 ? "0" + minutes : minutes + ""));
        txtsecond.setText(" : " + (seconds < 10 ? "0" + seconds : seconds + ""));
    }

    /**
     * Shows the given title and text in a dialog that back and outside taps can't close; only the
     * kapat view closes it.
     */
    public void Dialog(String baslik, String icerik) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialog = getLayoutInflater().inflate(R.layout.main_dialog, null);
        dialogBuilder.setView(dialog);
        TextView txtbaslik = dialog.findViewById(R.id.main_dialog_title);
        TextView txticerik = dialog.findViewById(R.id.main_dialog_text);
        txtbaslik.setText(baslik);
        txticerik.setText(icerik);
        final AlertDialog alert = dialogBuilder.create();
        alert.setCancelable(false);
        alert.show();
        LinearLayout kapat = dialog.findViewById(R.id.main_dialog_kapat);
        kapat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
            }
        });
    }

    /**
     * Opens the drum dialog with a play/stop toggle for R.raw.davul. Back can't close it, and its
     * close view stops a playing sound first. The same mediaPlayer field is also stopped by
     * onResume and onPause.
     */
    public void Drum() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialog = getLayoutInflater().inflate(R.layout.main_drum, null);
        dialogBuilder.setView(dialog);
        final AlertDialog alert = dialogBuilder.create();
        alert.setCancelable(false);
        alert.show();
        LinearLayout kapat = dialog.findViewById(R.id.main_drum_kapat);
        kapat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                } catch (Exception e) { }
                alert.cancel();
            }
        });

        final TextView txtOynat = dialog.findViewById(R.id.main_drum_txtoynat);
        LinearLayout layoutOynat = dialog.findViewById(R.id.main_drum_oynat);
        // The player of an earlier opening is released before it is replaced.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, R.raw.davul);
        layoutOynat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A playing sound is stopped and the label returns to "Oynat"; otherwise a fresh
                // player starts and the label becomes "Durdur".
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    txtOynat.setText("Oynat");
                } else {
                    // Each play builds a new prepared player, because stop() and reset() leave the
                    // old one unusable until it is prepared again. The old one is released first.
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(main.this, R.raw.davul);
                    mediaPlayer.start();
                    txtOynat.setText("Durdur");
                    // When the sound ends on its own, the player is stopped and reset and the
                    // label returns, so the next tap takes the replay branch.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            txtOynat.setText("Oynat");
                        }
                    });
                }
            }
        });
    }

    /**
     * Routes taps on the bottom bar by view id: calendar, info and settings open their screens,
     * davul opens the drum dialog, and dua shows the iftar prayer text.
     */
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.btnaltimsakiye:
                startActivity(new Intent(this, calendar.class));
                break;
            case R.id.btnaltdavul:
                Drum();
                break;
            case R.id.btnaltdua:
                Dialog("İFTAR DUASI","Allahım! Senin rızanı kazanmak için oruç tuttum, senin verdiğin rızıkla orucumu açtım. Sana inanıp güvendim. Ey lutuf ve ikramı geniş olan Rabbim! Beni bağışla.");
                break;
            case R.id.btnaltbilgi:
                startActivity(new Intent(this, info.class));
                break;
            case R.id.btnaltayar:
                startActivity(new Intent(this, settings.class));
                break;
        }
    }

    /**
     * Each return to the screen reloads today's data and restarts the countdown, counts toward the
     * interstitial and silences any drum sound.
     */
    @Override
    public void onResume() {
        super.onResume();
        setDetail();
        gecisReklami();
        // Before Drum first runs, mediaPlayer is null, and the catch absorbs the resulting
        // exception.
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
        } catch (Exception e) { }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown stops here; setDetail posts it again on resume.
        customHandler.removeCallbacksAndMessages(null);
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
        } catch (Exception e) { }
    }
}
