package com.altarel.IMP;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.altarel.stubs.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Three songs in the stub media store and the playback service running and bound. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedCase {
	protected Application app;
	protected Host host;
	protected MediaPlaybackService service;
	protected int alpha, bravo, charlie;

	@Before
	public void setUpHost() {
		app = RuntimeEnvironment.getApplication();
		host = new Host(app);
		alpha = host.addSong("Alpha", "Ann", "First", 1, 10000, "/sdcard/Music/alpha.mp3");
		bravo = host.addSong("Bravo", "Bob", "Second", 2, 10000, "/sdcard/Music/bravo.mp3");
		charlie = host.addSong("Charlie", "Ann", "First", 1, 10000, "/sdcard/Music/charlie.mp3");
		service = host.startService();
		MediaUtils.bindToMusicService(app);
		host.idle();
	}

	@After
	public void tearDownHost() {
		host.shutDown();
	}

	protected int[] songs() {
		return new int[] { alpha, bravo, charlie };
	}

	/** Plays the three songs from the given position. */
	protected void playSongs(int position) {
		MediaUtils.playAll(app, songs(), position);
		host.idle();
	}

	/** Unbinds and ends the service, then starts and binds a new one, as after a restart. */
	protected void restartService() {
		service.onUnbind(new Intent());
		service.onDestroy();
		service = host.startService();
		MediaUtils.bindToMusicService(app);
		host.idle();
	}

	/** The app broadcasts with this action sent since the last call. */
	protected List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		host.idle();
		return activity;
	}
}
