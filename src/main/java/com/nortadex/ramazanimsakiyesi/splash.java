/*
 * Shows the splash layout, starts OneSignal push notifications, then picks the next screen from
 * the result of db.checkDataBase(). On true it opens main after two seconds. On false a background
 * task calls createDatabase while a progress dialog is shown. It then opens city after one second,
 * or shows an error toast and closes. The progress and db fields are shared between onCreate and
 * that task.
 */
package com.nortadex.ramazanimsakiyesi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.onesignal.OneSignal;

public class splash extends AppCompatActivity {
    ProgressDialog progress;
    DataBaseHelper db;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        db = new DataBaseHelper(this);
        progress = new ProgressDialog(this);
        progress.setMessage("Yükleniyor...");
        if (db.checkDataBase()) {

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent in = new Intent(getApplicationContext(), main.class);
                    startActivity(in);
                    // Finishing removes the splash from the back stack, so Back does not return to
                    // it.
                    finish();
                }
            }, 2000L);
        } else {
            new arkaplanBaslat().execute("");
        }

    }

    /**
     * The progress dialog is shown on the UI thread, creation runs off it, and the dialog is
     * dismissed and routing done back on the UI thread.
     */
    private class arkaplanBaslat extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {

            // Any exception becomes false, so onPostExecute takes the error branch rather than the
            // task failing.
            try {
                db.createDatabase();
                return true;
            }
            catch (Exception e){ return false;}
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progress.isShowing()) progress.dismiss();
            if (result) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent in = new Intent(getApplicationContext(), city.class);
                        startActivity(in);
                        finish();
                    }
                }, 1000L);
            }
            else{
                Toast.makeText(getApplicationContext(), "Kritik bir hata oluştu! (207)" , Toast.LENGTH_SHORT).show();
                // No activity is started here, so the splash closes after the toast.
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            if(!progress.isShowing()) progress.show();
        }
    }
}
