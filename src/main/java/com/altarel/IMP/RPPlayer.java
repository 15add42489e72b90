/*
 * Wraps MediaPlayer for the playback service. It opens a path or content URI at once or in the
 * background, and reports completion, server death and wake-lock release as messages on the
 * handler from setHandler, which must be set before playback. With crossfading on, a Runnable
 * ticking every 250 ms starts the queue's next song on a second player once 5 s or less remain,
 * advancing the Playlister itself. It then moves the volume from the old player to the new one
 * until the old one completes and is released.
 */
package com.altarel.IMP;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.altarel.IMP.equalizer.HXEqualizer;
import com.altarel.util.Log;

/**
 * The service's player over android.media.MediaPlayer. With crossfading on, the queue's next song
 * starts on a second MediaPlayer shortly before the current one ends while the volumes cross.
 */
public class RPPlayer {
	private static final String TAG = "RP-RPPlayer";
	private static final int CROSSFADE_MS = 5000;
	private static final int CROSSFADE_TICK_MS = 250;

	private final Context mContext;
	/**
	 * The player that is heard and controlled; it is swapped for a new one when a crossfade starts
	 * or the media server dies.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	private MediaPlayer mFadingOut = null;
	private Handler mHandler;
	/**
	 * Made on the constructing thread, so the ticks run on that thread's Looper.
	 */
	private final Handler mFadeHandler = new Handler();
	private boolean mIsInitialized = false;
	private boolean mPaused = false;
	private boolean mCrossfading;
	private int mPlayMode = 0;
	private int mBuffered = 0;
	private HXEqualizer mEqualizer;
	private Playlister mPlaylister;
	private RealMediaStore.MediaFile mMedia;
	private String mPath;

