/*
 * Drives the playback service from outside the app's own screens. It covers service-start intents,
 * command broadcasts, media-button key events, the status notification, home-screen widgets,
 * phone-call states and screen-off. Every helper here sends its intent and then idles the host, so
 * the service has handled it before MediaUtils is queried. The songs alpha, bravo and charlie, the
 * service and the host come from HostedCase. Tests that begin with playSongs(0) start from alpha
 * playing in the queue alpha, bravo, charlie.
 */
package com.altarel.IMP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.altarel.IMP.activity.music.NowPlaying;
import com.altarel.IMP.activity.music.RPLargeWidgetProvider;
import com.altarel.IMP.activity.music.RPWidgetProvider;
import com.altarel.IMP.activity.music.UnlockScreenActivity;
import com.altarel.RealPlayer.na.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class OutsideTest extends HostedCase {

	/**
	 * Starts MediaPlaybackService with cmd either as the intent action or under the CMDNAME extra,
	 * so one test can cover both ways a command is carried. Idling afterwards lets the start be
	 * handled before the caller asserts.
	 */
	private void command(String cmd, boolean asAction) {
		Intent i = new Intent(app, MediaPlaybackService.class);
		if (asAction) {
			i.setAction(cmd);
		} else {
			i.putExtra(MediaPlaybackService.CMDNAME, cmd);
		}
		app.startService(i);
		host.idle();
	}

	/**
	 * Idling right after sending means any receiver has run by the time the next assertion reads
	 * state.
	 */
	private void broadcast(Intent i) {
		app.sendBroadcast(i);
		host.idle();
	}

	/**
	 * Fails with ClassCastException if id names a view that is not a TextView, and with
	 * NullPointerException if root has no view with that id.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void commandsArriveByIntentAndByBroadcast() {
		playSongs(0);
		// The CMDNAME extra route: alpha moves on to bravo.
		command(MediaPlaybackService.CMDNEXT, false);
		assertEquals(bravo, MediaUtils.getAudioId());
		command(MediaPlaybackService.CMDPAUSE, true);
		assertFalse(MediaUtils.isPlaying());
		// Toggling from paused resumes playback. This shows that toggle reads the current state
		// rather than always pausing.
		command(MediaPlaybackService.CMDTOGGLEPAUSE, false);
		assertTrue(MediaUtils.isPlaying());
		command(MediaPlaybackService.CMDSHUFFLE, true);
		assertEquals(MediaPlaybackService.SHUFFLE_NORMAL, MediaUtils.getShuffleMode());
		// A second shuffle command turns shuffle off again, so the NEXT_ACTION below moves in
		// queue order from bravo to charlie.
		command(MediaPlaybackService.CMDSHUFFLE, false);
		// One repeat toggle from the starting mode lands on REPEAT_CURRENT. Even so, the explicit
		// next below still moves to another song.
		broadcast(new Intent(MediaPlaybackService.SERVICECMD).putExtra("command", MediaPlaybackService.CMDREPEAT));
		assertEquals(MediaPlaybackService.REPEAT_CURRENT, MediaUtils.getRepeatMode());
		broadcast(new Intent(MediaPlaybackService.NEXT_ACTION));
		assertEquals(charlie, MediaUtils.getAudioId());
		broadcast(new Intent(MediaPlaybackService.PREVIOUS_ACTION));
		assertEquals(bravo, MediaUtils.getAudioId());
		// IMPSERVICECMD is a second command action that takes the same "command" extra. Stop both
		// halts playback and rewinds the position to 0.
		broadcast(new Intent(MediaPlaybackService.IMPSERVICECMD).putExtra("command", MediaPlaybackService.CMDSTOP));
		assertFalse(MediaUtils.isPlaying());
		assertEquals(0, MediaUtils.getPosition());

		MediaUtils.clearQueue();
		// With the queue empty, forceList supplies the songs to play. The queue becomes exactly
		// charlie, alpha in the given order, and playback starts.
		broadcast(new Intent(MediaPlaybackService.TOGGLEPAUSE_ACTION).putExtra("forceList", new int[] { charlie, alpha }));
		assertTrue(MediaUtils.isPlaying());
		assertArrayEquals(new int[] { charlie, alpha }, MediaUtils.getCurrentPlaylist());
		broadcast(new Intent(MediaPlaybackService.PAUSE_ACTION));
		assertFalse(MediaUtils.isPlaying());
	}

	/**
	 * A full press is a down event followed by an up event, each sent as its own broadcast and
	 * idled.
	 */
	private void pressKey(int keyCode) {
		broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
		broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
	}

	@Test
	public void mediaKeysWorkOnlyWhileTheServiceHoldsFocus() {
		// open loads the queue without starting playback.
		service.open(songs(), 0);
		// Before play() the NEXT key has no effect, so alpha stays current. Only after playback
		// starts do the keys act.
		pressKey(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals(alpha, MediaUtils.getAudioId());
		MediaUtils.play();
		pressKey(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals(bravo, MediaUtils.getAudioId());
		pressKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals(alpha, MediaUtils.getAudioId());
		// The headset hook acts as play/pause: it pauses here, and PLAY_PAUSE then resumes.
		pressKey(KeyEvent.KEYCODE_HEADSETHOOK);
		assertFalse(MediaUtils.isPlaying());
		pressKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(MediaUtils.isPlaying());
		pressKey(KeyEvent.KEYCODE_MEDIA_STOP);
		assertFalse(MediaUtils.isPlaying());
	}

	@Test
	public void theStatusNotificationShowsWhatPlaysAndOpensNowPlaying() {
		// A song with no artist or album, so the notification must fall back to the unknown-name
		// strings.
		int nameless = host.addSong("Echo", null, null, 5, 10000, "/sdcard/Music/echo.mp3");
		MediaUtils.playAll(app, new int[] { nameless }, 0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(MediaPlaybackService.PLAYBACKSERVICE_STATUS);
		View v = n.contentView.apply(app, null);
		assertEquals("Echo", text(v, R.id.trackname));
		// Artist and album are joined by "-", each replaced by its unknown string when missing.
		assertEquals(app.getString(R.string.unknown_artist_name) + "-" + app.getString(R.string.unknown_album_name), text(v, R.id.artistalbum));
		// The notification's tap intent carries MUSIC_PLAYER_INTENT, and that action resolves to
		// NowPlaying.
		assertEquals(MediaPlaybackService.MUSIC_PLAYER_INTENT, shadowOf(n.contentIntent).getSavedIntent().getAction());
		assertEquals(NowPlaying.class.getName(),
				app.getPackageManager().resolveActivity(shadowOf(n.contentIntent).getSavedIntent(), 0).activityInfo.name);
		// Pausing cancels the status notification rather than leaving it showing.
		MediaUtils.pause();
		assertNull(shadowOf(nm).getNotification(MediaPlaybackService.PLAYBACKSERVICE_STATUS));

		// A file outside the library has no title, so the raw path is shown and the local_file
		// string stands in for artist and album.
		MediaUtils.playURL(app, "/sdcard/Download/memo.mp3");
		v = shadowOf(nm).getNotification(MediaPlaybackService.PLAYBACKSERVICE_STATUS).contentView.apply(app, null);
		assertEquals("/sdcard/Download/memo.mp3", text(v, R.id.trackname));
		assertEquals(app.getString(R.string.local_file), text(v, R.id.artistalbum));
	}

	@Test
	public void widgetsShowThePlayerAndSendItsCommands() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Creating both widget kinds and idling lets the service record that each is present in
		// its static flags.
		int small = widgets.createWidget(RPWidgetProvider.class, R.layout.rp_widget);
		int large = widgets.createWidget(RPLargeWidgetProvider.class, R.layout.rp_large_widget);
		host.idle();
		assertTrue(MediaPlaybackService.isHasWidget && MediaPlaybackService.isHasLargeWidget);
		assertEquals(app.getString(R.string.widget_idle), text(widgets.getViewFor(small), R.id.widget_title));

		playSongs(0);
		View view = widgets.getViewFor(large);
		assertEquals("Alpha", text(view, R.id.widget_title));
		assertEquals("First", text(view, R.id.widget_album));
		assertEquals(app.getString(R.string.pause), text(view, R.id.widget_toggle));
		// the service throttles its tick by the wall clock, which the paused looper doesn't move
		host.idleFor(1000);
		// A real sleep is needed between the two host advances so wall-clock time actually passes
		// for the throttled tick.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		host.idleFor(1000);
		// Allows either 0:01 or 0:02 of 0:10, because the elapsed second count depends on how much
		// real time the sleep covered.
		assertTrue(text(widgets.getViewFor(small), R.id.widget_time).matches("0:0[12] / 0:10"));

		// Clicking the rendered next button reaches the service and moves from alpha to bravo.
		widgets.getViewFor(small).findViewById(R.id.widget_next).performClick();
		host.idle();
		assertEquals(bravo, MediaUtils.getAudioId());
		// From bravo, next goes to charlie, the last song. Idling 10.5 s runs past its 10 s
		// length, so playback ends and every widget returns to the idle title with artist and time
		// cleared.
		MediaUtils.next();
		host.idleFor(10500);
		assertEquals(app.getString(R.string.widget_idle), text(widgets.getViewFor(small), R.id.widget_title));
		for (int id : new int[] { small, large }) {
			assertEquals("", text(widgets.getViewFor(id), R.id.widget_artist));
			assertEquals("", text(widgets.getViewFor(id), R.id.widget_time));
		}
		// The 0 argument opens the stream asynchronously. play() starts it once open, and the
		// large widget then titles it with the URL.
		MediaUtils.playURL(app, "http://radio.example/live", 0);
		MediaUtils.play();
		host.idle();
		assertEquals("http://radio.example/live", text(widgets.getViewFor(large), R.id.widget_title));
	}

	@Test
	public void callsPauseTheMusicAndIdleResumesItWhenAsked() {
		TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		playSongs(0);
		// At the starting ring volume a ringing call leaves the music playing.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		host.idle();
		assertTrue(MediaUtils.isPlaying());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// With a nonzero ring volume set, ringing now pauses playback, and the return to idle
		// resumes it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		host.idle();
		assertFalse(MediaUtils.isPlaying());
		assertEquals(3, MediaUtils.getPlayMode());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		host.idle();
		assertTrue(MediaUtils.isPlaying());

		// With the resume preference turned off, an answered call still pauses playback, but the
		// return to idle leaves it paused.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("RealPlayer.general.setting.resume_music_key", false).commit();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		host.idle();
		assertFalse(MediaUtils.isPlaying());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		host.idle();
		assertFalse(MediaUtils.isPlaying());
	}

	@Test
	public void screenOffWhilePlayingOpensTheUnlockScreen() {
		// Screen-off with nothing playing starts no activity. Only while music plays does it open
		// UnlockScreenActivity.
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertNull(shadowOf(app).getNextStartedActivity());
		playSongs(0);
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertEquals(UnlockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
