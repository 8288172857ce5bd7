/*
 * Keeps Download objects in a SQLite table and maps them to and from rows. values() gives the
 * column set that both insert and update use, and query() builds objects for both the single read
 * and the full read. Inserting writes the generated id back into the object, and later updates and
 * deletes use that id as their key.
 */
package dev.env.videodownloader.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The downloads table. A row's id is the download's NotifyID.
 */
public class Database extends SQLiteOpenHelper {

	public Database(Context context) {
		// Schema version 1, so onCreate runs only when the database file is first made.
		super(context, "downloads.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE downloads (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, filename TEXT,"
				+ " title TEXT, tstatus TEXT, status INTEGER, downloaded INTEGER, total INTEGER, speed INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The id column is left out, so SQLite assigns it on insert and an update never changes it.
	 */
	private ContentValues values(Download dl) {
		ContentValues values = new ContentValues();
		values.put("url", dl.Url);
		values.put("filename", dl.FileName);
		values.put("title", dl.Title);
		values.put("tstatus", dl.TStatus);
		values.put("status", dl.Status);
		values.put("downloaded", dl.Downloaded);
		values.put("total", dl.TotalBytes);
		values.put("speed", dl.Speed);
		return values;
	}

	public int AddDownload(Download dl) {
		// insert returns the new row id, or -1 when it fails, and that number is cast to int and
		// stored.
		dl.NotifyID = (int) getWritableDatabase().insert("downloads", null, values(dl));
		return dl.NotifyID;
	}

	public void UpdateDownload(Download dl) {
		getWritableDatabase().update("downloads", values(dl), "id=?", new String[] { String.valueOf(dl.NotifyID) });
	}

	public void DeleteDownload(int id) {
		getWritableDatabase().delete("downloads", "id=?", new String[] { String.valueOf(id) });
	}

	public Download GetDownload(int id) {
		Download[] found = query("id=?", new String[] { String.valueOf(id) });
		// An unknown id gives null.
		return found.length > 0 ? found[0] : null;
	}

	public Download[] GetDownloads() {
		return query(null, null);
	}

	private Download[] query(String where, String[] args) {
		ArrayList<Download> list = new ArrayList<Download>();
		// A null column list selects every column, and ordering by id returns rows in the order
		// they were inserted.
		Cursor c = getReadableDatabase().query("downloads", null, where, args, null, null, "id");
		try {
			while (c.moveToNext()) {
				Download dl = new Download();
				dl.NotifyID = c.getInt(c.getColumnIndexOrThrow("id"));
				dl.Url = c.getString(c.getColumnIndexOrThrow("url"));
				dl.FileName = c.getString(c.getColumnIndexOrThrow("filename"));
				dl.Title = c.getString(c.getColumnIndexOrThrow("title"));
				dl.TStatus = c.getString(c.getColumnIndexOrThrow("tstatus"));
				dl.Status = c.getInt(c.getColumnIndexOrThrow("status"));
				dl.Downloaded = c.getLong(c.getColumnIndexOrThrow("downloaded"));
				dl.TotalBytes = c.getLong(c.getColumnIndexOrThrow("total"));
				dl.Speed = c.getLong(c.getColumnIndexOrThrow("speed"));
				list.add(dl);
			}
		} finally {
			// Closed in finally, so a missing column thrown by getColumnIndexOrThrow does not
			// leave the cursor open.
			c.close();
		}
		return list.toArray(new Download[list.size()]);
	}
}
