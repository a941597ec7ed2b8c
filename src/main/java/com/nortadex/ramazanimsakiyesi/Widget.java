/*
 * Widget that counts down either to aksam or to imsak, reading the columns chosen by the stored
 * tip. setDate loads bilgi and today's vakitler row and parses both times. setTime then picks the
 * target and pushes the remaining hours, minutes and seconds to one widget. onUpdate clears the
 * last times, draws a base layout for all IDs, then runs setTime for each; MyService calls it
 * every second. The helper in db is static and shared by all instances.
 */
package com.nortadex.ramazanimsakiyesi;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Widget extends AppWidgetProvider {
	
	ArrayList<HashMap<String, String>> bilgi;
	HashMap<String, String> vakitler;
	Date imsak, aksam;
	private static DataBaseHelper db;
	public static String widget_type = "";
	
	public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		setTime(context, appWidgetManager, appWidgetId);
	}
	
	public void setDate(Context context) {
		try {
			if (db == null) {
				db = new DataBaseHelper(context);
			}
			db.openDatabase();
			try {
				bilgi.clear();
				vakitler.clear();
			} catch (Exception e) { }
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
			bilgi = db.veriler("bilgi");
			vakitler = db.vakitAl(sdf.format(Calendar.getInstance().getTime()));
			widget_type = bilgi.get(0).get("tip");
			sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			try {
				// With no row for today, both strings hold null text and the parse throws. imsak
				// and aksam keep their values, which onUpdate has just set to null, so no
				// countdown is drawn.
				imsak = sdf.parse(vakitler.get("tarih") + " " + vakitler.get(widget_type + "imsak"));
				aksam = sdf.parse(vakitler.get("tarih") + " " + vakitler.get(widget_type + "aksam"));
			} catch (Exception e) { }
		} catch (Exception e) {
			imsak = null;
			aksam = null;
		}
	}
	
	public void setTime(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		setDate(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		// These views replace the ones from onUpdate, so they carry the tap too.
		views.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(context, 0, new Intent(context, splash.class), 0));
		if (imsak != null && aksam != null) {
			long milis;
			Calendar c;
			c = Calendar.getInstance();
			// Example: now 14:00, imsak 04:00 and aksam 19:30 puts now between them, so the count
			// runs to aksam, 5 h 30 min away.
			if (c.getTimeInMillis() > imsak.getTime() && c.getTimeInMillis() < aksam.getTime()) {
				views.setTextViewText(R.id.widget_iftarakalan, "İftara Kalan Süre");
				c.setTime(aksam);
			}
			else {
				views.setTextViewText(R.id.widget_iftarakalan, "Sahura Kalan Süre");
				c.setTime(imsak);
				// Outside that span the target is today's imsak moved one day forward; at 22:00
				// that is 04:00 the next day, 6 hours away.
				c.add(Calendar.DATE, 1);
			}
			milis = c.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
			
			// Example: 19800000 ms is 5 h 30 min 0 s, shown as 05, :30 and : 00.
			int hour = (int) (milis / (1000 * 60 * 60) % 24);
			int minute = (int) (milis / (1000 * 60) % 60);
			int second = (int) (milis / 1000 % 60);
			views.setTextViewText(R.id.widget_hour, (hour < 10 ? "0" + hour : hour + ""));
			views.setTextViewText(R.id.widget_minute, ":" + (minute < 10 ? "0" + minute : minute + ""));
			views.setTextViewText(R.id.widget_second, ": " + (second < 10 ? "0" + second : second + ""));
		}
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	    //önceki vakitleri sıfırlıyoruz
	    imsak = null;
	    aksam = null;
		//widget'a ait layout'u elde ediyoruz
	    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
	    //remoteviews'a tıklama eventi tanımlıyoruz
		remoteViews.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(context, 0, new Intent(context, splash.class), 0));
	    //widget güncelleme yapması için
	    appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	    //her widget için geri sayımı güncelliyoruz
		for (int i : appWidgetIds)
	    	updateAppWidget(context, appWidgetManager, i);
	}
	
	@Override
	public void onDisabled(Context context) {
		
	}
	
	@Override
	public void onEnabled(Context context) {
		
	} 
}
