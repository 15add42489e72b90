/*
 * Follows audio focus for the playback service and answers focus changes through it: the listener
 * made by createAudioFocusChangeListener calls the service's pause on loss, sets the volume to 0.2
 * when it may duck, and on regained focus plays again or fades back in. mService is set only
 * there, so that call must come before handleFadeIn or startForeground. The listener and
 * handleFadeIn share the current volume, and handleFadeIn raises it in steps by reposting FADEIN
 * to the given handler.
 */
package com.altarel.IMP;

import android.app.Notification;
import android.content.ComponentName;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Audio focus, fade-in, foreground and media-button calls of the playback service.
 */
public class AudioManagerHelper {
	private static final float DUCK_VOLUME = 0.2f;
	private static final float FADE_STEP = 0.05f;

	private MediaPlaybackService mService;
	/**
	 * Starts as a loss; only a granted request or a focus change alters it.
	 */
	private int mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
	private boolean mPausedByTransientLossOfFocus = false;
	private float mCurrentVolume = 1.0f;

	public AudioManager.OnAudioFocusChangeListener createAudioFocusChangeListener(MediaPlaybackService service) {
		mService = service;
		return new AudioManager.OnAudioFocusChangeListener() {
			public void onAudioFocusChange(int focusChange) {
				// Kept before the overwrite so that a gain can tell whether it ends a duck.
				int previous = mAudioFocusState;
				mAudioFocusState = focusChange;
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS:
					// A permanent loss clears the flag, so a later gain does not resume playback.
					mPausedByTransientLossOfFocus = false;
					mService.pause();
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					if (mService.isPlaying()) {
						mPausedByTransientLossOfFocus = true;
						mService.pause();
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					mCurrentVolume = DUCK_VOLUME;
					mService.setMediaVolume(mCurrentVolume, mCurrentVolume);
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					if (mPausedByTransientLossOfFocus) {
						mPausedByTransientLossOfFocus = false;
						// Resumes from silence; after a duck the fade starts from the ducked 0.2
						// instead.
						mCurrentVolume = 0.0f;
						mService.setMediaVolume(mCurrentVolume, mCurrentVolume);
						mService.play();
						mService.startAndFadeIn();
					} else if (previous == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
						mService.startAndFadeIn();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	public int getAudioFocusState() {
		return mAudioFocusState;
	}

	public void requestAudioFocus(AudioManager am, AudioManager.OnAudioFocusChangeListener listener) {
		if (am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
		}
	}

	public void setPausedByTransientLossOfFocus(boolean paused) {
		mPausedByTransientLossOfFocus = paused;
	}

	public boolean isPausedByTransientLossOfFocus() {
		return mPausedByTransientLossOfFocus;
	}

	/** Raises the volume one step towards the service's target, posting FADEIN until there. */
	public void handleFadeIn(Handler handler, RPPlayer player) {
		float target = mService.getTargetVolume();
		// Each call adds 0.05, capped at the target, and reposts every 10 ms, so going from 0.2 to
		// 1.0 takes about 16 steps.
		mCurrentVolume = Math.min(target, mCurrentVolume + FADE_STEP);
		player.setVolume(mCurrentVolume, mCurrentVolume);
		if (mCurrentVolume < target) {
			handler.sendEmptyMessageDelayed(MediaPlaybackService.FADEIN, 10);
		}
	}

	public void startForeground(int id, Notification notification) {
		mService.startForeground(id, notification);
	}

	public void registerMediaButtonEventReceiver(AudioManager am, ComponentName receiver) {
		am.registerMediaButtonEventReceiver(receiver);
	}
}
