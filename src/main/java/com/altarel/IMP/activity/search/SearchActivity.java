/*
 * Runs a single media-store query on creation, matching the search text anywhere in title, artist
 * or album, and shows the rows in title-key order in its own layout. MediaViewer binds the
 * playback service around this screen; both service callbacks are left empty because the list does
 * not depend on the service. A tap takes every id of the result cursor, plays them from the tapped
 * position and then opens NowPlaying.
 */
package com.altarel.IMP.activity.search;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.altarel.IMP.DataStore;
import com.altarel.IMP.MediaUtils;
import com.altarel.IMP.activity.music.NowPlaying;
import com.altarel.IMP.photo.MediaViewer;
import com.altarel.RealPlayer.na.R;

/**
 * Lists the songs whose title, artist or album holds the query; touching one plays the results
 * from it.
 */
public class SearchActivity extends MediaViewer {
	private SimpleCursorAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		mMediaView = (ListView) findViewById(R.id.search_list);
		// The ListView shows this view in place of the list when the adapter has no rows.
		mMediaView.setEmptyView(findViewById(R.id.search_empty));

		// Wraps the text in % signs so LIKE matches it as a substring; for example, "ann" becomes
		// %ann%. A % or _ typed by the user also acts as a wildcard.
		String like = "%" + getIntent().getStringExtra(SearchManager.QUERY) + "%";
		// Each of the three placeholders is bound to the same argument, so the text is never
		// spliced into the SQL.
		Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { BaseColumns._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
				MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST + " LIKE ? OR "
						+ MediaStore.Audio.Media.ALBUM + " LIKE ?",
				new String[] { like, like, like }, MediaStore.Audio.Media.TITLE_KEY);
		mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		mMediaView.setAdapter(mAdapter);
		mMediaView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ids follow the adapter's cursor order, so position selects the tapped song.
				int[] ids = DataStore.getInstance(SearchActivity.this).getIdsFromCursor(BaseColumns._ID, mAdapter.getCursor());
				if (MediaUtils.playAll(SearchActivity.this, ids, position)) {
					Intent intent = new Intent(SearchActivity.this, NowPlaying.class);
					intent.putExtra("com.altarel.RealPlayer.na", true);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Closes the result cursor before the base class unbinds the service.
		mAdapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void doOnServiceConnectedWork() {
	}

	@Override
	public void doOnServiceDisconnectedWork() {
	}
}
