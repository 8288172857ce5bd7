// Stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks: one SQLite
// table of videos that answers queries (sort order with LIMIT/OFFSET included), updates, deletes
// (the file goes too), the "scan_file" call that adds a file's row, and a placeholder thumbnail.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
	SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
				+ " _display_name TEXT, _size INTEGER, datetaken INTEGER, title TEXT)");
		return true;
	}

	/** A trailing number in the address names one row. */
	static String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last == null || !last.matches("\\d+"))
			return selection;
		return "_id=" + last + (selection == null ? "" : " AND (" + selection + ")");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Every URI, whatever its path, reads and writes this single video table, and only a
		// trailing number in the path is used. The real MediaStore picks its table (images, audio,
		// video and so on) by the URI.
		return db.query("video", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, db.insert("video", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("video", values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Cursor rows = query(uri, new String[] { "_data" }, selection, selectionArgs, null);
		while (rows.moveToNext())
			new File(rows.getString(0)).delete();
		rows.close();
		return db.delete("video", where(uri, selection), selectionArgs);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method))
			return null;
		File file = new File(arg);
		String name = file.getName();
		ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		values.put("_display_name", name);
		values.put("_size", file.length());
		values.put("datetaken", file.lastModified());
		values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
		String[] path = { file.getAbsolutePath() };
		Uri uri;
		if (db.update("video", values, "_data=?", path) == 0) {
			uri = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			Cursor row = db.query("video", new String[] { "_id" }, "_data=?", path, null, null, null);
			row.moveToFirst();
			uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
			row.close();
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, uri);
		return out;
	}

	/** Every thumbnail is the same placeholder picture. */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		File thumb = new File("stubs/media/thumb.png");
		return new AssetFileDescriptor(ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY), 0, thumb.length());
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets "video/mp4", collection URIs included, whereas the real provider gives a
		// directory type such as "vnd.android.cursor.dir/video" for a collection.
		return "video/mp4";
	}
}
