/*
 * Drives the app's screens from launch: the track list and a touch that starts playback, the
 * no-card screen and the list's reaction to the card leaving and returning, and the order in which
 * IMPActivity turns system broadcasts into callbacks. Each step ends with host.idle(), which runs
 * the main looper and hands requested service starts to the playback service, so their effects are
 * visible to the asserts.
 */
package com.altarel.IMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altarel.IMP.activity.NoSDCard;
import com.altarel.IMP.activity.NoSDCardView;
import com.altarel.IMP.activity.core.IMPActivity;
import com.altarel.IMP.activity.music.NowPlaying;
import com.altarel.IMP.activity.music.TrackBrowser;
import com.altarel.RealPlayer.na.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends HostedCase {

	/**
	 * Builds a fresh row (null convertView) for the position and joins its two standard text views
	 * as "title/artist", e.g. "Alpha/Ann".
	 */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(android.R.id.text1)).getText() + "/"
				+ ((TextView) row.findViewById(android.R.id.text2)).getText();
	}

	@Test
	public void launcherListsTheSongsAndPlaysFromTheTouchedOne() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(TrackBrowser.class.getName(), launch.getComponent().getClassName());
		TrackBrowser browser = launch(TrackBrowser.class, launch);
		ListView list = (ListView) browser.findViewById(R.id.MediaItemListView);
		// Three rows from the fixture's songs, Alpha first and Charlie last.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Alpha/Ann", row(list, 0));
		assertEquals("Charlie/Ann", row(list, 2));

		// Touching position 1 (Bravo) must start that song and open NowPlaying; the idle lets the
		// play request reach the service.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		host.idle();
		assertTrue(MediaUtils.isPlaying());
		assertEquals(bravo, MediaUtils.getAudioId());
		assertEquals(NowPlaying.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noCardOpensNoSDCardAndACardLeavingShowsTheReason() {
		// Storage is removed before launch, so TrackBrowser starts NoSDCard instead of filling its
		// list.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		TrackBrowser browser = launch(TrackBrowser.class, new Intent(app, TrackBrowser.class));
		Intent next = shadowOf(browser).getNextStartedActivity();
		assertEquals(NoSDCard.class.getName(), next.getComponent().getClassName());
		NoSDCard noCard = Robolectric.buildActivity(NoSDCard.class, next).setup().get();
		assertEquals(app.getString(R.string.no_sd_card), ((TextView) noCard.findViewById(R.id.sd_message)).getText().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The file URI matters: the scanner receiver is registered for the file scheme only, so a
		// broadcast without it would not arrive.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
		host.idle();
		ListView list = (ListView) browser.findViewById(R.id.MediaItemListView);
		assertEquals(3, list.getAdapter().getCount());

		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		host.idle();
		assertEquals(View.GONE, list.getVisibility());
		// The reason view is looked up as the sibling just before the list in the same parent,
		// where the unmount placed it while hiding the list.
		NoSDCardView reason = (NoSDCardView) ((android.view.ViewGroup) list.getParent()).getChildAt(
				((android.view.ViewGroup) list.getParent()).indexOfChild(list) - 1);
		View message = reason.getAdapter().getView(0, null, reason);
		assertEquals(app.getString(R.string.sdcard_removed),
				((TextView) message.findViewById(R.id.sd_message)).getText().toString());

		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
		host.idle();
		assertEquals(View.VISIBLE, list.getVisibility());
		// After the next scan finishes, the list is shown again and the reason view is gone from
		// its parent.
		assertEquals(-1, ((android.view.ViewGroup) list.getParent()).indexOfChild(reason));
	}

	/** Records the callbacks IMPActivity makes. */
	public static class Probe extends IMPActivity {
		/**
		 * Callback names in the order they arrived, compared as a whole at the end of the test.
		 */
		final List<String> calls = new ArrayList<String>();

		@Override
		protected void onNetworkConnected() {
			calls.add("connected");
		}

		@Override
		protected void onNetworkDisconnected() {
			calls.add("disconnected");
		}

		@Override
		protected void onSDCardMounted() {
			calls.add("mounted");
		}

		@Override
		protected void onSDCardUnmounted() {
			calls.add("unmounted");
		}

		@Override
		protected void onMediaScanning() {
			calls.add("scanning");
		}

		@Override
		protected void onMediaScanned() {
			calls.add("scanned");
		}
	}

	@Test
	public void systemBroadcastsReachTheScreensThroughTheReceiver() {
		Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is reported as disconnected Wi-Fi before the first connectivity
		// broadcast.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.idle();
		// a second change broadcast with no change calls nothing
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.idle();

		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.parse("file:///sdcard")));
		host.idle();
		assertTrue(RealMediaStore.getMediaStore().isMediaScanning());
		// Eject and unmount are both sent, yet the expected list holds a single unmounted.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		host.idle();
		// The finished scan is expected to produce mounted followed by scanned, and it clears the
		// store's scanning flag.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
		host.idle();
		assertFalse(RealMediaStore.getMediaStore().isMediaScanning());

		// No connected appears: two connectivity broadcasts, both with the network down, give one
		// disconnected.
		assertEquals("[disconnected, scanning, unmounted, mounted, scanned]", probe.calls.toString());
	}
}
