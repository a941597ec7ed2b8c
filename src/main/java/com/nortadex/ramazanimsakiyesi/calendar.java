/*
 * Shows a scrollable prayer-time calendar for the city stored in the database, with a banner ad
 * below it. setData reads the "bilgi" and "vakitler" tables, builds one calendarClass row per
 * entry of "vakitler" and appends it to calendarList, which calendarAdapter already holds. Because
 * the adapter is attached before the rows are added, setData ends with notifyDataSetChanged. If
 * either table is empty, an error message is shown and the screen closes.
 */
package com.nortadex.ramazanimsakiyesi;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class calendar extends AppCompatActivity {

    /**
     * Shared with cAdapter, which displays this same list, so rows added here appear after the
     * change notification.
     */
    private List<calendarClass> calendarList = new ArrayList<>();
    private RecyclerView recyclerView;
    private calendarAdapter cAdapter;

    TextView txtsehir;
    ArrayList<HashMap<String, String>> bilgi;
    ArrayList<HashMap<String, String>> vakitler;
    DataBaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar);

        //buton işaretlerini yükle
        Typeface font = Typeface.createFromAsset(getAssets(), "fontello.ttf");
        Button btncikis = findViewById(R.id.calendar_btncikis);
        btncikis.setTypeface(font);

        txtsehir = findViewById(R.id.calendar_sehir);

        recyclerView = findViewById(R.id.calendar_recycler_view);
        cAdapter = new calendarAdapter(calendarList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(cAdapter);


        //veritabanından verileri çek
        db = new DataBaseHelper(this);
        setData();

        bannerReklam();
    }

    /**
     * Loads one banner ad and keeps the view hidden until an ad arrives; any error is ignored so
     * the calendar still works without an ad.
     */
    public void bannerReklam(){
        try {
            final AdView mAdView = findViewById(R.id.calendar_adsbanner);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }catch (Exception e){}
    }

    private void setData(){
        db.openDatabase();
        bilgi = db.veriler("bilgi");
        vakitler = db.veriler("vakitler");

        // Both tables are needed: "bilgi" gives the city and the time-column prefix, and
        // "vakitler" gives the rows.
        if (bilgi.size()==0 || vakitler.size()==0){
            Toast.makeText(getApplicationContext(), "Kritik bir hata oluştu! (207)", Toast.LENGTH_SHORT).show();
            finish();
        }else {
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            txtsehir.setText(bilgi.get(0).get("sehir"));

            for (HashMap<String, String> vakit:vakitler){

                String onemliDurum = vakit.get("onemli");

                //bugünün tarihi
                String bugun = formatter.format(Calendar.getInstance().getTime());

                // Today's row is flagged "2" only when it is not already marked "1", so an
                // important day keeps its own color.
                if (vakit.get("tarih").equals(bugun) && onemliDurum.equals("0")){
                    onemliDurum = "2";
                }

                //hicri tarihin gün ve ay kısmını al
                String hicrih[] = vakit.get("hicri_uzun").split(" ");
                String hicri = hicrih[0] + " " + hicrih[1];

                // The "tip" value is a prefix on the time column names, so tip "p" reads columns
                // "pimsak", "pgunes" and so on.
                String tip = bilgi.get(0).get("tip");
                //listeyi oluştur
                calendarClass satir = new calendarClass(vakit.get("tarih_uzun"), hicri, vakit.get(tip + "imsak"), vakit.get(tip + "gunes"), vakit.get(tip + "ogle"), vakit.get(tip + "ikindi"), vakit.get(tip + "aksam"), vakit.get(tip + "yatsi"), onemliDurum);
                calendarList.add(satir);
            }
        }
        cAdapter.notifyDataSetChanged();
    }
    public void Click(View v){
        switch (v.getId()){
            case R.id.calendar_btncikis:
                finish();
                break;
        }
    }
}
