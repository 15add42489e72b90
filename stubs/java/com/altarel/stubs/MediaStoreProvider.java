// Stand-in for Android's media content provider, which Robolectric lacks.
package com.altarel.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Android's media content provider (authority "media"), a host part that
 * Robolectric lacks. It keeps audio media, albums' art, playlists and their members in SQLite and
 * serves the MediaStore URIs and columns the app uses: selections with arguments, sort orders and
 * the "limit" query parameter.
 */
public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
				+ " title_key TEXT, artist TEXT, album TEXT, album_id INTEGER, duration INTEGER, mime_type TEXT)");
		mDb.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album_art TEXT)");
		mDb.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		mDb.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
				+ " audio_id INTEGER, play_order INTEGER)");
		return true;
	}

	/** The table a URI names, and the row or playlist it narrows to (or null). */
	private static class Target {
		String table;
		String column;
		String id;

		Target(Uri uri) {
			// external/audio/<kind>[/<id>[/members]]
			List<String> seg = uri.getPathSegments();
			if (seg.size() < 3 || !"audio".equals(seg.get(1))) {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			String kind = seg.get(2);
			id = seg.size() > 3 ? seg.get(3) : null;
			column = "_id";
			if ("media".equals(kind)) {
				table = "audio";
			} else if ("albums".equals(kind)) {
				table = "albums";
			} else if ("playlists".equals(kind) && seg.size() > 4 && "members".equals(seg.get(4))) {
				table = "playlist_members";
				column = "playlist_id";
			} else if ("playlists".equals(kind)) {
				table = "playlists";
			} else {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}

		String where(String selection) {
			String own = id == null ? null : column + "=?";
			if (selection == null || selection.length() == 0) {
				return own;
			}
			return own == null ? selection : own + " AND (" + selection + ")";
		}

		String[] args(String[] selectionArgs) {
			List<String> args = new ArrayList<String>();
			if (id != null) {
				args.add(id);
			}
			if (selectionArgs != null) {
				args.addAll(Arrays.asList(selectionArgs));
			}
			return args.toArray(new String[0]);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target t = new Target(uri);
		return mDb.query(t.table, projection, t.where(selection), t.args(selectionArgs), null, null, sortOrder,
				uri.getQueryParameter("limit"));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target t = new Target(uri);
		ContentValues row = new ContentValues(values);
		if ("playlist_members".equals(t.table)) {
			row.put("playlist_id", t.id);
		} else if ("audio".equals(t.table) && !row.containsKey("title_key") && row.containsKey("title")) {
			// The stub keys titles by lowercasing them, whereas the platform's media provider
			// derives title_key with MediaStore.Audio.keyFor.
			row.put("title_key", row.getAsString("title").toLowerCase());
		}
		long id = mDb.insert(t.table, null, row);
		getContext().getContentResolver().notifyChange(uri, null);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = new Target(uri);
		// Delete and update here notify no observers, unlike insert and unlike the platform
		// provider.
		return mDb.delete(t.table, t.where(selection), t.args(selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = new Target(uri);
		return mDb.update(t.table, values, t.where(selection), t.args(selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// Always null here; the platform provider gives MIME types for these URIs.
		return null;
	}
}
