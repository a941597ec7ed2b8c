/*
 * Started service that refreshes the stored times when they run low, then keeps the widgets and
 * the alarm current. Each start calls updateData, which can launch getTimeData. That task passes a
 * URL to jc.getData on a worker thread. Back on the main thread, it turns the JSONArray result
 * into maps and hands them to DataBaseHelper.updateData. Two main-thread Handler loops run next:
 * one redraws every widget each second, and one reschedules the alarm every 90 seconds, until
 * onDestroy removes both. Fields sehir_id, sehir and tip carry bilgi values from updateData to the
 * task.
 */
package com.nortadex.ramazanimsakiyesi;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyService extends Service {

	jsonClass jc;
	Handler handler1;
	Runnable run1;
	Handler handler2;
	Runnable run2;
	DataBaseHelper db;
	AlarmService alarm = new AlarmService();
	ArrayList<HashMap<String, String>> bilgi;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		jc = new jsonClass(getApplicationContext());
		db = new DataBaseHelper(getApplicationContext());
		updateData();
        handler1 = new Handler();
        // Each run redraws the widgets and posts itself again one second later, so the countdown
        // ticks until onDestroy removes it.
        run1 = new Runnable() {
            @Override
            public void run() {
                updateWidget();
                handler1.postDelayed(run1, 1000);
            }
        };
        handler1.postDelayed(run1, 0);

        handler2 = new Handler();
        // Rescheduling every 90000 ms lets the alarm follow changes to the settings and move to
        // the next day's row.
        run2 = new Runnable() {
            @Override
            public void run() {
                updateAlarm();
                handler2.postDelayed(run2, 90000);
            }
        };
        handler2.postDelayed(run2, 0);
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand and both loops again.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		handler1.removeCallbacks(run1);
		handler2.removeCallbacks(run2);
	}

    private void updateAlarm() {
        // Cancelling first means a disabled alarm, or one whose time has passed, leaves nothing
        // pending, because setAlarm then schedules nothing.
        alarm.cancelAlarm(MyService.this);
        alarm.setAlarm(MyService.this);
    }
	
	private void updateWidget() {
		//Widget’lara ait referansları çekelim
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        //Widget’ları güncelleyecek Intent
        Intent updateIntent = new Intent(this, Widget.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        //Bütün Widget’ların ID’sini alıp extra’ya atıyoruz
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(this, Widget.class));
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        //Bu intent’i broadcast olarak yayınlıyoruz
        sendBroadcast(updateIntent);

        //Widget sınıfındaki onUpdate methodunu çağırıyoruz
        new Widget().onUpdate(this, appWidgetManager, ids);
	}
	
	public void updateData() {
		try {
		    db.openDatabase();
		    try {
		        // bilgi is null on the first call, so clear throws and the empty catch skips it.
		        bilgi.clear();
		    }
		    catch (Exception e) {
		    }
		    bilgi = db.veriler("bilgi");
		    if (bilgi.size() > 0) {
                //son tarihe 10 günden az kaldıysa vakitler yeniden alınıyor
                Calendar c = Calendar.getInstance();
                // The cutoff is now plus ten days: a son_tarih five days ahead is earlier than the
                // cutoff and triggers a download, while one twenty days ahead does not.
                c.add(Calendar.DATE, 10);

                Date d = null;
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                try {
                    d = sdf.parse(bilgi.get(0).get("son_tarih"));
                }
                catch (Exception e) { }
                // If son_tarih could not be parsed, d stays null, getTime throws, and the outer
                // catch skips the refresh.
                if (d.getTime() < c.getTime().getTime()) {
                    // Saved in fields because onPostExecute needs them after this method has
                    // returned.
                    sehir_id = Integer.parseInt(bilgi.get(0).get("sehir_id"));
                    sehir = bilgi.get(0).get("sehir");
                    tip = bilgi.get(0).get("tip");
                    new getTimeData().execute(getString(R.string.url_vakitler) + bilgi.get(0).get("sehir_id"));
                }
		    }


		}
		catch (Exception e) {
		}
	}

    int sehir_id;
    String sehir;
    String tip;
	
	public class getTimeData extends AsyncTask<String, Void, Object> {
		@Override
		protected operationResult doInBackground(String... params) {
			operationResult opr = new operationResult();
			try {
				// If getData throws, the freshly constructed operationResult is returned instead.
				opr = jc.getData(params[0]);
			} catch (Exception e) { }
			return opr;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object obj) {
			operationResult opr = (operationResult)obj;
			if(opr.State == true) {
				try {
					ArrayList<HashMap<String,String>> _al = new ArrayList<HashMap<String,String>>();
					// Result must be a JSONArray; an element missing any key below throws, and the
					// catch drops the whole batch, so nothing is written.
					JSONArray _jsonArray = (JSONArray)opr.Result;
                    for (int i=0;i<_jsonArray.length();i++) {
                        JSONObject jo = _jsonArray.getJSONObject(i);
                        HashMap<String,String> _hm = new HashMap<String, String>();
                        _hm.put("tarih", jo.getString("tarih"));
                        _hm.put("tarih_uzun", jo.getString("tarih_uzun"));
                        _hm.put("hicri", jo.getString("hicri"));
                        _hm.put("hicri_uzun", jo.getString("hicri_uzun"));
                        _hm.put("imsak", jo.getString("imsak"));
                        _hm.put("gunes", jo.getString("gunes"));
                        _hm.put("ogle", jo.getString("ogle"));
                        _hm.put("ikindi", jo.getString("ikindi"));
                        _hm.put("aksam", jo.getString("aksam"));
                        _hm.put("yatsi", jo.getString("yatsi"));
                        _hm.put("fazilet_imsak", jo.getString("fazilet_imsak"));
                        _hm.put("fazilet_gunes", jo.getString("fazilet_gunes"));
                        _hm.put("fazilet_ogle", jo.getString("fazilet_ogle"));
                        _hm.put("fazilet_ikindi", jo.getString("fazilet_ikindi"));
                        _hm.put("fazilet_aksam", jo.getString("fazilet_aksam"));
                        _hm.put("fazilet_yatsi", jo.getString("fazilet_yatsi"));
                        _hm.put("onemli", jo.getString("onemli"));
                        _hm.put("aciklama", jo.getString("aciklama"));
                        _hm.put("aciklama_url", jo.getString("aciklama_url"));
                        _al.add(_hm);
                    }
                    // Replaces both tables and resets the alarm fields; the widget and alarm loops
                    // read the new rows on their next pass.
                    db.updateData(sehir_id, sehir, tip, _al);
				}
				catch (Exception e) { }
			}
		}
	}
}
