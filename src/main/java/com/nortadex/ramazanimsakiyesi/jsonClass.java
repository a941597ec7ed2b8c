/*
 * Fetches a URL and turns its JSON reply into an operationResult for callers such as
 * city.getTimeData. getData first calls checkInternet, then reads the whole response body as text.
 * It requires a "state" of "true" and a non-empty "data" array, and stores that array in Result.
 * Each failure stage sets its own error message instead of throwing. The network calls block, so
 * getData runs from a background task.
 */
package com.nortadex.ramazanimsakiyesi;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class jsonClass {

    public Context context;

    public jsonClass(Context context) {
        // Used only to reach the connectivity system service; city passes the application context.
        this.context = context;
    }

    public operationResult getData(String sUrl) {
        operationResult sonuc = new operationResult();
        boolean internetVarmi = checkInternet();
        // Without connectivity no request is made, and the result carries the no-connection
        // message.
        if (!internetVarmi) {
            sonuc.CustomError("İnternet bağlantısı olmadığı için veriler alınamadı!");
            return sonuc;
        }
        try {
            URL url = new URL(sUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line = null;
            // The response lines are joined back together with a newline after each one before
            // parsing.
            StringBuffer buffer = new StringBuffer();
            while ((line = bufferedReader.readLine()) != null) buffer.append(line + "\n");
            bufferedReader.close();
            urlConnection.disconnect();
            try {
                // The HTML entity &#199; is replaced by Ç, and the text is trimmed before parsing.
                // Unparsable text or a missing state key throws JSONException, which gives error
                // 103.
                JSONObject jo = new JSONObject(buffer.toString().replace("&#199;","Ç").trim());
                if (jo.getString("state").equals("true")) {
                    try {
                        JSONArray jav = jo.getJSONArray("data");
                        // An empty data array counts as an error, so callers can rely on at least
                        // one element whenever State is true.
                        if (jav.length() > 0) {
                            sonuc.Result = jav;
                            sonuc.CustomSuccess("İşlem başarılı");
                        } else {
                            sonuc.CustomError("Veriler alınırken hata oluştu! (105)");
                        }
                    } catch (Exception e) {
                        sonuc.CustomError("Veriler alınırken hata oluştu! (104)");
                    }
                } else {
                    sonuc.CustomError("Veriler alınırken hata oluştu! (102)");
                }
            } catch (JSONException je) {
                sonuc.CustomError("Veriler alınırken hata oluştu! (103)");
            }
        } catch (ProtocolException pe) {
            sonuc.CustomError("Hata oluştu, lütfen tekrar deneyin.");
        } catch (Exception e) {
            sonuc.CustomError("Kritik bir hata oluştu! (201)");
        }
        return sonuc;
    }

    // Aktif ağ var mı ve sunucu adı çözülebiliyor mu kontrol eder
    private boolean checkInternet() {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, false is returned without any lookup.
        if (mgr.getActiveNetworkInfo() != null) {
            try {
                // getByName throws when the name cannot be resolved; the empty catch then falls
                // through to return false.
                InetAddress ipAddr = InetAddress.getByName("prayer-times.example");
                return !ipAddr.equals("");
            } catch (Exception e) {
            }
        }
        return false;
    }
}
