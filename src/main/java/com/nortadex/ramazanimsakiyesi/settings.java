/*
 * Settings screen whose five list rows open the city picker, change the calendar type, refresh the
 * stored times, open alarm settings or open the store page. The city and type row is read once in
 * onCreate and used by the later actions. A refresh runs getTimeData, which fetches the times
 * through jsonClass off the UI thread. It then turns the JSON array into one map per day and
 * replaces the stored data through DataBaseHelper. Changing the type saves a key prefix and tells
 * every placed widget to update.
 */
package com.nortadex.ramazanimsakiyesi;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class settings extends AppCompatActivity {
    /**
     * The url given to execute is the times endpoint plus the city id. doInBackground fetches it
     * off the UI thread, and onPostExecute saves the result and reports it in a toast.
     */
    public class getTimeData extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            // progress is the dialog built and hidden in onCreate; it is shown again here rather
            // than made anew for each task.
            if (progress.isShowing() == false)
                progress.show();
        }

        @Override
        protected operationResult doInBackground(String... url) {
            // Starts as a failure with the default error message, so a throw inside getData still
            // yields a result whose State is false.
            operationResult result = new operationResult();
            try {
                result = jc.getData(url[0]);
            } catch (Exception e) {
                result.CustomError("Kritik bir hata oluştu! (203)");
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (progress.isShowing() == true)
                progress.dismiss();
            // The cast holds because doInBackground returns an operationResult on every path.
            operationResult result = (operationResult) o;
            if (result.State) {
                try {
                    ArrayList<HashMap<String, String>> vakitlerlist = new ArrayList<HashMap<String, String>>();
                    // On success Result is taken to be a JSON array with one object per day; any
                    // other type makes the cast throw, which ends in the 204 toast.
                    JSONArray vakitler = (JSONArray) result.Result;
                    for (int i = 0; i < vakitler.length(); i++) {
                        // Every object needs all nineteen keys; getString throws on a missing one,
                        // and the update is dropped before anything is saved.
                        JSONObject vakit = vakitler.getJSONObject(i);
                        HashMap<String, String> vakitmap = new HashMap<String, String>();
                        vakitmap.put("tarih", vakit.getString("tarih"));
                        vakitmap.put("tarih_uzun", vakit.getString("tarih_uzun"));
                        vakitmap.put("hicri", vakit.getString("hicri"));
                        vakitmap.put("hicri_uzun", vakit.getString("hicri_uzun"));
                        // Times are kept twice, without a prefix for Diyanet and with fazilet_ for
                        // Türkiye Takvimi, matching the prefix stored as the type.
                        vakitmap.put("imsak", vakit.getString("imsak"));
                        vakitmap.put("gunes", vakit.getString("gunes"));
                        vakitmap.put("ogle",vakit.getString("ogle"));
                        vakitmap.put("ikindi", vakit.getString("ikindi"));
                        vakitmap.put("aksam", vakit.getString("aksam"));
                        vakitmap.put("yatsi", vakit.getString("yatsi"));
                        vakitmap.put("fazilet_imsak", vakit.getString("fazilet_imsak"));
                        vakitmap.put("fazilet_gunes", vakit.getString("fazilet_gunes"));
                        vakitmap.put("fazilet_ogle", vakit.getString("fazilet_ogle"));
                        vakitmap.put("fazilet_ikindi", vakit.getString("fazilet_ikindi"));
                        vakitmap.put("fazilet_aksam", vakit.getString("fazilet_aksam"));
                        vakitmap.put("fazilet_yatsi", vakit.getString("fazilet_yatsi"));
                        vakitmap.put("onemli", vakit.getString("onemli"));
                        vakitmap.put("aciklama", vakit.getString("aciklama"));
                        vakitmap.put("aciklama_url", vakit.getString("aciklama_url"));
                        vakitlerlist.add(vakitmap);
                    }
                    // The days are saved under the city id, name and type from the first bilgi
                    // row, so a refresh keeps the current city and calendar.
                    if (db.updateData(Integer.parseInt(bilgi.get(0).get("sehir_id")), bilgi.get(0).get("sehir"), bilgi.get(0).get("tip"), vakitlerlist)) {
                        Toast.makeText(settings.this, "Vakitler başarıyla güncellendi.", Toast.LENGTH_SHORT).show();
                    }
                    else Toast.makeText(settings.this, "Veriler alınırken hata oluştu! (205)", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(settings.this, "Kritik bir hata oluştu! (204)", Toast.LENGTH_SHORT).show();
                }
            } else Toast.makeText(settings.this, result.ErrorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    ProgressDialog progress;
    DataBaseHelper db;
    jsonClass jc;
    /**
     * Read once in onCreate; later actions use its first row as it was when the screen opened.
     */
    ArrayList<HashMap<String, String>> bilgi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        Typeface typeFont = Typeface.createFromAsset(getAssets(), "fontello.ttf");
        Button btnCikis = findViewById(R.id.setting_btncikis);
        btnCikis.setTypeface(typeFont);
        ListView list = findViewById(R.id.setting_list);
        String liste[] = { "Şehir Değiştir", "Takvim Türünü Değiştir (Diyanet/Türkiye Takvimi)", "Vakitleri Güncelle", "Alarm Ayarları", "Uygulamaya Oy Ver" };
        list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, liste));
        db = new DataBaseHelper(this);
        // Creating the dialog with show and dismissing it at once leaves a ready instance that
        // each getTimeData reuses.
        progress = ProgressDialog.show(this, null, "Yükleniyor...");
        progress.dismiss();
        jc = new jsonClass(getApplicationContext());
        try {
            db.openDatabase();
            bilgi = db.veriler("bilgi");
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Kritik bir hata oluştu! 210", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Positions match the entries of liste: 0 opens the city picker and closes this screen, 1
        // the type dialog, 2 a refresh, 3 the alarm screen, 4 the store page.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    startActivity(new Intent(settings.this, city.class));
                    finish();
                } else if (position == 1) TurDegistir();
                else if (position == 2) {
                    new getTimeData().execute(getString(R.string.url_vakitler) + bilgi.get(0).get("sehir_id"));
                } else if (position == 3) startActivity(new Intent(settings.this, alarm.class));
                else if (position == 4) OpenAppInMarket();
            }
        });
    }

    /**
     * Lets the user choose the calendar type and saves it as the key prefix: "" for Diyanet,
     * "fazilet_" for Türkiye Takvimi.
     */
    public void TurDegistir() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialog = getLayoutInflater().inflate(R.layout.setting_dialog, null);
        dialogBuilder.setView(dialog);
        final Spinner spinner = dialog.findViewById(R.id.setting_tipler);
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add("Seçiniz...");
        spinnerArray.add("Diyanet");
        spinnerArray.add("Türkiye Takvimi");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Preselects from the stored prefix: longer than two characters, as with "fazilet_",
        // selects index 2; anything else selects index 1.
        if (bilgi.get(0).get("tip").length() > 2) spinner.setSelection(2);
        else spinner.setSelection(1);
        final AlertDialog alert  = dialogBuilder.create();
        alert.setCancelable(false);
        alert.show();

        LinearLayout kapat = dialog.findViewById(R.id.setting_dialog_kapat);
        kapat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
            }
        });
        LinearLayout kaydet = dialog.findViewById(R.id.setting_dialog_kaydet);
        kaydet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 is the "Seçiniz..." placeholder and is refused with a toast, leaving the
                // dialog open.
                int secim = spinner.getSelectedItemPosition();
                if (secim == 0) Toast.makeText(getApplicationContext(), "Kaydetmek için tür seçiniz!", Toast.LENGTH_SHORT).show();
                else {
                    String tip;
                    if (secim == 1) tip = "";
                    else tip = "fazilet_";
                    if (db.updateTip(tip)) {
                        Toast.makeText(getApplicationContext(), "Kaydetme işlemi başarılı", Toast.LENGTH_SHORT).show();

                        // After a successful save the static type on Widget is set and an update
                        // broadcast carries the ids of every placed widget, so they redraw with
                        // the new prefix.
                        Widget.widget_type = tip;
                        Intent intent = new Intent(settings.this, Widget.class);
                        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
                        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), Widget.class));
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                        sendBroadcast(intent);

                        alert.cancel();
                        finish();
                    }
                    else Toast.makeText(getApplicationContext(), "Bilgiler kaydedilirken hata oluştu! 211!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Tries the store app through the market scheme; if no app handles it,
     * ActivityNotFoundException leads to the store's web page instead.
     */
    private void OpenAppInMarket() {
        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Only the exit button is handled; it closes the screen.
     */
    public void Click(View v) {
        if (v.getId() == R.id.setting_btncikis) finish();
    }
}
