package com.altarel.IMP.scrobbling;

import android.content.Context;
import android.content.Intent;

import com.altarel.IMP.MediaUtils;

/**
 * Hands each play on to a scrobbling app on the device, with the broadcast such apps listen for.
 */
public class Scrobbler {
	public static final String SCROBBLE_ACTION = "net.jjc1138.android.scrobbler.action.MUSIC_STATUS";
	private final Context mContext;

	private Scrobbler(Context context) {
		mContext = context;
	}

	public static Scrobbler getInstance(Context context) {
		return new Scrobbler(context.getApplicationContext());
	}

	/** Scrobbles only while the scrobbling preference is on. */
	public void executeScrobbling(String track, String artist) {
		if (!MediaUtils.isScrobbling(mContext)) {
			return;
		}
		Intent i = new Intent(SCROBBLE_ACTION);
		i.putExtra("playing", true);
		i.putExtra("artist", artist);
		i.putExtra("track", track);
		mContext.sendBroadcast(i);
	}
}
