/*
 * Exercises MediaPlaybackService through the MediaUtils calls: transport controls, queue edits,
 * shuffle and repeat, track ends, failed opens, URL and stream playback, queue persistence across
 * restarts and card eject, audio focus, the equalizer and crossfading. The library songs last
 * 10000 ms, so waits such as idleFor(10500) run just past a song's end. Tests that inspect a
 * player register a ShadowMediaPlayer create listener before restartService, so they capture the
 * player that the new service builds. shadows.get(0) and players.get(0) are the first such player.
 */
package com.altarel.IMP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.altarel.RealPlayer.na.R;
import com.altarel.billing.BillingManager;
import com.altarel.stubs.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaybackTest extends HostedCase {

	@Test
	public void controlsDriveThePlayer() {
		playSongs(0);
		assertTrue(MediaUtils.isPlaying());
		assertEquals(10000, MediaUtils.getDuration());
		MediaUtils.pause();
		assertTrue(MediaUtils.isPaused());
		MediaUtils.play();
		assertTrue(MediaUtils.isPlaying());
		MediaUtils.pause();
		// Seeks are clamped to the track: 99999 lands on the 10000 ms duration, and -5 lands on 0.
		MediaUtils.seek(99999);
		host.idle();
		assertEquals(10000, MediaUtils.getPosition());
		MediaUtils.seek(-5);
		host.idle();
		assertEquals(0, MediaUtils.getPosition());
		MediaUtils.next();
		assertEquals(bravo, MediaUtils.getAudioId());
		// From bravo, the first prev goes to alpha and the second wraps from the queue start to
		// charlie, the last song.
		MediaUtils.prev();
		MediaUtils.prev();
		assertEquals(charlie, MediaUtils.getAudioId());
		MediaUtils.stop();
		assertFalse(MediaUtils.isPlaying());
		// Stopping broadcasts INTENT_KILL_NP_UI exactly once so the now-playing screen can close.
		assertEquals(1, sent(MediaPlaybackService.INTENT_KILL_NP_UI).size());
	}

	@Test
	public void enqueueRemoveAndClearTheQueue() {
		playSongs(0);
		// With alpha current, NEXT inserts charlie right after it, giving alpha, charlie, bravo,
		// charlie. NOW then inserts bravo after alpha and switches to it: alpha, bravo, charlie,
		// bravo, charlie.
		service.enqueue(new int[] { charlie }, MediaPlaybackService.NEXT);
		service.enqueue(new int[] { bravo }, MediaPlaybackService.NOW);
		assertArrayEquals(new int[] { alpha, bravo, charlie, bravo, charlie }, MediaUtils.getCurrentPlaylist());
		assertEquals("Bravo", MediaUtils.getTitle());
		// Removing by id drops every copy, here 2, leaving alpha, bravo, bravo. Removing index 0
		// then shifts the current bravo from position 1 to 0 without interrupting playback.
		assertEquals(2, service.removeTrack(charlie));
		assertEquals(1, service.removeTracks(0, 0));
		assertArrayEquals(new int[] { bravo, bravo }, MediaUtils.getCurrentPlaylist());
		assertEquals(0, MediaUtils.getQueuePosition());
		assertTrue(MediaUtils.isPlaying());
		// The end index may run past the queue; only the 2 existing entries are removed.
		assertEquals(2, service.removeTracks(0, Integer.MAX_VALUE));
		MediaUtils.clearQueue();
		assertEquals(0, MediaUtils.getCurrentPlaylist().length);
		assertFalse(MediaUtils.isPlaying());
	}

	@Test
	public void shuffleAndRepeatAreSetToggledAndShowTheHistory() {
		playSongs(0);
		MediaUtils.setRepeatMode(MediaPlaybackService.REPEAT_ALL);
		// Toggling cycles ALL, then NONE, then CURRENT.
		assertEquals(MediaPlaybackService.REPEAT_NONE, MediaUtils.toggleRepeatMode());
		assertEquals(MediaPlaybackService.REPEAT_CURRENT, MediaUtils.toggleRepeatMode());
		assertEquals(MediaPlaybackService.SHUFFLE_NORMAL, MediaUtils.toggleShuffleMode());
		MediaUtils.next();
		// After one shuffled next, the five-entry window holds the current song at index 2, alpha
		// at index 3 and nothing at index 0.
		RealMediaStore.MediaFile[] five = MediaUtils.get5Medias();
		assertNull(five[0]);
		assertEquals(MediaUtils.getAudioId(), five[2].getId());
		assertEquals(alpha, five[3].getId());
		MediaUtils.setShuffleMode(MediaPlaybackService.SHUFFLE_NONE);
		assertEquals(MediaPlaybackService.SHUFFLE_NONE, MediaUtils.getShuffleMode());
	}

	@Test
	public void trackEndsAdvanceRepeatOrGoIdle() {
		// Starts on charlie, the last song, so a track end with REPEAT_NONE has nowhere to
		// advance.
		playSongs(2);
		MediaUtils.setRepeatMode(MediaPlaybackService.REPEAT_CURRENT);
		// REPEAT_CURRENT replays charlie at its end instead of moving on or stopping.
		host.idleFor(10500);
		assertTrue(MediaUtils.isPlaying());
		assertEquals(charlie, MediaUtils.getAudioId());
		MediaUtils.setRepeatMode(MediaPlaybackService.REPEAT_NONE);
		host.idleFor(10500);
		assertFalse(MediaUtils.isPlaying());
		assertEquals(charlie, MediaUtils.getAudioId());
		assertEquals(1, sent(MediaPlaybackService.PLAYBACK_COMPLETE).size());
		// Charlie has been played through twice by now, and its stored play count reads 2.
		assertEquals(2, DataStore.getInstance().getAudioById(charlie).getPlayCount());

		// A file outside the library also completes at the host's default duration and sends a
		// second PLAYBACK_COMPLETE.
		MediaUtils.playURL(app, "/sdcard/Download/memo.mp3");
		host.idleFor(Host.DEFAULT_DURATION_MS + 500);
		assertFalse(MediaUtils.isPlaying());
		assertEquals(2, sent(MediaPlaybackService.PLAYBACK_COMPLETE).size());
	}

	@Test
	public void failedOpensSkipAtMostTenSongsAndReportOnce() {
		int[] bad = new int[12];
		for (int i = 0; i < bad.length; i++) {
			String path = "/sdcard/Music/bad" + i + ".mp3";
			bad[i] = host.addSong("Bad " + i, "X", "Y", 9, 1000, path);
			// Each path is registered to throw on open, so every song in the queue fails.
			ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("cannot decode"));
		}
		MediaUtils.playAll(app, bad, 0);
		host.idle();
		assertFalse(MediaUtils.isPlaying());
		// The service skips failing songs but gives up after ten failures, at queue position 10.
		// It stays stopped and broadcasts a single error with the playback_failed string id.
		assertEquals(10, MediaUtils.getQueuePosition());
		List<Intent> errors = sent(MediaPlaybackService.MEDIA_PLAYBACK_SERVICE_ERROR);
		assertEquals(1, errors.size());
		assertEquals(R.string.playback_failed, errors.get(0).getIntExtra("error", 0));
	}

	@Test
	public void urlsPlayByIdOneShotOrAsyncAndAreRemembered() {
		// A path that matches a library song is played as that song's id, here bravo.
		MediaUtils.playURL(app, "/sdcard/Music/bravo.mp3");
		assertEquals(bravo, MediaUtils.getAudioId());
		MediaUtils.playURL(app, "/sdcard/Download/memo.mp3");
		// A path with no library match has id -1, and the path serves as both path and title.
		assertEquals(-1, MediaUtils.getAudioId());
		assertEquals("/sdcard/Download/memo.mp3", MediaUtils.getPath());
		assertEquals("/sdcard/Download/memo.mp3", MediaUtils.getCurrentAudioMedia().getTitle());
		assertTrue(MediaUtils.isPlaying());

		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		restartService();
		playSongs(0);
		int plays = DataStore.getInstance().getAudioById(alpha).getPlayCount();
		// The 0 argument opens asynchronously. After idling, ASYNC_OPEN_COMPLETE has been sent
		// once, and play() then starts the stream.
		MediaUtils.playURL(app, "http://radio.example/live", 0);
		host.idle();
		assertEquals(1, sent(MediaPlaybackService.ASYNC_OPEN_COMPLETE).size());
		MediaUtils.play();
		assertNull(MediaUtils.getTitle());
		assertTrue(MediaUtils.isStreaming());
		assertEquals(0, MediaUtils.getBufferedPecentage());
		// The buffering listener is read from the captured player and called directly with 40,
		// which the service reports back as the buffered percentage.
		MediaPlayer.OnBufferingUpdateListener l = ReflectionHelpers.getField(players.get(0), "mOnBufferingUpdateListener");
		l.onBufferingUpdate(players.get(0), 40);
		assertEquals(40, MediaUtils.getBufferedPecentage());
		// Recent URLs are kept newest first in ECPREFS, and the stream played afterwards does not
		// take recent0.
		assertEquals("/sdcard/Download/memo.mp3", app.getSharedPreferences("ECPREFS", 0).getString("recent0", null));
		assertEquals("/sdcard/Music/bravo.mp3", app.getSharedPreferences("ECPREFS", 0).getString("recent1", null));
		host.idleFor(Host.DEFAULT_DURATION_MS + 500);
		// Letting the stream run out leaves alpha's play count unchanged, so the completed stream
		// is not credited to the song it replaced.
		assertEquals(plays, DataStore.getInstance().getAudioById(alpha).getPlayCount());
	}

	@Test
	public void theQueueOutlivesTheServiceAndTheCard() {
		playSongs(1);
		MediaUtils.pause();
		restartService();
		// After a restart, the queue and the paused song bravo are restored.
		assertArrayEquals(songs(), service.getQueue());
		assertEquals(bravo, service.getAudioId());
		assertEquals("Bravo", service.getTrackName());
		MediaUtils.play();
		String card = "file://" + Environment.getExternalStorageDirectory().getPath();
		// Ejecting the card stops playback.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse(card)));
		host.idle();
		assertFalse(MediaUtils.isPlaying());
		Playlister saved = new Playlister(app);
		// The saved queue is keyed by the hash of the storage path, so reloading with that key
		// brings back the queue at position 1.
		saved.reloadQueue(Environment.getExternalStorageDirectory().getPath().hashCode());
		assertArrayEquals(songs(), saved.getQueue());
		assertEquals(1, saved.getQueuePosition());
		int changes = sent(MediaPlaybackService.QUEUE_CHANGED).size();
		// When the media scan finishes on the same card, the queue is reloaded and QUEUE_CHANGED
		// is broadcast once more.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse(card)));
		host.idle();
		assertEquals(changes + 1, sent(MediaPlaybackService.QUEUE_CHANGED).size());
		assertArrayEquals(songs(), service.getQueue());
	}

	@Test
	public void focusLossPausesAndRegainFadesBackIn() {
		List<ShadowMediaPlayer> shadows = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadows.add(shadow));
		restartService();
		playSongs(0);
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
		// A transient loss pauses playback. Regaining focus resumes it at volume 0 and fades up:
		// partway after 100 ms and at full after a further 1000 ms.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(MediaUtils.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(MediaUtils.isPlaying());
		ShadowMediaPlayer player = shadows.get(0);
		assertEquals(0f, player.getLeftVolume(), 0.001);
		host.idleFor(100);
		assertTrue(player.getLeftVolume() > 0f && player.getLeftVolume() < 1f);
		host.idleFor(1000);
		assertEquals(1f, player.getLeftVolume(), 0.001);
		// Ducking keeps the music playing at below half volume, and regaining focus fades it back
		// to full.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertTrue(MediaUtils.isPlaying() && player.getLeftVolume() < 0.5f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		host.idleFor(1000);
		assertEquals(1f, player.getLeftVolume(), 0.001);
		// After a permanent loss, regaining focus does not resume playback.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(MediaUtils.isPlaying());
	}

	@Test
	public void theEqualizerFollowsThePreferencesAtEachPlay() {
		List<ShadowMediaPlayer> shadows = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadows.add(shadow));
		restartService();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(MediaUtils.EQUALIZER_ENABLE, true).commit();
		playSongs(0);
		assertEquals(1f, shadows.get(0).getLeftVolume(), 0.001);
		assertEquals(1f, shadows.get(0).getRightVolume(), 0.001);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong(MediaUtils.EQUALIZER_BALANCE, 150).putLong(MediaUtils.EQUALIZER_PREAMP, 12)
				.putLong(MediaUtils.EQUALIZER_TOTALBANDS, 2).putString(MediaUtils.EQUALIZER_BANDVALUES, "15,10,").commit();
		// Changed equalizer preferences are applied when playback starts, so pause and play
		// re-apply them to the same player. The right channel then drops while the left stays at
		// full.
		MediaUtils.pause();
		MediaUtils.play();
		assertEquals(0.5f, shadows.get(0).getRightVolume(), 0.001);
		assertEquals(1f, shadows.get(0).getLeftVolume(), 0.001);
		// The platform Equalizer is read from the mEqualizer field of the object MediaUtils
		// returns, to check its enabled state and band levels.
		Equalizer eq = ReflectionHelpers.getField(MediaUtils.getEqualizer(), "mEqualizer");
		assertTrue(eq.getEnabled());
		assertEquals(500, eq.getBandLevel((short) 0));
		assertEquals(0, eq.getBandLevel((short) 1));
	}

	@Test
	public void crossfadingStartsTheNextSongBeforeTheEnd() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("RealPlayer.general.setting.crossfading_music_key", true).commit();
		// Without premium, crossfading has no effect here: after 6 s, alpha is still current.
		MediaUtils.toggleCrossfading();
		playSongs(0);
		host.idleFor(6000);
		assertEquals(alpha, MediaUtils.getAudioId());

		// IS_PREMIUM is a static flag shared by every test, so the finally block resets it even if
		// an assertion fails.
		BillingManager.IS_PREMIUM = true;
		try {
			MediaUtils.toggleCrossfading();
			playSongs(1);
			host.idleFor(5500);
			// From bravo, charlie is already current at 5.5 s, before bravo's 10 s end. A further
			// 5 s later it is still playing, and only one PLAYBACK_TRACK_ENDED has been sent.
			assertEquals(charlie, MediaUtils.getAudioId());
			assertTrue(MediaUtils.isPlaying());
			host.idleFor(5000);
			assertEquals(charlie, MediaUtils.getAudioId());
			assertTrue(MediaUtils.isPlaying());
			assertEquals(1, sent(MediaPlaybackService.PLAYBACK_TRACK_ENDED).size());
		} finally {
			BillingManager.IS_PREMIUM = false;
		}
	}

	@Test
	public void theAlbumArtPathIsTheArtsPath() {
		ContentValues v = new ContentValues();
		// The row uses album id 2, which this test relies on being bravo's album, so playing song
		// index 1 picks up this art path.
		v.put(MediaStore.Audio.Albums._ID, 2);
		v.put(MediaStore.Audio.Albums.ALBUM_ART, "/sdcard/art/second.jpg");
		app.getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, v);
		playSongs(1);
		assertEquals("/sdcard/art/second.jpg", MediaUtils.getAlbumArtPath());
	}
}
