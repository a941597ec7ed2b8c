/*
 * Posts a high-priority notification with one of eight bundled raw sounds, at a time derived from
 * the single bilgi row and today's vakitler row. When alarm_aktif is 1, setAlarm schedules an
 * RTC_WAKEUP broadcast back to this receiver. On delivery, onReceive rereads the row and either
 * calls sendNotification or cancels the alarm. setAlarm and cancelAlarm build the same intent with
 * the same request code, so their PendingIntents match and the cancel removes the scheduled alarm.
 * Each method catches and ignores every exception, so a bad row means no alarm and no
 * notification.
 */
package com.nortadex.ramazanimsakiyesi;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class AlarmService extends BroadcastReceiver {
	
	/**
	 * Shared by setAlarm and cancelAlarm; their PendingIntents only match while both use this
	 * value and the same intent.
	 */
	int alarmRequstCode = 6101239;
	int notificationID = 6101240;
	String notificationChannelID = "com.nortadex.ramazanimsakiyesi.iftar.alarm";
	String notificationChannelName = "İftar Alarmı";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
            // alarm_index picks a name from this array, and that name is a raw resource file; an
            // index outside 0 to 7 throws, the catch drops it, and nothing is posted.
            String[] alarmName = new String[] { "alarm1", "alarm2", "alarm3", "alarm4", "alarm5", "alarm6", "alarm7", "alarm8" };
            DataBaseHelper db = new DataBaseHelper(context);
            db.openDatabase();

            ArrayList<HashMap<String, String>> bilgi = db.veriler("bilgi");
            db.closeDataBase();
            int _alarm_aktif = Integer.parseInt(bilgi.get(0).get("alarm_aktif"));
            int _alarm_index = Integer.parseInt(bilgi.get(0).get("alarm_index"));
            // The row is read again here because the setting can change after the alarm was
            // scheduled; a disabled setting also removes the pending alarm.
            if (_alarm_aktif == 1) {
                PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running while the notification is built and
                // posted after a wake-up alarm.
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
                wl.acquire();
                sendNotification(context, alarmName[_alarm_index]);
                wl.release();
            }
            else {
                cancelAlarm(context);
            }
		}
		catch (Exception e) { }
	}
	
	private void sendNotification(Context context, String alarmName) {
		try {
	        NotificationCompat.Builder nb;
            NotificationManager nm;
	        Notification n;
            // Resolves to the raw resource named alarmName in this package, used as the sound on
            // both the builder and the channel.
            Uri _uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + alarmName);
            Intent i = new Intent(context, splash.class);
            // Tapping opens splash in a new task, clearing any existing task of the app.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            long[] pattern = new long[] { 2000L, 1000L };
            nb = new NotificationCompat.Builder(context)
                    .setContentTitle("İftar Vakti Bildirimi")
                    .setContentText("Allah C.C. tuttuğunuz oruçları kabul eylesin...")
                    .setTicker("Ramazan İmsakiyesi")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setSound(_uri)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setChannelId(notificationChannelID)
                    .setVibrate(pattern)
                    .setLights(Color.WHITE, 2000, 1000);
            n = nb.build();
            nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O, the channel's settings decide the sound, vibration and importance,
            // not the builder's.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel nc;
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                nc = new NotificationChannel(notificationChannelID, notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
                nc.enableLights(true);
                nc.setLightColor(Color.WHITE);
                nc.enableVibration(true);
                nc.setVibrationPattern(pattern);
                nc.setSound(_uri, audioAttributes);
                // An app cannot change a channel's sound after creating it, so deleting the
                // channel first lets the recreated one take the sound of the currently chosen
                // alarm.
                try {
                    nm.deleteNotificationChannel(notificationChannelID);
                    NotificationChannel _nc = nm.getNotificationChannel(notificationChannelID);
                    if (_nc != null) {
                        _nc.setSound(_uri, audioAttributes);
                    }
                }
                catch (Exception e) {}
                nm.createNotificationChannel(nc);
            }
            nm.notify(notificationID, n);
		}
		catch (Exception e) { }
	}

    public void setAlarm(Context context) {
        try {
            SimpleDateFormat sdf;
            SimpleDateFormat sdf2;
            DataBaseHelper db = new DataBaseHelper(context);
            db.openDatabase();
            ArrayList<HashMap<String, String>> bilgi = db.veriler("bilgi");
            db.closeDataBase();
            int _alarm_aktif = Integer.parseInt(bilgi.get(0).get("alarm_aktif"));
            if (_alarm_aktif == 1) {
                String _tip = bilgi.get(0).get("tip");
                sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                sdf2 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                int _alarm_iftar_kalan_dakika = Integer.parseInt(bilgi.get(0).get("alarm_iftar_kalan_dakika"));
                HashMap<String, String> imsakiye = db.vakitAl(sdf.format(Calendar.getInstance().getTime()));
                // tip is prepended to the column name, so a tip of fazilet_ reads fazilet_aksam
                // and an empty tip reads aksam.
                String tarih = imsakiye.get("tarih") + " " + imsakiye.get(_tip + "aksam");
                // Example: aksam 19:30 with alarm_iftar_kalan_dakika 15 subtracts 15 * 60 * 1000 =
                // 900000 ms, giving an alarm at 19:15 on today's date.
                long aksam_zaman = sdf2.parse(tarih).getTime() - (_alarm_iftar_kalan_dakika * 60 * 1000);
                // A time already past schedules nothing; MyService repeats this call every 90
                // seconds, so the next day's row is used once the date changes.
                if (System.currentTimeMillis() < aksam_zaman) {
                    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(context, AlarmService.class);
                    // set replaces any alarm already scheduled with a matching PendingIntent, so
                    // repeated calls keep at most one.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, aksam_zaman, PendingIntent.getBroadcast(context, alarmRequstCode, intent, 0));
                }
            }
        }
        catch (Exception e) {}
    }

    public void cancelAlarm(Context context) {
        try {
            Intent intent = new Intent(context, AlarmService.class);
            PendingIntent sender = PendingIntent.getBroadcast(context, alarmRequstCode, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
        }
        catch (Exception e) {}
    }
}
