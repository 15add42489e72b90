/*
 * Shows the song the playback service is on and keeps it current. onCreate finds the views, wires
 * the three buttons to onClick and registers mStatusListener for four service broadcasts; the kill
 * broadcast finishes the screen and every other one calls refresh. refresh reads the current song,
 * art, duration and play state through MediaUtils. Between onResume and onPause the mTick runnable
 * rewrites only the elapsed time, once a second. onDestroy undoes the service binding only when
 * mBound says this screen made it.
 */
package com.altarel.IMP.activity.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.IMP.MediaPlaybackService;
import com.altarel.IMP.MediaUtils;
import com.altarel.IMP.RealMediaStore;
import com.altarel.IMP.activity.core.IMPActivity;
import com.altarel.RealPlayer.na.R;

/**
 * The current song with its art, times and the prev, play/pause and next controls.
 */
public class NowPlaying extends IMPActivity implements View.OnClickListener {
	private TextView mTitle;
	private TextView mArtist;
	private TextView mAlbum;
	private ImageView mArt;
	private TextView mElapsed;
	private TextView mTotal;
	private Button mToggle;
	/**
	 * True only when onCreate bound the service itself, so onDestroy unbinds exactly what this
	 * screen bound.
	 */
	private boolean mBound = false;
	/**
	 * Created on the thread that builds the screen, the main thread, so mTick runs there and may
	 * touch views.
	 */
	private final Handler mTicker = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.now_playing);
		mTitle = (TextView) findViewById(R.id.np_title);
		mArtist = (TextView) findViewById(R.id.np_artist);
		mAlbum = (TextView) findViewById(R.id.np_album);
		mArt = (ImageView) findViewById(R.id.np_art);
		mElapsed = (TextView) findViewById(R.id.np_elapsed);
		mTotal = (TextView) findViewById(R.id.np_total);
		mToggle = (Button) findViewById(R.id.np_toggle);
		mToggle.setOnClickListener(this);
		findViewById(R.id.np_prev).setOnClickListener(this);
		findViewById(R.id.np_next).setOnClickListener(this);

		// One receiver serves all four actions; onReceive singles out only the kill action, and
		// every other action leads to refresh.
		IntentFilter f = new IntentFilter();
		f.addAction(MediaPlaybackService.META_CHANGED);
		f.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
		f.addAction(MediaPlaybackService.INTENT_KILL_NP_UI);
		f.addAction(MediaPlaybackService.MEDIA_PLAYBACK_SERVICE_CONNECTED);
		registerReceiver(mStatusListener, f);
		// opened from outside the app's screens, nothing has bound the service for it yet
		if (!getIntent().getBooleanExtra("com.altarel.RealPlayer.na", false)) {
			// The bind result is kept so that a failed bind is not unbound in onDestroy.
			mBound = MediaUtils.bindToMusicService(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fills every field at once, so the screen is current before the first tick.
		refresh();
		mTicker.post(mTick);
	}

	@Override
	protected void onPause() {
		// mTick reposts itself, so without this removal it would keep running while the screen is
		// hidden.
		mTicker.removeCallbacks(mTick);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; the receiver stays live while paused too.
		unregisterReceiver(mStatusListener);
		if (mBound) {
			MediaUtils.unbindFromMusicService(this);
		}
		super.onDestroy();
	}

	public void onClick(View v) {
		// The toggle has no id test of its own: any view that is neither prev nor next falls to
		// the play/pause branch, which asks the service whether it is playing.
		if (v.getId() == R.id.np_prev) {
			MediaUtils.prev();
		} else if (v.getId() == R.id.np_next) {
			MediaUtils.next();
		} else if (MediaUtils.isPlaying()) {
			MediaUtils.pause();
		} else {
			MediaUtils.play();
		}
	}

	private void refresh() {
		RealMediaStore.MediaFile media = MediaUtils.getCurrentAudioMedia();
		MediaUtils.FastBitmapDrawable art = null;
		// With no current song the three texts keep what they last showed, and art stays null, so
		// the placeholder image is set.
		if (media != null) {
			mTitle.setText(known(media.getTitle(), R.string.unknown));
			mArtist.setText(known(media.getArtist(), R.string.unknown_artist_name));
			mAlbum.setText(known(media.getAlbum(), R.string.unknown_album_name));
			art = MediaUtils.getCachedArtwork(this, media.getAlbumId(), null);
		}
		if (art != null) {
			mArt.setImageBitmap(art.getBitmap());
		} else {
			mArt.setImageResource(R.drawable.missing_music);
		}
		// Duration and toggle label are updated even when no song is loaded.
		mTotal.setText(MediaUtils.formatTime(MediaUtils.getDuration()));
		mToggle.setText(MediaUtils.isPlaying() ? R.string.pause : R.string.play);
		updateElapsed();
	}

	private String known(String name, int unknownId) {
		// Both null and MediaStore's unknown marker map to the given string resource; for example,
		// a null artist shows R.string.unknown_artist_name.
		return name == null || name.equals(MediaStore.UNKNOWN_STRING) ? getString(unknownId) : name;
	}

	private void updateElapsed() {
		mElapsed.setText(MediaUtils.formatTime(MediaUtils.getPosition()));
	}

	private final Runnable mTick = new Runnable() {
		public void run() {
			updateElapsed();
			// Reposts itself one second later; the chain ends only when onPause removes it.
			mTicker.postDelayed(this, 1000);
		}
	};

	private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MediaPlaybackService.INTENT_KILL_NP_UI.equals(intent.getAction())) {
				finish();
			} else {
				refresh();
			}
		}
	};
}
