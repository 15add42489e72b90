/*
 * Reads songs, playlists and album art from the device's media store through a ContentResolver,
 * and keeps play counts in a private SQLite table keyed by audio id. There is one instance per
 * process, built on the application context and dropped by cleanUp. Song lookups join both
 * sources: getAudio fills a MediaFile from the media store row, then adds the play count and, when
 * asked, the album art path.
 */
package com.altarel.IMP;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * The app's song library: songs come from the device's media store, and what it has no place
 * for (play counts) lives in the app's own database.
 */
public class DataStore {
	/** The folder of the app's own downloaded album art. */
	public static final String GRACENOTE_STORAGE_DIR =
			Environment.getExternalStorageDirectory().getPath() + "/RealPlayer/albumart";

	/**
	 * Order matters: getAudio reads these by index 0 to 6.
	 */
	private static final String[] AUDIO_COLS = new String[] {
		MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION,
		MediaStore.Audio.Media.DATA };

	private static DataStore sInstance = null;

	private final ContentResolver mResolver;
	private final SQLiteOpenHelper mHelper;

	private DataStore(Context context) {
		mResolver = context.getContentResolver();
		mHelper = new SQLiteOpenHelper(context, "realplayer.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// With audio_id as the primary key, replace overwrites a song's single row.
				db.execSQL("CREATE TABLE play_counts (audio_id INTEGER PRIMARY KEY, title TEXT, play_count INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DataStore getInstance(Context context) {
		if (sInstance == null) {
			// Holding the application context keeps the singleton from pinning a caller's
			// activity.
			sInstance = new DataStore(context.getApplicationContext());
		}
		return sInstance;
	}

	/** The store made by an earlier getInstance(Context), or null. */
	public static DataStore getInstance() {
		return sInstance;
	}

	/** Closes the app's database; the next getInstance(Context) opens it again. */
	public static synchronized void cleanUp() {
		if (sInstance != null) {
			sInstance.mHelper.close();
			sInstance = null;
		}
	}

	public int[] getIdsFromCursor(String column, Cursor c) {
		// The array is sized from getCount and filled by stepping positions from 0 until
		// moveToPosition fails; the cursor stays open for the caller.
		int[] ids = new int[c.getCount()];
		int index = c.getColumnIndexOrThrow(column);
		for (int i = 0; c.moveToPosition(i); i++) {
			ids[i] = c.getInt(index);
		}
		return ids;
	}

	/** A playlist's audio ids in play order. */
	public int[] getAudioIDsByPlaylistID(int playlistId) {
		Cursor c = mResolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
				new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID }, null, null,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		return readIds(c, MediaStore.Audio.Playlists.Members.AUDIO_ID);
	}

	public int[] getAllAudioIDs() {
		Cursor c = mResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID }, null, null, MediaStore.Audio.Media.TITLE_KEY);
		return readIds(c, MediaStore.Audio.Media._ID);
	}

	private int[] readIds(Cursor c, String column) {
		// A failed query gives an empty array, not null.
		if (c == null) {
			return new int[0];
		}
		try {
			return getIdsFromCursor(column, c);
		} finally {
			// Closed here, so the returned ids outlive the cursor.
			c.close();
		}
	}

	public RealMediaStore.MediaFile getAudioById(int id) {
		return getAudioById(id, false);
	}

	/** The song with its stored play count, or null for an id the store doesn't know. */
	public RealMediaStore.MediaFile getAudioById(int id, boolean artUpdate) {
		return getAudio(MediaStore.Audio.Media._ID + "=?", String.valueOf(id), artUpdate);
	}

	public RealMediaStore.MediaFile getAudioByPath(String path) {
		// A null path gives null without a query.
		return path == null ? null : getAudio(MediaStore.Audio.Media.DATA + "=?", path, false);
	}

	private RealMediaStore.MediaFile getAudio(String selection, String arg, boolean artUpdate) {
		Cursor c = mResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLS, selection,
				new String[] { arg }, null);
		if (c == null) {
			// A failed query is treated like an unknown song.
			return null;
		}
		RealMediaStore.MediaFile media = null;
		try {
			if (c.moveToFirst()) {
				// make gives a MediaFile with only the id set; the rest is copied from the row.
				media = RealMediaStore.getMediaStore().make(c.getInt(0));
				media.mTitle = c.getString(1);
				media.mArtist = c.getString(2);
				media.mAlbum = c.getString(3);
				// An unset album id becomes -1, which then means there is no album art to look up.
				media.mAlbumId = c.isNull(4) ? -1 : c.getLong(4);
				media.mDuration = c.getInt(5);
				media.mUri = c.getString(6);
			}
		} finally {
			c.close();
		}
		if (media != null) {
			// Read after the cursor is closed; a song with no row counts 0.
			media.mPlayCount = getPlayCount(media.getId());
			// Art is looked up only when asked for and when the album is known.
			if (artUpdate && media.mAlbumId != -1) {
				media.mThumbnailFile = getAlbumArtByAlbumId((int) media.mAlbumId);
			}
		}
		return media;
	}

	private int getPlayCount(int id) {
		Cursor c = mHelper.getReadableDatabase().rawQuery(
				"SELECT play_count FROM play_counts WHERE audio_id=?", new String[] { String.valueOf(id) });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** A cursor with the media store's _ID, ALBUM_ID and DATA of the given songs. */
	public Cursor getAudioByIDs(int[] ids) {
		// One placeholder per id: {5, 9} gives "_id IN (?,?)" with the arguments "5" and "9".
		StringBuilder where = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
		String[] args = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			where.append(i == 0 ? "?" : ",?");
			args[i] = String.valueOf(ids[i]);
		}
		where.append(')');
		// May be null when the query fails; otherwise the caller must close it.
		return mResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA },
				where.toString(), args, null);
	}

	/** The album art file's path, or null. */
	public String getAlbumArtByAlbumId(int albumId) {
		Cursor c = mResolver.query(ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId),
				new String[] { MediaStore.Audio.Albums.ALBUM_ART }, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			// Also null when the album has no row or no art recorded.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public void updateAudioPlayCount(int id, String title, int count) {
		ContentValues values = new ContentValues();
		values.put("audio_id", id);
		values.put("title", title);
		values.put("play_count", count);
		// replace inserts or overwrites the row, so the count is stored as given, not added to.
		mHelper.getWritableDatabase().replace("play_counts", null, values);
	}

	/** Deletes the song's row in the media store. */
	public void deleteAudioByID(int id) {
		mResolver.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null, null);
	}

	/** Deletes the app's own rows for these songs. */
	public void deleteTracksFromRP(int[] ids) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		for (int id : ids) {
			// One delete per id; ids with no row change nothing.
			db.delete("play_counts", "audio_id=?", new String[] { String.valueOf(id) });
		}
	}
}
