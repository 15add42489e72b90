/*
 * Checks which plays become scrobble broadcasts and how opens add up in the statistics, moving
 * playback with MediaUtils and time with the host's main-looper clock.
 */
package com.altarel.IMP;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.altarel.IMP.scrobbling.Scrobbler;

import org.junit.Test;

import java.util.List;

public class ScrobbleStatsTest extends HostedCase {

	private void scrobblingOn(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("RealPlayer.general.setting.scrobbling_music_key", on).commit();
	}

	@Test
	public void aPlayIsScrobbledOnceAfterEightSeconds() {
		scrobblingOn(true);
		playSongs(1);
		// After 7000 ms nothing is sent; 1500 ms more (8500 in all) crosses the eight-second mark
		// and gives exactly one scrobble.
		host.idleFor(7000);
		assertEquals(0, sent(Scrobbler.SCROBBLE_ACTION).size());
		host.idleFor(1500);
		List<Intent> scrobbles = sent(Scrobbler.SCROBBLE_ACTION);
		assertEquals(1, scrobbles.size());
		assertEquals("Bravo", scrobbles.get(0).getStringExtra("track"));
		assertEquals("Bob", scrobbles.get(0).getStringExtra("artist"));
	}

	@Test
	public void noScrobbleWhenOffSkippedOrStreamed() {
		// Trace: the first song plays 9 s with scrobbling off, the next is skipped after 3 s, the
		// third plays 9 s, so only Charlie is scrobbled.
		playSongs(0);
		host.idleFor(9000);
		scrobblingOn(true);
		MediaUtils.next();
		host.idleFor(3000);
		MediaUtils.next();
		host.idleFor(9000);
		assertEquals(1, sent(Scrobbler.SCROBBLE_ACTION).size());
		assertEquals("Charlie", sent(Scrobbler.SCROBBLE_ACTION).get(0).getStringExtra("track"));

		MediaUtils.playURL(app, "http://radio.example/talk", 0);
		host.idle();
		MediaUtils.play();
		host.idleFor(9000);
		assertEquals(1, sent(Scrobbler.SCROBBLE_ACTION).size());
	}

	@Test
	public void opensAddUpInTheStatistics() {
		playSongs(0);
		MediaUtils.next();
		MediaUtils.playURL(app, "http://radio.example/news", 0);
		host.idle();
		// playSongs, next and playURL make three opens, each adding one to the mp count.
		assertEquals(3, app.getSharedPreferences("DLPStats", 0).getInt("mp", 0));
	}
}
