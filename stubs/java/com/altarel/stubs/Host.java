// Stand-in for the host device's part around the app under Robolectric.
package com.altarel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.altarel.IMP.DataStore;
import com.altarel.IMP.MediaPlaybackService;
import com.altarel.IMP.MediaUtils;
import com.altarel.IMP.receiver.SystemEventReceiver;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the host's part around the app under Robolectric: the media provider, a card, a device
 * that decodes any source, the playback service created and bound, and startService calls
 * delivered to it.
 */
public class Host {
	public static final int DEFAULT_DURATION_MS = 180000;

	public final Application app;
	public MediaPlaybackService service;
	private ServiceController<MediaPlaybackService> mController;
	private final Map<DataSource, ShadowMediaPlayer.MediaInfo> mMedia = new HashMap<DataSource, ShadowMediaPlayer.MediaInfo>();
	private int mStartId = 0;

	public Host(Application app) {
		this.app = app;
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric registers manifest receivers without their <data> filters, so the
		// media-scanner filter (scheme file) is registered here as the device would match it.
		IntentFilter scanner = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		scanner.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		scanner.addDataScheme("file");
		app.registerReceiver(new SystemEventReceiver(), scanner);
		ShadowMediaPlayer.setMediaInfoProvider(source -> mMedia.containsKey(source) ? mMedia.get(source)
				: new ShadowMediaPlayer.MediaInfo(DEFAULT_DURATION_MS, 0));
	}

	/** Adds a song to the media store and lets the player decode it; gives its id. */
	public int addSong(String title, String artist, String album, long albumId, int durationMs, String path) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.ALBUM, album);
		v.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
		v.put(MediaStore.Audio.Media.DURATION, durationMs);
		v.put(MediaStore.Audio.Media.DATA, path);
		v.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		mMedia.put(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return Integer.parseInt(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v).getLastPathSegment());
	}

	/** Creates the playback service and makes bindService connect to it. */
	public MediaPlaybackService startService() {
		mController = Robolectric.buildService(MediaPlaybackService.class).create();
		service = mController.get();
		IBinder binder = service.onBind(new Intent(app, MediaPlaybackService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), binder);
		return service;
	}

	/** Runs what is due on the main thread and delivers the service starts asked for. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (service != null && MediaPlaybackService.class.getName().equals(started.getComponent().getClassName())) {
				service.onStartCommand(started, 0, ++mStartId);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the time pass on the main thread. */
	public void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		idle();
	}

	/** Ends the service and drops what the app keeps across screens in this process. */
	public void shutDown() {
		if (mController != null) {
			mController.destroy();
		}
		DataStore.cleanUp();
		MediaUtils.clearMediaFile();
		MediaPlaybackService.isHasWidget = false;
		MediaPlaybackService.isHasLargeWidget = false;
	}
}
