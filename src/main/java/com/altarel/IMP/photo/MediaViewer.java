/*
 * Gives list screens the service binding. onCreate registers for the service-connected broadcast
 * and then binds, and each such broadcast calls the subclass's doOnServiceConnectedWork. onDestroy
 * reverses both steps and then calls doOnServiceDisconnectedWork directly, so subclasses get that
 * call at teardown.
 */
package com.altarel.IMP.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.altarel.IMP.MediaPlaybackService;
import com.altarel.IMP.MediaUtils;
import com.altarel.IMP.activity.core.IMPTabActivity;

/**
 * A screen listing media, bound to the playback service while it lives.
 */
public abstract class MediaViewer extends IMPTabActivity {
	/**
	 * Set by subclasses; this class never reads it.
	 */
	protected ListView mMediaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before binding, so a connected broadcast sent during the bind already finds
		// the receiver.
		registerReceiver(mServiceListener, new IntentFilter(MediaPlaybackService.MEDIA_PLAYBACK_SERVICE_CONNECTED));
		MediaUtils.bindToMusicService(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mServiceListener);
		MediaUtils.unbindFromMusicService(this);
		// Called directly after the unbind, not from any broadcast.
		doOnServiceDisconnectedWork();
		super.onDestroy();
	}

	public abstract void doOnServiceConnectedWork();

	public abstract void doOnServiceDisconnectedWork();

	private BroadcastReceiver mServiceListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			doOnServiceConnectedWork();
		}
	};
}
