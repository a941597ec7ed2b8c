/*
 * Lets the user pick a city and a calendar type, downloads that city's daily times, saves them
 * through DataBaseHelper and opens main. onCreate opens the database and reads the bilgi and
 * sehirler tables. It then runs getCities, which fills idList and titleList; these back the
 * ListView and stay index-aligned, so one list position picks both an id and a title. A tap reads
 * the spinner, sets seciliTur and selectedPosition, and starts getTimeData, whose onPostExecute
 * reads both fields when saving. One ProgressDialog is shared by the opening load and both tasks.
 */
package com.nortadex.ramazanimsakiyesi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class city extends AppCompatActivity {

    /**
     * Opened in onCreate and left showing until getCities finishes; each task shows it only if it
     * is hidden and dismisses it when done.
     */
    ProgressDialog progress;
    ListView list;
    /**
     * Parallel lists: index i of each is filled from row i of sehirler, so one list position gives
     * both the id to download and the title to save.
     */
    ArrayList<String> idList, titleList;
    DataBaseHelper db;
    /**
     * Index of the tapped city in idList and titleList, set just before getTimeData starts and
     * read in its onPostExecute.
     */
    int selectedPosition = 0;
    /**
     * Set by the tap handler: an empty string for spinner item 1 and "fazilet_" for item 2. It is
     * then passed to updateData with the downloaded rows.
     */
    String seciliTur = "";
    jsonClass jc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city);

        list = findViewById(R.id.city_list);
        idList = new ArrayList<>();
        titleList = new ArrayList<>();
        db = new DataBaseHelper(this);
        // Shown before getCities runs, so that task's onPreExecute finds it already visible and
        // does not show it a second time.
        progress = ProgressDialog.show(city.this, null, "Yükleniyor...");
        jc = new jsonClass(getApplicationContext());
        db = new DataBaseHelper(this);
        //---spinner---//
        final Spinner spinner = findViewById(R.id.city_tipler);
        // Item 0 is only a prompt and the tap handler refuses to load while it is selected. Items
        // 1 and 2 map to the two seciliTur values.
        List<String> tipler = new ArrayList<>();
        tipler.add("Takvim türünü seçiniz...");
        tipler.add("Diyanet");
        tipler.add("Türkiye Takvimi");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, tipler);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        //---end spinner ---//
        try {
            db.openDatabase();
            // Both tables must be read before getCities starts, because its doInBackground copies
            // its rows from sehirler.
            bilgi = db.veriler("bilgi");
            sehirler = db.veriler("sehirler");
            // With no city rows there is nothing to list, so the dialog is closed and the activity
            // finishes.
            if (sehirler.size() == 0) {
                Toast.makeText(getApplicationContext(), "Kritik bir hata oluştu! 205", Toast.LENGTH_SHORT).show();
                progress.dismiss();
                finish();
            } else {
                new getCities().execute("");
            }
            // An empty bilgi table shows the explanation dialog and leaves the spinner on the
            // prompt. Otherwise the stored tip chooses the item: a value shorter than two
            // characters, such as an empty string, selects item 1, and a longer one, such as
            // "fazilet_", selects item 2.
            if (bilgi.size() == 0) {
                String bio = "<b>Takvimler ve Ramazan imsakiyeleri neden farklıdır, niye hepsi aynı değil?</b><br /><br />Bugün ülkemizde, iki çeşit takvim ve imsakiye yayınlanmaktadır. Bir kısmı, yüz elli senedir kullanılmakta olup, doğruluğunda en ufak bir şüphe, tereddüt hâsıl olmamış namaz vakitleri cetvelini aynen muhafaza eden takvimler; bir kısmı da, 1983`ten sonra, imsak vaktini uzatan takvimlerdir. 1983 yılından önce bütün takvimler aynıydı; fakat 1983`ten itibaren, Diyanet İşleri temkin vakitlerini kaldırdığından, böyle farklı iki durum ortaya çıkmıştır. 1983 tarihinden önceki takvimlerin yanlış olmadığını herkes kabul etmektedir. Bu hususta bir ihtilaf yoktur. Nitekim Diyanet İşleri Başkanlığı`nın 30 Mart 1988 tarih ve 234–497 sayılı müftülüklere gönderdiği tamimde şöyle denilmektedir: (1983 öncesi takvimle yeni uygulama arasında sadece temkin farkı bulunmaktadır. Buna göre 1983 öncesindeki uygulama yanlış değildir.)<br /><br />Türkiye Takvimi ile diğer bazı takvimler, doğruluğunda ittifak olan 1983 öncesine göre hazırlanmaktadır. Diyanet`in tamiminde bildirdiği gibi, 1983 yılından önceki uygulamaya göre hazırlanan takvimlerle bu takvimlere dayanılarak hazırlanan Ramazan imsakiyeleri yanlış değil, sadece temkinlidir. Yani Türkiye Takvimi`nin yanlış olmadığını Diyanet de bildirmiştir; çünkü ecdadımız takvimin başlangıcından beri, bu vakitleri esas almış, Diyanet de daha önce uzun yıllar, Türkiye Takvimi`ndeki vakitleri uygulamıştır.<br /><br /><b>Temkin nedir, âlimler bu temkini niçin koymuştur?</b><br /><br />Bir namaz vakti hesaplanırken, hesabı yapılan şehrin arazisinin yükseklik ve alçaklık, doğu-batı, kuzey-güney, genişlik gibi durumlarının göz önüne alınması gereklidir.<br /><br />Ayrıca vakte tesir edecek atmosfer şartlarının da en anormal hali düşünülerek, bütün bu şartların hepsini karşılayarak, vakti emniyet altında tutacak zamana, vaktin temkini denir. Bu vakit, ibadet vaktinin emniyeti bakımından zaruri olarak konulması şart olan bir zamandır.<br /><br />Mevcut takvimler içinde, Türkiye Takvimi ve bu takvim esas alınarak hazırlanan Ramazan imsakiyeleri temkinli olup, en uygun olanıdır.";
                Dialog("BİLGİLENDİRME", bio);
            } else {
                if (bilgi.get(0).get("tip").length() < 2) {
                    spinner.setSelection(1);
                } else {
                    spinner.setSelection(2);
                }
            }
        } catch (Exception ex) {
            // Any failure while opening or reading the database ends the activity after hiding the
            // progress dialog.
            Toast.makeText(getApplicationContext(), "Kritik bir hata oluştu! 206", Toast.LENGTH_SHORT).show();
            progress.dismiss();
            finish();
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int seciliTip = spinner.getSelectedItemPosition();
                // Position 0 leaves seciliTur unchanged, but no download starts in that case, so
                // the stale value is never used.
                if (seciliTip == 1) {
                    seciliTur = "";
                } else if (seciliTip == 2) {
                    seciliTur = "fazilet_";
                }
                // Taps that arrive before getCities has filled idList do nothing.
                if (idList.size() > 0) {
                    if (seciliTip == 0) {
                        Toast.makeText(getApplicationContext(), "Lütfen takvim türünü seçiniz!", Toast.LENGTH_SHORT).show();
                    } else {
                        selectedPosition = position;
                        // The request URL is the url_vakitler string resource with the city id
                        // appended. For example, id "34" becomes that base followed by "34".
                        new getTimeData().execute(getString(R.string.url_vakitler) + idList.get(position));
                    }
                }
            }
        });
    }

    ArrayList<HashMap<String, String>> bilgi;
    ArrayList<HashMap<String, String>> sehirler;

    /**
     * Copies the id and sehir columns of sehirler into idList and titleList, then binds titleList
     * to the ListView.
     */
    public class getCities extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            // onCreate usually has the dialog open already, so it is shown only when hidden.
            if (!progress.isShowing()) {
                progress.show();
            }
        }

        @Override
        protected operationResult doInBackground(String... params) {
            operationResult sonuc = new operationResult();
            try {
                //---listeye basilacak degerlerin hazirlanmasi---//
                idList.clear();
                titleList.clear();
                // Both lists were cleared just above, so a repeat run does not duplicate rows; row
                // a fills index a of both lists.
                for (int a = 0; a < sehirler.size(); a++) {
                    idList.add(sehirler.get(a).get("id"));
                    titleList.add(sehirler.get(a).get("sehir"));
                }
                // State becomes true only after the whole copy loop finishes; an exception leaves
                // the error message instead.
                sonuc.State = true;
            } catch (Exception e) {
                sonuc.CustomError("Kritik bir hata oluştu! (203)");
            }
            return sonuc;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
            operationResult sonuc = (operationResult) result;
            if (sonuc.State) {
                try {
                    // The adapter shows each title in the list_name view of the list_item layout.
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                            city.this, R.layout.list_item, R.id.list_name, titleList);
                    list.setAdapter(arrayAdapter);
                } catch (Exception e) {
                    Toast.makeText(city.this, "Kritik bir hata oluştu! (204)", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(city.this, sonuc.ErrorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads the times for the tapped city through jsonClass. It turns each JSON element into a
     * map of strings, saves them with updateData and, if the save succeeds, moves on to main.
     */
    public class getTimeData extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            if (!progress.isShowing()) {
                progress.show();
            }
        }

        @Override
        protected operationResult doInBackground(String... params) {
            operationResult sonuc = new operationResult();
            try {
                // getData returns its own operationResult, which replaces the default one. The
                // default is kept only when getData throws.
                sonuc = jc.getData(params[0]);
            } catch (Exception e) {
                sonuc.CustomError("Kritik bir hata oluştu! (203)");
            }
            return sonuc;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
            operationResult islem = (operationResult) result;
            if (islem.State) {
                try {
                    ArrayList<HashMap<String, String>> vakitler = new ArrayList<>();
                    // When State is true, getData has put a non-empty JSONArray in Result.
                    JSONArray ja = (JSONArray) islem.Result;
                    HashMap<String, String> eleman;
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject zamanVerisi = ja.getJSONObject(i);
                        eleman = new HashMap<>();
                        // Every field is read with getString, which throws when a key is absent.
                        // One missing field on any day therefore lands in the catch below, and
                        // nothing is saved.
                        eleman.put("tarih", zamanVerisi.getString("tarih"));
                        eleman.put("tarih_uzun", zamanVerisi.getString("tarih_uzun"));
                        eleman.put("hicri", zamanVerisi.getString("hicri"));
                        eleman.put("hicri_uzun", zamanVerisi.getString("hicri_uzun"));
                        eleman.put("imsak", zamanVerisi.getString("imsak"));
                        eleman.put("gunes", zamanVerisi.getString("gunes"));
                        eleman.put("ogle", zamanVerisi.getString("ogle"));
                        eleman.put("ikindi", zamanVerisi.getString("ikindi"));
                        eleman.put("aksam", zamanVerisi.getString("aksam"));
                        eleman.put("yatsi", zamanVerisi.getString("yatsi"));

                        // Both the plain times and the "fazilet_"-prefixed times are stored for
                        // every day, whichever type is chosen; the choice travels separately as
                        // seciliTur.
                        eleman.put("fazilet_imsak", zamanVerisi.getString("fazilet_imsak"));
                        eleman.put("fazilet_gunes", zamanVerisi.getString("fazilet_gunes"));
                        eleman.put("fazilet_ogle", zamanVerisi.getString("fazilet_ogle"));
                        eleman.put("fazilet_ikindi", zamanVerisi.getString("fazilet_ikindi"));
                        eleman.put("fazilet_aksam", zamanVerisi.getString("fazilet_aksam"));
                        eleman.put("fazilet_yatsi", zamanVerisi.getString("fazilet_yatsi"));

                        eleman.put("onemli", zamanVerisi.getString("onemli"));
                        eleman.put("aciklama", zamanVerisi.getString("aciklama"));
                        eleman.put("aciklama_url", zamanVerisi.getString("aciklama_url"));
                        vakitler.add(eleman);
                    }
                    // The stored id must parse as an integer; a non-numeric id throws here and is
                    // reported by the catch below.
                    boolean dbKayit = db.updateData(Integer.parseInt(idList.get(selectedPosition)), titleList.get(selectedPosition), seciliTur, vakitler);
                    if (dbKayit) {
                        // main is opened only after a successful save, and this activity finishes
                        // so that Back does not return to the city list.
                        Intent intent = new Intent(city.this, main.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(city.this, "Veriler alınırken hata oluştu! (205)", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(city.this, "Kritik bir hata oluştu! (204)", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(city.this, islem.ErrorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a custom dialog with a title and an HTML-formatted body. The body scrolls inside an
     * area two thirds of the screen height, and only the layout's close button dismisses the
     * dialog.
     */
    public void Dialog(String baslik, String mesaj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View inf = inflater.inflate(R.layout.main_dialog, null);
        builder.setView(inf);
        // Fallback height used if the display size cannot be read.
        int yukseklik = 1500;
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point dimensions = new Point();
            display.getSize(dimensions);
            yukseklik = dimensions.y;
        } catch (Exception e) {
        }
        ScrollView sv = inf.findViewById(R.id.main_dialog_scroll);
        // Two thirds of the screen height. For example, 1920 gives 1280 pixels, and the fallback
        // 1500 gives 1000.
        sv.getLayoutParams().height = (yukseklik * 2) / 3;

        TextView tit = inf.findViewById(R.id.main_dialog_title);
        tit.setText(baslik);
        TextView txt = inf.findViewById(R.id.main_dialog_text);
        // Html.fromHtml renders the markup in mesaj, such as the b and br tags in the bilgi text.
        txt.setText(Html.fromHtml(mesaj));
        final AlertDialog ad = builder.create();
        // Not cancelable, so Back and outside taps are ignored; the close layout below is the only
        // way out.
        ad.setCancelable(false);
        ad.show();
        LinearLayout llButton = inf.findViewById(R.id.main_dialog_kapat);
        llButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.cancel();
            }
        });
    }

}
