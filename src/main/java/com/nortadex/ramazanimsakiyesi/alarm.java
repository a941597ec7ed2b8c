/*
 * Shows and saves the iftar alarm settings: whether the alarm is on, which of eight bundled sounds
 * plays, and how many minutes (0–60) before iftar it rings. onCreate builds the widgets, then
 * fills them from the first row of the "bilgi" table, and any failure there shows an error and
 * closes the screen. A single MediaPlayer field, mp, previews the chosen sound, and the play
 * button, the spinner listener and onDestroy all stop or replace that same instance. Saving writes
 * the three values back through DataBaseHelper.updateAlarm and closes the screen only if the write
 * succeeds.
 */
package com.nortadex.ramazanimsakiyesi;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class alarm extends AppCompatActivity {

    SeekBar seekbarAlarmDakika;
    Switch switchAlarmAktif;
    ImageView imgplay;
    TextView txttime;
    Spinner spinnerAlarm;
    /**
     * Sound resources indexed by spinner position; it must keep the same length and order as the
     * spinner labels built in onCreate.
     */
    int[] alarms;
    /**
     * Shared preview player; it is created in onCreate so it is never null when stopPlayer, Click
     * or onDestroy call into it.
     */
    MediaPlayer mp = null;

    DataBaseHelper db;
    /**
     * Rows of the "bilgi" table as column-name to string maps; only row 0 is read here.
     */
    ArrayList<HashMap<String, String>> bilgi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm);

        //buton işaretlerini yükle
        Typeface font = Typeface.createFromAsset(getAssets(), "fontello.ttf");
        Button btncikis = findViewById(R.id.alarm_btncikis);
        btncikis.setTypeface(font);

        spinnerAlarm = findViewById(R.id.alarm_spinner);
        txttime = findViewById(R.id.alarm_txttime);
        seekbarAlarmDakika = findViewById(R.id.alarm_seekbar);
        switchAlarmAktif = findViewById(R.id.alarm_swopen);
        imgplay = findViewById(R.id.alarm_imgplay);

        /*alarm listesindeki seslerin alarms ile bağdaştırılmış i.*/
        alarms = new int[]{R.raw.alarm1, R.raw.alarm2, R.raw.alarm3, R.raw.alarm4, R.raw.alarm5, R.raw.alarm6, R.raw.alarm7, R.raw.alarm8};

        List<String> categories = new ArrayList<>();

        categories.add("Alarm 1");
        categories.add("Alarm 2");
        categories.add("Alarm 3");
        categories.add("Alarm 4");
        categories.add("Alarm 5");
        categories.add("Alarm 6");
        categories.add("Alarm 7");
        categories.add("Ezan");

        //adapter oluşturalım
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //oluşturduğum adapteri spinnera atıyorum
        spinnerAlarm.setAdapter(dataAdapter);

        //seekbar sayısını ve yüzdesini belirledim.
        seekbarAlarmDakika.setMax(60);
        seekbarAlarmDakika.setProgress(0);

        //seekbar başlangıç
        seekbarAlarmDakika.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser){

            // This also fires for setProgress calls made in code, so loading the stored minutes
            // from the database updates the label as well, e.g. 15 gives "İftara 15 dakika kala
            // çal".
            txttime.setText("İftara " + progress + " dakika kala çal");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //alarm bölümünde starte basınca çalacak ses.
        mp = MediaPlayer.create(getApplicationContext(), alarms[spinnerAlarm.getSelectedItemPosition()]);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setPlayIcon(false);
            }
        });

        //player değiştikten sonra çalmayı durdur
        spinnerAlarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int position, long id){
                // setSelection in onCreate also triggers this, which only stops the player and
                // resets the icon.
                stopPlayer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0){
                stopPlayer();
            }
        });

        //veritabanından verileri çek
        db = new DataBaseHelper(this);
    try {
        db.openDatabase();
        bilgi = db.veriler("bilgi");
        // Values are stored as strings and parsed here; a missing row or a non-numeric value
        // throws and ends up in the catch, which closes the screen.
        int alarm_aktif = Integer.parseInt(bilgi.get(0).get("alarm_aktif"));
        int alarm_index = Integer.parseInt(bilgi.get(0).get("alarm_index"));
        int alarm_iftar_kalan_dakika = Integer.parseInt(bilgi.get(0).get("alarm_iftar_kalan_dakika"));

        //db deki verileri nesneye set ediyorum
        switchAlarmAktif.setChecked(alarm_aktif == 1);
        spinnerAlarm.setSelection(alarm_index);
        seekbarAlarmDakika.setProgress(alarm_iftar_kalan_dakika);

        // Notification channels exist only from API 26, so on older versions the default layout
        // visibility is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = getApplicationContext();
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            //bildirim kanalı oluşturulmuşsa, sesi kanal ayarlarından değiştirme düğmesini göster.
            if (nm.getNotificationChannel("com.nortadex.ramazanimsakiyesi.iftar.alarm") != null) {
                LinearLayout llsesdegistirmanuel = findViewById(R.id.alarm_llsesdegistirmanuel);
                LinearLayout llsesdegistirdinamik = findViewById(R.id.alarm_llsesdegistirdinamik);
                llsesdegistirmanuel.setVisibility(View.VISIBLE);
                llsesdegistirdinamik.setVisibility(View.GONE);
            }
        }
    }catch (Exception e){
        Toast.makeText(getApplicationContext(), "Kritik bir hata oluştu! 410", Toast.LENGTH_SHORT).show();
        finish();
    }
    }

    //play/pause iconunu ayarla
    private void setPlayIcon(boolean durum) {
        int imgid;
        if (durum) {
            imgid = R.drawable.ic_pause;
        } else {
            imgid = R.drawable.ic_play;
        }
        try {
            // The two-argument getDrawable with a theme exists only from API 21; older versions
            // use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgplay.setImageDrawable(getResources().getDrawable(imgid, getApplicationContext().getTheme()));
            }else {
                imgplay.setImageDrawable(getResources().getDrawable(imgid));
            }
        } catch (Exception e){}
    }


    /**
     * Stops and resets the player only while it is playing, and always sets the icon back to play,
     * so it can be called whenever the selection changes or the screen closes.
     */
    private void stopPlayer() {
        //player varsa çalmayı durdur.
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.reset();
            }
        } catch (Exception e){
        }

        //play iconunu ayarla
        setPlayIcon(false);
    }

    /**
     * Reads the current widget values and converts the switch into the 1/0 form that onCreate
     * reads back.
     */
    private void saveAlarm(){
        //değerlerimizi güncelle
        int g_alarm_aktif, g_alarm_index, g_alarm_iftar_kalan_dakika;

        //değerleri çeviriyorum
        if (switchAlarmAktif.isChecked()){
            g_alarm_aktif = 1;
        } else g_alarm_aktif = 0;

        g_alarm_index = spinnerAlarm.getSelectedItemPosition();
        g_alarm_iftar_kalan_dakika = seekbarAlarmDakika.getProgress();

        //değerleri güncelleme esnasında değer döndürüyor.
        if(db.updateAlarm(g_alarm_aktif, g_alarm_index, g_alarm_iftar_kalan_dakika)){
            Toast.makeText(getApplicationContext(), "Kaydetme işlemi başarılı", Toast.LENGTH_SHORT).show();
            finish();
        }else {
            Toast.makeText(getApplicationContext(), "Bilgiler kaydedilirken hata oluştu! 411!", Toast.LENGTH_SHORT).show();
        }
    }

    //tıklama işlemleri
    public void Click(View v){
        switch (v.getId()){
            case R.id.alarm_btncikis:
                finish();
                break;
            case R.id.alarm_btniptal:
                finish();
                break;
            case R.id.alarm_btnkaydet:
                saveAlarm();
                break;
            case R.id.alarm_btnplay:
                // The play button toggles, so a second tap while a sound is playing stops it
                // instead of starting another.
                if (mp.isPlaying()){
                    stopPlayer();
                }else {
                    // Any earlier player is stopped and released before a new one is created for
                    // the current selection.
                    stopPlayer();
                    mp.release();
                    mp = MediaPlayer.create(getApplicationContext(), alarms[spinnerAlarm.getSelectedItemPosition()]);
                    // Resets the icon to play when the preview ends by itself.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            setPlayIcon(false);
                        }
                    });
                    mp.start();
                    setPlayIcon(true);
                }
                break;
            // Opens the system settings page for the same channel id checked in onCreate; this
            // view is only made visible when that channel exists on API 26 or later.
            case R.id.alarm_llsesdegistirmanuel:
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "com.nortadex.ramazanimsakiyesi.iftar.alarm");
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(intent);
                break;
        }
    }
    @Override
    public void onDestroy(){
        // Stops a running preview so the sound does not keep playing after the screen closes,
        // then frees the player.
        stopPlayer();
        mp.release();
        super.onDestroy();
    }
}