	public RPPlayer(Context context, boolean crossfading) {
		mContext = context;
		mCrossfading = crossfading;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/** Opens and prepares at once; isInitialized() tells whether it worked. */
	public void setDataSource(String path, RealMediaStore.MediaFile media, Playlister playlister) {
		mMedia = media;
		mPlaylister = playlister;
		mIsInitialized = open(mPlayer, path);
		if (mIsInitialized) {
			// Set only on success, so a failed open keeps the old value.
			mBuffered = isStream(path) ? 0 : 100;
		}
	}

	/** Prepares in the background, then calls the listener. */
	public void setDataSourceAsync(String path, Playlister playlister, final MediaPlayer.OnPreparedListener listener) {
		mMedia = null;
		mPlaylister = playlister;
		// Stays false until onPrepared, so start() refuses during preparation; on an exception it
		// stays false and the listener is never called.
		mIsInitialized = false;
		mBuffered = 0;
		try {
			setSource(mPlayer, path);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mIsInitialized = true;
					listener.onPrepared(mp);
				}
			});
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "setDataSourceAsync failed: " + e.getMessage());
		}
	}

	private boolean open(MediaPlayer mp, String path) {
		try {
			setSource(mp, path);
			mp.prepare();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "open failed: " + path + " " + e.getMessage());
			return false;
		}
	}

	private void setSource(MediaPlayer mp, String path) throws Exception {
		mPath = path;
		// Reset first so that a player in any state can take a new source.
		mp.reset();
		mp.setOnCompletionListener(mCompletionListener);
		mp.setOnErrorListener(mErrorListener);
		mp.setOnBufferingUpdateListener(mBufferingListener);
		if (path.startsWith("content://")) {
			mp.setDataSource(mContext, Uri.parse(path));
		} else {
			mp.setDataSource(path);
		}
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	private static boolean isStream(String path) {
		return path.startsWith("http") || path.startsWith("rtsp");
	}

	public boolean isInitialized() {
		return mIsInitialized;
	}

	/** Starts playing; false when it can't. */
	public boolean start() {
		if (!mIsInitialized) {
			return false;
		}
		try {
			mPlayer.start();
		} catch (IllegalStateException e) {
			// Thrown when the player is in a state that cannot start.
			return false;
		}
		mPaused = false;
		mPlayMode = 0;
		if (mCrossfading) {
			// Removed first so that only one tick chain runs after repeated starts.
			mFadeHandler.removeCallbacks(mCrossfadeTick);
			mFadeHandler.postDelayed(mCrossfadeTick, CROSSFADE_TICK_MS);
		}
		return true;
	}

	public void pause() {
		mPlayer.pause();
		mPaused = true;
	}

	public void stop() {
		endCrossfade();
		mPlayer.reset();
		mIsInitialized = false;
		mPaused = false;
		mPlayMode = 0;
	}

	public void release() {
		stop();
		mPlayer.release();
		if (mEqualizer != null) {
			mEqualizer.enable(false);
		}
	}

	public boolean isPlaying() {
		try {
			return mIsInitialized && mPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public boolean isPaused() {
		return mPaused;
	}

	public int getPlayMode() {
		return mPlayMode;
	}

	public void setPlayMode(int mode) {
		mPlayMode = mode;
	}

	public long duration() {
		return mPlayer.getDuration();
	}

	public long position() {
		return mPlayer.getCurrentPosition();
	}

	public long seek(long whereto) {
		// Returns the requested position, not one read back from the player.
		mPlayer.seekTo((int) whereto);
		return whereto;
	}

	/** Percent of a stream buffered; a local file counts as whole. */
	public int getBuffered() {
		return mBuffered;
	}

	public void setVolume(float leftVolume, float rightVolume) {
		mPlayer.setVolume(leftVolume, rightVolume);
	}

	public HXEqualizer getEqualizer() {
		if (mEqualizer == null) {
			mEqualizer = new HXEqualizer(mPlayer.getAudioSessionId());
		}
		return mEqualizer;
	}

	/** What just ended, for the log. */
	public String endTrack() {
		return mMedia != null ? mMedia.getTitle() : mPath;
	}

	public boolean isCrossfading() {
		return mCrossfading;
	}

	/** Turning crossfading on needs what MediaUtils.isCrossfading allows. */
	public void toggleCrossfading() {
		// Turning it off always works; turning it on needs the current state off and
		// MediaUtils.isCrossfading true.
		mCrossfading = !mCrossfading && MediaUtils.isCrossfading(mContext);
	}

	/** The queue's next position, as the service asks for it with crossfading on. */
	public int next(boolean force) {
		// Ends any running fade first, releasing the old player.
		endCrossfade();
		return mPlaylister == null ? -1 : mPlaylister.next(force);
	}

	private void endCrossfade() {
		mFadeHandler.removeCallbacks(mCrossfadeTick);
		if (mFadingOut != null) {
			mFadingOut.release();
			mFadingOut = null;
		}
	}

	private final Runnable mCrossfadeTick = new Runnable() {
		public void run() {
			if (mFadingOut != null) {
				// The old volume is the time left divided by 5000 ms and the new volume is its
				// complement: 2500 ms left gives 0.5 and 0.5, and 1000 ms gives 0.2 and 0.8.
				float out = Math.max(0f, (mFadingOut.getDuration() - mFadingOut.getCurrentPosition()) / (float) CROSSFADE_MS);
				mFadingOut.setVolume(out, out);
				mPlayer.setVolume(1f - out, 1f - out);
			} else if (mCrossfading && isPlaying() && duration() - position() <= CROSSFADE_MS) {
				startNextPlayer();
			}
			// Rescheduled only while fading or playing; after a pause, start() begins the chain
			// again.
			if (mFadingOut != null || isPlaying()) {
				mFadeHandler.postDelayed(this, CROSSFADE_TICK_MS);
			}
		}
	};

	/** Starts the queue's next song on a second player, silent at first. */
	private void startNextPlayer() {
		// next(false) moves the queue position; at the end of the queue with repeat off, or for a
		// one-shot file, no crossfade happens.
		if (mPlaylister == null || mPlaylister.getOneShot() || mPlaylister.next(false) < 0) {
			return;
		}
		// artUpdate true fills the thumbnail path passed to setFileToPlay below.
		RealMediaStore.MediaFile next = DataStore.getInstance(mContext).getAudioById(mPlaylister.getCurrentId(), true);
		MediaPlayer player = new MediaPlayer();
		if (next == null || !open(player, next.getUri())) {
			player.release();
			return;
		}
		// Starts silent; the ticks raise it as the old player falls.
		player.setVolume(0f, 0f);
		player.start();
		mFadingOut = mPlayer;
		mPlayer = player;
		mMedia = next;
		mPlaylister.setFileToPlay(next.getUri(), next.getThumbnailFile(), false);
	}

	private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// When the faded-out player ends, the new one is left at full volume; TRACK_ENDED is
			// still sent for it.
			if (mp == mFadingOut) {
				mFadingOut.release();
				mFadingOut = null;
				mPlayer.setVolume(1f, 1f);
			}
			mHandler.sendEmptyMessage(MediaPlaybackService.TRACK_ENDED);
			mHandler.sendEmptyMessage(MediaPlaybackService.RELEASE_WAKELOCK);
		}
	};

	private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
				mIsInitialized = false;
				mPlayer.release();
				mPlayer = new MediaPlayer();
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MediaPlaybackService.SERVER_DIED), 2000);
				// Returning true marks the error as handled, so MediaPlayer does not call the
				// completion listener; other errors return false and end in TRACK_ENDED.
				return true;
			}
			return false;
		}
	};

	private final MediaPlayer.OnBufferingUpdateListener mBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mBuffered = percent;
		}
	};
}
