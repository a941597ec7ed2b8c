/*
 * Manages a SQLite file that ships as the asset named ramazan and is copied into the app's
 * database folder. It reads and writes two tables: bilgi, which updateData keeps at one row of
 * city, tip, last date and alarm settings, and vakitler, with one row per date. Each query and
 * update method gets its own connection from SQLiteOpenHelper and closes it; reads return rows as
 * maps from column name to string. Raising DATABASE_VERSION makes onUpgrade delete the file, so
 * the next createDatabase copies the asset again.
 */
package com.nortadex.ramazanimsakiyesi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DataBaseHelper extends SQLiteOpenHelper {

	public static String DATABASE_PATH;
	private static final String DATABASE_NAME = "ramazan";
	public static final int DATABASE_VERSION = 3;
	/**
	 * Only openDatabase and closeDataBase use this handle; the query and update methods open their
	 * own.
	 */
	private SQLiteDatabase myDataBase;
	private final Context myContext;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.myContext = context;
				
		// Static and reassigned by every constructor. Every file path below is built from it, and
		// it is the folder that SQLiteOpenHelper opens DATABASE_NAME in.
		DATABASE_PATH = myContext.getDatabasePath(DATABASE_NAME).getParent() + "/";
	}

	public void createDatabase() throws IOException {
		boolean dbExist = checkDataBase();
		if (dbExist == false) {
			// Opening through the helper makes the database folder and a file exist, while
			// onCreate adds no tables. The close that follows releases that file before
			// copyDataBase overwrites it.
			this.getReadableDatabase();
			try {
				this.close();
				copyDataBase();
			} catch (IOException e) {
				// The IOException becomes an Error, which is not an Exception, so catch
				// (Exception) blocks in callers do not catch it.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Only tests that the file exists; a file with any content counts as present.
	 */
	public boolean checkDataBase() {
		boolean checkDB = false;
		try {
			String myPath = DATABASE_PATH + DATABASE_NAME;
			File dbFile = new File(myPath);
			checkDB = dbFile.exists();
		} catch (SQLiteException e) { }
		return checkDB;
	}

	public void copyDataBase() throws IOException {
		String outFileName = DATABASE_PATH + DATABASE_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		InputStream myInput = myContext.getAssets().open(DATABASE_NAME);
		// read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
		// just read.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myInput.close();
		myOutput.flush();
		myOutput.close();
	}

	public void db_delete() {
		File file = new File(DATABASE_PATH + DATABASE_NAME);
		if (file.exists()) {
			file.delete();
			System.out.println("delete database file.");
		}
	}

	public void openDatabase() throws SQLException {
		String myPath = DATABASE_PATH + DATABASE_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Closes the myDataBase handle, then any connection the helper itself holds.
	 */
	public synchronized void closeDataBase() throws SQLException {
		if (myDataBase != null) {
			myDataBase.close();
		}
		super.close();
	}
	
	public long getDataCount() {
	    SQLiteDatabase db = this.getReadableDatabase();
	    // queryNumEntries counts the rows of the named table.
	    long cnt = DatabaseUtils.queryNumEntries(db, "bilgi");
	    db.close();
	    return cnt;
	}

	public HashMap<String, String> vakitAl(String tarih) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM vakitler WHERE tarih = ?";
		// The date is bound as an argument and must match the stored text exactly, in the
		// dd.MM.yyyy form the callers pass.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { tarih });
		HashMap<String, String> vc = new HashMap<String, String>();
	    // With no row for that date the map stays empty, so callers get null for every column.
	    if (cursor.moveToFirst()) {
            for (int i=0;i<cursor.getColumnCount();i++) {
                vc.put(cursor.getColumnName(i), cursor.getString(i));
            }
	    }
	    cursor.close();
	    db.close();		
		return vc;
	}

    public ArrayList<HashMap<String, String>> veriler(String table) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The table name goes straight into the SQL text; only sehirler gets ORDER BY sira.
        String selectQuery = "SELECT * FROM " + table;
        if (table.equals("sehirler"))
            selectQuery += " ORDER BY sira ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<HashMap<String, String>> vc = new ArrayList<HashMap<String, String>>();
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> vcc = new HashMap<String, String>();
                for (int i=0;i<cursor.getColumnCount();i++) {
                    // Every column is read with getString, so numbers such as alarm_aktif come
                    // back as text that callers parse.
                    vcc.put(cursor.getColumnName(i), cursor.getString(i));
                }
                vc.add(vcc);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return vc;
    }

    public boolean updateTip(String tip) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("tip", tip);

            // A null where clause updates every bilgi row, which updateData keeps at one.
            db.update("bilgi", cv, null, null);
            db.close();
            return true;
        }
        catch (Exception e) { return false; }
    }

    public boolean updateAlarm(int _alarm_aktif, int _alarm_index, int _alarm_iftar_kalan_dakika) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("alarm_aktif", _alarm_aktif);
            cv.put("alarm_index", _alarm_index);
            cv.put("alarm_iftar_kalan_dakika", _alarm_iftar_kalan_dakika);

            db.update("bilgi", cv, null, null);
            db.close();
            return true;
        }
        catch (Exception e) { return false; }
    }

	public boolean updateData(int sehir_id, String sehir, String tip, ArrayList<HashMap<String, String>> _al) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// An empty list returns false before anything is deleted, so the stored times are
			// kept.
			if (_al.size() > 0) {
				// The deletes and inserts share one transaction, so an exception before
				// setTransactionSuccessful rolls them all back and the old data stays.
				db.beginTransaction();
				db.execSQL("delete from bilgi");
				db.execSQL("delete from vakitler");
				for (int i=0;i<_al.size();i++) {
                    ContentValues cv = new ContentValues();
                    cv.put("tarih", _al.get(i).get("tarih"));
                    cv.put("tarih_uzun", _al.get(i).get("tarih_uzun"));
                    cv.put("hicri", _al.get(i).get("hicri"));
                    cv.put("hicri_uzun", _al.get(i).get("hicri_uzun"));
                    cv.put("imsak", _al.get(i).get("imsak"));
                    cv.put("gunes", _al.get(i).get("gunes"));
                    cv.put("ogle", _al.get(i).get("ogle"));
                    cv.put("ikindi", _al.get(i).get("ikindi"));
                    cv.put("aksam", _al.get(i).get("aksam"));
                    cv.put("yatsi", _al.get(i).get("yatsi"));
                    cv.put("fazilet_imsak", _al.get(i).get("fazilet_imsak"));
                    cv.put("fazilet_gunes", _al.get(i).get("fazilet_gunes"));
                    cv.put("fazilet_ogle", _al.get(i).get("fazilet_ogle"));
                    cv.put("fazilet_ikindi", _al.get(i).get("fazilet_ikindi"));
                    cv.put("fazilet_aksam", _al.get(i).get("fazilet_aksam"));
                    cv.put("fazilet_yatsi", _al.get(i).get("fazilet_yatsi"));
                    // A missing or non-numeric onemli throws, the catch rolls the transaction
                    // back, and the method returns false.
                    cv.put("onemli", Integer.parseInt(_al.get(i).get("onemli")));
                    cv.put("aciklama", _al.get(i).get("aciklama"));
                    cv.put("aciklama_url", _al.get(i).get("aciklama_url"));
                    db.insert("vakitler", null, cv);
				}
                ContentValues cv = new ContentValues();
                cv.put("sehir_id", sehir_id);
                cv.put("sehir", sehir);
                cv.put("tarih", getDateTime());
                cv.put("tip", tip);
                // son_tarih is the tarih of the last list element; MyService compares it with ten
                // days ahead to decide on a refresh.
                cv.put("son_tarih", _al.get(_al.size() - 1).get("tarih"));
                // Every refresh turns the alarm off and resets its sound index and minutes to 0.
                cv.put("alarm_aktif", 0);
                cv.put("alarm_index", 0);
                cv.put("alarm_iftar_kalan_dakika", 0);
                db.insert("bilgi", null, cv);
                db.setTransactionSuccessful();
				db.endTransaction();
                db.close();
                return true;
			}
			else {
				return false;
			}
		}
		catch (Exception e) {
			if (db != null) {
				if (db.inTransaction()) db.endTransaction();
				db.close();
			}
			return false;
		}
	}

    private String getDateTime() {
        // This stamp uses yyyy-MM-dd HH:mm:ss, a different form from the dd.MM.yyyy dates in
        // vakitler.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date());
    }

	@Override
	public void onCreate(SQLiteDatabase db) { }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			Log.v("Database Upgrade", "Database version higher than old.");
			// Removes the file so the next createDatabase finds none and copies the shipped asset
			// again.
			db_delete();
		}
	}	
}
