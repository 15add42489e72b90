/*
 * Lists every song in the media store by title key and plays the list from the touched row.
 * onCreate sets the playlist code, wires the shuffle button to flip the inherited mShuffle flag
 * and attaches an adapter with no cursor. loadSongs then swaps in the query result, or NoSDCard
 * opens when storage is not mounted. The unmount and mount callbacks swap a NoSDCardView in for
 * the list and back, reloading on mount. A tap turns the cursor into an id array, saves shuffle
 * and repeat, and passes the ids and row position to MediaUtils.playAll.
 */
package com.altarel.IMP.activity.music;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.altarel.IMP.DataStore;
import com.altarel.IMP.MediaUtils;
import com.altarel.IMP.activity.NoSDCard;
import com.altarel.IMP.activity.NoSDCardView;
import com.altarel.RealPlayer.na.R;
import com.altarel.util.IMPUtil;

/**
 * The launcher: every song of the media store, in the order playAllSongs uses.
 */
public class TrackBrowser extends MusicMediaViewer {
	private static final String ALL_SONGS_PLAYLIST_CODE = "allsongs";
	private SimpleCursorAdapter mAdapter;
	private NoSDCardView mNoSDCardView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentPlaylistCode = ALL_SONGS_PLAYLIST_CODE;
		shuffleButton.setVisibility(View.VISIBLE);
		initShuffleRepeatUI(true);
		shuffleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only flips the flag and the button image; the choice reaches playback when
				// playFrom saves it.
				mShuffle = !mShuffle;
				shuffleButton.setBackgroundResource(mShuffle ? R.drawable.shuffle_on : R.drawable.shuffle_off);
			}
		});
		// Starts with no cursor, so the list stays empty until loadSongs runs; the _ID column
		// queried there feeds playFrom.
		mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		mMediaView.setAdapter(mAdapter);
		mMediaView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playFrom(position);
			}
		});
		if (IMPUtil.sdcardExists()) {
			loadSongs();
		} else {
			startActivity(new Intent(this, NoSDCard.class));
		}
	}

	@Override
	public void onDestroy() {
		// changeCursor closes the old cursor, so the query result is released before teardown.
		mAdapter.changeCursor(null);
		super.onDestroy();
	}

	private void loadSongs() {
		Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { BaseColumns._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
				null, null, MediaStore.Audio.Media.TITLE_KEY);
		mAdapter.changeCursor(c);
	}

	/** Plays the list from the touched song, with the shuffle choice, and opens NowPlaying. */
	private void playFrom(int position) {
		// The ids come in cursor order, so position indexes the same song that was touched.
		int[] ids = DataStore.getInstance(this).getIdsFromCursor(BaseColumns._ID, mAdapter.getCursor());
		saveShuffleRepeatInfo();
		// NowPlaying opens only when playAll reports success; the extra skips NowPlaying's own
		// bind.
		if (MediaUtils.playAll(this, ids, position)) {
			Intent intent = new Intent(this, NowPlaying.class);
			intent.putExtra("com.altarel.RealPlayer.na", true);
			startActivity(intent);
		}
	}

	@Override
	protected void onSDCardUnmounted() {
		// Guarded so that repeated unmount events add only one placeholder.
		if (mNoSDCardView == null) {
			ViewGroup parent = (ViewGroup) mMediaView.getParent();
			mNoSDCardView = new NoSDCardView(this, getString(R.string.sdcard_removed));
			// Inserted at the list's own index with its layout params, so the placeholder takes
			// the list's place in the parent.
			parent.addView(mNoSDCardView, parent.indexOfChild(mMediaView), mMediaView.getLayoutParams());
			mMediaView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSDCardMounted() {
		if (mNoSDCardView != null) {
			((ViewGroup) mNoSDCardView.getParent()).removeView(mNoSDCardView);
			mNoSDCardView = null;
			mMediaView.setVisibility(View.VISIBLE);
		}
		// Reloads even when no placeholder was shown.
		loadSongs();
	}
}
