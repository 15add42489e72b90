package com.altarel.IMP;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * A source that takes over playback events and metadata for one player type.
 */
public interface IMediaSource {
	/** Returns true when the source handled the event itself. */
	boolean onEvent(int event, Bundle extras);
	String getArtist();
	String getAlbum();
	String getTitle();
	String getPlaybackIntent();
	Bitmap getAlbumArtBitmap();
	int getDefaultResId();
	String getAlbumArtPath();
}
