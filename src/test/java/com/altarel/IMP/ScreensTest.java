/*
 * Launches the app's activities on the shared host and checks what they show and start: the
 * now-playing and unlock screens, search results, and in the track browser the search bar, inline
 * player, play-all menu and shuffle button, plus stopping a stream when the network goes.
 * getNextStartedActivity removes the intent it returns, so each check sees only the activities
 * started since the previous check, and null means none was started.
 */
package com.altarel.IMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altarel.IMP.activity.music.NowPlaying;
import com.altarel.IMP.activity.music.TrackBrowser;
import com.altarel.IMP.activity.music.UnlockScreenActivity;
import com.altarel.IMP.activity.search.SearchActivity;
import com.altarel.RealPlayer.na.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends HostedCase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Fails with NullPointerException rather than an assertion error if nothing was started.
	 */
	private static void assertOpened(Activity from, Class<?> cls) {
		assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Adds the package-named extra set to true. The binding test shows that a screen launched with
	 * it does not bind the service a second time.
	 */
	private Intent inApp(Class<?> cls) {
		return new Intent(app, cls).putExtra("com.altarel.RealPlayer.na", true);
	}

	@Test
	public void nowPlayingFollowsTheSongAndClosesOnStop() {
		playSongs(0);
		NowPlaying np = launch(NowPlaying.class, inApp(NowPlaying.class));
		assertEquals("Alpha|Ann|First|0:10", text(np, R.id.np_title) + "|" + text(np, R.id.np_artist) + "|"
				+ text(np, R.id.np_album) + "|" + text(np, R.id.np_total));
		// After 2 s the elapsed field reads 0:02.
		host.idleFor(2000);
		assertEquals("0:02", text(np, R.id.np_elapsed));
		np.findViewById(R.id.np_next).performClick();
		host.idle();
		assertEquals("Bravo", text(np, R.id.np_title));
		// Toggling pauses playback, so the button then offers play.
		np.findViewById(R.id.np_toggle).performClick();
		host.idle();
		assertEquals(app.getString(R.string.play), text(np, R.id.np_toggle));
		MediaUtils.play();
		MediaUtils.stop();
		host.idle();
		// Stopping playback finishes the open now-playing screen.
		assertTrue(np.isFinishing());
	}

	@Test
	public void screensOpenedFromOutsideBindThemselves() {
		int bound = shadowOf(app).getBoundServiceConnections().size();
		playSongs(0);
		// A plain intent, as from the lock screen, makes the activity bind the service itself,
		// adding one connection, and show over the lock screen.
		UnlockScreenActivity unlock = launch(UnlockScreenActivity.class, new Intent(app, UnlockScreenActivity.class));
		assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
		assertTrue((unlock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		assertEquals("Alpha", text(unlock, R.id.np_title));
		// Launched with the in-app extra, NowPlaying adds no further binding.
		NowPlaying inside = launch(NowPlaying.class, inApp(NowPlaying.class));
		assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void searchListsMatchesAndPlaysFromTheTouchedOne() {
		SearchActivity search = launch(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra(SearchManager.QUERY, "ann"));
		ListView list = (ListView) search.findViewById(R.id.search_list);
		// "ann" matches two songs. Touching row 1 plays charlie, makes those two matches the
		// queue, and opens NowPlaying.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, search.findViewById(R.id.search_empty).getVisibility());
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		host.idle();
		assertEquals(charlie, MediaUtils.getAudioId());
		assertEquals(2, MediaUtils.getCurrentPlaylist().length);
		assertOpened(search, NowPlaying.class);

		search = launch(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra(SearchManager.QUERY, "zz"));
		// With no matches, the list is empty and the empty view is shown.
		assertEquals(0, ((ListView) search.findViewById(R.id.search_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_empty).getVisibility());
	}

	/**
	 * Only a key-down is sent, so the field must act on the press itself.
	 */
	private static void enter(EditText field) {
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void theSearchBarOpensSearchesClearsAndCloses() {
		TrackBrowser browser = launch(TrackBrowser.class, new Intent(app, TrackBrowser.class));
		View bar = browser.findViewById(R.id.screen_search_layout_tb2);
		EditText field = (EditText) browser.findViewById(R.id.title_13_inputfield_1x1);
		browser.findViewById(R.id.btn_search).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// A query of only spaces is not submitted.
		field.setText("   ");
		enter(field);
		assertNull(shadowOf(browser).getNextStartedActivity());
		field.setText("bra");
		// This button submits the query and also hides the bar.
		browser.findViewById(R.id.title_13_imgbtn_1x2).performClick();
		Intent search = shadowOf(browser).getNextStartedActivity();
		assertEquals("bra", search.getStringExtra(SearchManager.QUERY));
		assertEquals(View.GONE, bar.getVisibility());

		// The search key reopens the bar, and enter submits it just as the button does.
		browser.onKeyDown(KeyEvent.KEYCODE_SEARCH, null);
		field.setText("ann");
		enter(field);
		assertOpened(browser, SearchActivity.class);
		browser.onKeyDown(KeyEvent.KEYCODE_SEARCH, null);
		field.setText("x");
		// This button clears the field without closing the bar.
		browser.findViewById(R.id.title_13_btn_1x1).performClick();
		assertEquals("", field.getText().toString());
		// The first back closes the open bar and keeps the browser. Only the second back finishes
		// it.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.GONE, bar.getVisibility());
		assertFalse(browser.isFinishing());
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(browser.isFinishing());
	}

	@Test
	public void theInlinePlayerShowsWhileMusicPlays() {
		TrackBrowser browser = launch(TrackBrowser.class, new Intent(app, TrackBrowser.class));
		View inline = browser.findViewById(R.id.inline_players);
		assertEquals(View.GONE, inline.getVisibility());
		playSongs(0);
		assertEquals(View.VISIBLE, inline.getVisibility());
		// The elapsed part is a separate view, so the duration field reads " / 0:10".
		assertEquals("Alpha|Ann| / 0:10", text(browser, R.id.line1) + "|" + text(browser, R.id.line2) + "|" + text(browser, R.id.duration));
		host.idleFor(2000);
		assertEquals("0:01", text(browser, R.id.elapse));
		browser.findViewById(R.id.NowPlayingButton).performClick();
		assertOpened(browser, NowPlaying.class);

		((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// With the ring volume raised, an answered call pauses playback, but the inline player
		// stays visible while paused. Only stop hides it.
		shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		host.idle();
		assertFalse(MediaUtils.isPlaying());
		assertEquals(View.VISIBLE, inline.getVisibility());
		MediaUtils.play();
		MediaUtils.stop();
		host.idle();
		assertEquals(View.GONE, inline.getVisibility());
	}

	@Test
	public void playAllPlaysTheLibraryOrToastsWhenEmpty() {
		TrackBrowser browser = launch(TrackBrowser.class, new Intent(app, TrackBrowser.class));
		// Play all queues the whole library of three songs from alpha and opens NowPlaying.
		browser.onOptionsItemSelected(new RoboMenuItem(R.id.playAll));
		host.idle();
		assertEquals(alpha, MediaUtils.getAudioId());
		assertEquals(3, MediaUtils.getCurrentPlaylist().length);
		assertOpened(browser, NowPlaying.class);

		MediaUtils.stop();
		for (int id : songs()) {
			DataStore.getInstance().deleteAudioByID(id);
		}
		// Once every song is deleted, play all shows the empty-playlist toast and opens nothing.
		browser.onOptionsItemSelected(new RoboMenuItem(R.id.playAll));
		assertEquals(app.getString(R.string.emptyplaylist), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(browser).getNextStartedActivity());
	}

	@Test
	public void theShuffleButtonCarriesTheChoiceIntoTheService() {
		TrackBrowser browser = launch(TrackBrowser.class, new Intent(app, TrackBrowser.class));
		View shuffle = browser.findViewById(R.id.shuffleButtonView);
		assertEquals(View.VISIBLE, shuffle.getVisibility());
		assertEquals(R.drawable.shuffle_off, shadowOf(shuffle.getBackground()).getCreatedFromResId());
		// Each click flips the button's drawable between shuffle_off and shuffle_on.
		shuffle.performClick();
		assertEquals(R.drawable.shuffle_on, shadowOf(shuffle.getBackground()).getCreatedFromResId());
		ListView list = (ListView) browser.findViewById(R.id.MediaItemListView);
		// Starting playback from the list carries the button's shuffle choice into the service. A
		// new browser then shows it still on, so the choice persists between screens.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		host.idle();
		assertEquals(MediaPlaybackService.SHUFFLE_NORMAL, MediaUtils.getShuffleMode());
		TrackBrowser again = launch(TrackBrowser.class, new Intent(app, TrackBrowser.class));
		assertEquals(R.drawable.shuffle_on, shadowOf(again.findViewById(R.id.shuffleButtonView).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aStreamStopsWhenTheNetworkGoes() {
		MediaUtils.playURL(app, "http://radio.example/jazz", 0);
		host.idle();
		MediaUtils.play();
		launch(TrackBrowser.class, new Intent(app, TrackBrowser.class));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is reported as disconnected Wi-Fi. The connectivity broadcast then stops the
		// playing stream.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.idle();
		assertFalse(MediaUtils.isPlaying());
	}
}
