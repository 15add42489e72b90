/*
 * Exercises MediaUtils and DataStore against the three songs HostedCase stores: queue navigation,
 * lookups, playing the library and playlists, deleting, album-art caching, labels and play counts.
 * Each test drives the code, idles the host so queued service work finishes, then checks the
 * queue, the latest toast or the stored rows. Songs are identified by the ids HostedCase returns,
 * and playlists by the ids parsed from insert URIs.
 */
package com.altarel.IMP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.SubMenu;
import android.widget.PopupMenu;

import com.altarel.IMP.activity.music.TrackBrowser;
import com.altarel.RealPlayer.na.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class LibraryTest extends HostedCase {

	/**
	 * Returns the new playlist's id, parsed from the URI that the insert gives back.
	 */
	private int addPlaylist(String name) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Playlists.NAME, name);
		return (int) ContentUris.parseId(app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v));
	}

	/**
	 * Joins titles with spaces and writes '-' for a null entry, so a whole array can be compared
	 * as one string.
	 */
	private String titles(RealMediaStore.MediaFile[] media) {
		StringBuilder sb = new StringBuilder();
		for (RealMediaStore.MediaFile m : media) {
			sb.append(m == null ? "-" : m.getTitle()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void theQueueGivesItsSongsWithTitles() {
		// Position 1 starts the queue alpha, bravo, charlie at Bravo.
		playSongs(1);
		assertEquals("Bravo", MediaUtils.getCurrentAudioMedia().getTitle());
		assertEquals("Charlie", MediaUtils.getNextAudioMedia(false).getTitle());
		assertEquals("Alpha", MediaUtils.getPreviousAudioMedia(false).getTitle());
		// Five entries from a three-song queue, so some songs appear twice; the string fixes their
		// order around Bravo.
		assertEquals("Alpha Charlie Bravo Alpha Charlie", titles(MediaUtils.get5Medias()));
		assertEquals("Ann", MediaUtils.getMediaByPos(2).getArtist());
		// Index 3 is past the end of the three-song queue, so the result is null.
		assertNull(MediaUtils.getMediaByPos(3));
		MediaUtils.next();
		host.idle();
		// On the last song the flag decides the result: false gives null, while true wraps to
		// Alpha.
		assertNull(MediaUtils.getNextAudioMedia(false));
		assertEquals("Alpha", MediaUtils.getNextAudioMedia(true).getTitle());
	}

	@Test
	public void unknownIdsAndPathsGiveNothing() {
		// 999 is none of the stored ids.
		assertNull(DataStore.getInstance().getAudioById(999));
		assertNull(DataStore.getInstance().getAudioByPath("/sdcard/Music/none.mp3"));
		// A known path returns the song stored under it.
		assertEquals(bravo, DataStore.getInstance().getAudioByPath("/sdcard/Music/bravo.mp3").getId());
	}

	@Test
	public void playAllSongsPlaysTheLibraryByTitle() {
		TrackBrowser browser = launch(TrackBrowser.class, new Intent(app, TrackBrowser.class));
		// The expected order alpha, bravo, charlie is also the title order.
		browser.playAllSongs();
		host.idle();
		assertArrayEquals(new int[] { alpha, bravo, charlie }, MediaUtils.getCurrentPlaylist());
		assertTrue(MediaUtils.isPlaying());
	}

	@Test
	public void playlistsAreListedFilledAndPlayed() {
		int road = addPlaylist("Road");
		addPlaylist("Empty");
		// The two adds append in call order, so the playlist reads charlie, alpha, bravo.
		MediaUtils.addToPlaylist(app, new int[] { charlie }, road);
		MediaUtils.addToPlaylist(app, new int[] { alpha, bravo }, road);
		// The toast counts only the songs of the latest add, two here.
		assertEquals(app.getResources().getQuantityString(R.string.NNNtrackstoplaylist, 2, 2), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new int[] { charlie, alpha, bravo }, DataStore.getInstance().getAudioIDsByPlaylistID(road));

		Menu menu = new PopupMenu(app, null).getMenu();
		SubMenu sub = menu.addSubMenu("Add to");
		MediaUtils.makePlaylistMenu(app, sub);
		// Four items: two come before the playlists, which follow as Empty, then Road, rather than
		// in creation order.
		assertEquals(4, sub.size());
		assertEquals("Empty", sub.getItem(2).getTitle().toString());
		// Each playlist item carries its id in the intent extra "playlist".
		assertEquals(road, sub.getItem(3).getIntent().getIntExtra("playlist", -1));

		TrackBrowser browser = launch(TrackBrowser.class, new Intent(app, TrackBrowser.class));
		browser.playAllPlaylistSongs(road);
		host.idle();
		assertArrayEquals(new int[] { charlie, alpha, bravo }, MediaUtils.getCurrentPlaylist());
		// Playback starts at the playlist's first song, charlie.
		assertEquals(charlie, MediaUtils.getAudioId());

		MediaUtils.addToCurrentPlaylist(app, new int[] { bravo });
		// Adding to the current queue appends even a song that is already in it, so bravo appears
		// twice.
		assertArrayEquals(new int[] { charlie, alpha, bravo, bravo }, MediaUtils.getCurrentPlaylist());
		assertEquals(app.getResources().getQuantityString(R.string.NNNtrackstoplaylist, 1, 1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyPlaylistPlaysNothing() {
		TrackBrowser browser = launch(TrackBrowser.class, new Intent(app, TrackBrowser.class));
		browser.playAllPlaylistSongs(addPlaylist("Empty"));
		host.idle();
		// An empty playlist leaves playback stopped and shows a toast instead.
		assertFalse(MediaUtils.isPlaying());
		assertEquals(app.getString(R.string.emptyplaylist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletingRemovesQueueFileAndRowsButNotWhilePlaying() throws Exception {
		File file = File.createTempFile("delta", ".mp3");
		// Backed by a real temp file, so the test can check that the file is deleted.
		int delta = host.addSong("Delta", "Dee", "Fourth", 4, 10000, file.getPath());
		MediaUtils.playAll(app, new int[] { alpha, delta, bravo }, 1);
		host.idle();
		// Delta is the current song at position 1, so deletion is refused with a toast and the
		// file stays.
		assertFalse(MediaUtils.deleteTracks(app, new int[] { delta }));
		assertEquals(app.getString(R.string.delete_nowplaying_not_allowed), ShadowToast.getTextOfLatestToast());
		assertTrue(file.exists());

		MediaUtils.next();
		host.idle();
		// Gives delta a stored play count, so the later zero shows that the row was removed.
		DataStore.getInstance().updateAudioPlayCount(delta, "Delta", 3);
		// Now bravo plays; deleting delta removes the file, drops it from the queue and keeps
		// bravo current.
		assertTrue(MediaUtils.deleteTracks(app, new int[] { delta }));
		assertFalse(file.exists());
		assertArrayEquals(new int[] { alpha, bravo }, MediaUtils.getCurrentPlaylist());
		assertEquals(bravo, MediaUtils.getAudioId());
		assertNull(DataStore.getInstance().getAudioById(delta));
		// the app's own row went too: a song stored again under that id starts from zero
		ContentValues again = new ContentValues();
		again.put(MediaStore.Audio.Media._ID, delta);
		again.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/again.mp3");
		app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, again);
		// A count of 0 rather than 3 shows that the old row did not survive.
		assertEquals(0, DataStore.getInstance().getAudioById(delta).getPlayCount());
	}

	private String writeArt(int size) throws Exception {
		File art = File.createTempFile("art", ".png");
		FileOutputStream out = new FileOutputStream(art);
		// Writes a blank square PNG of the given size to a temp file and returns its path.
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return art.getPath();
	}

	/**
	 * Points the album row for albumId at the art file.
	 */
	private void setAlbumArt(long albumId, String path) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Albums._ID, albumId);
		v.put(MediaStore.Audio.Albums.ALBUM_ART, path);
		app.getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, v);
	}

	@Test
	public void albumArtIsCachedPerAlbumAndClearedWhenTheMediaChanges() throws Exception {
		setAlbumArt(101, writeArt(200));
		MediaUtils.FastBitmapDrawable art = MediaUtils.getCachedArtwork(app, 101, null);
		assertNotNull(art);
		// The expected width for a 200-pixel image is one pixel less than VideoImageWidth.
		assertEquals(app.getResources().getDimensionPixelSize(R.dimen.VideoImageWidth) - 1, art.getBitmap().getWidth());
		// The second call returns the same object, because the result is cached per album id.
		assertSame(art, MediaUtils.getCachedArtwork(app, 101, null));

		MediaUtils.FastBitmapDrawable fallback = new MediaUtils.FastBitmapDrawable(null);
		// Album 102 has no art yet, so the fallback is returned.
		assertSame(fallback, MediaUtils.getCachedArtwork(app, 102, fallback));
		setAlbumArt(102, writeArt(50));
		// Art added afterwards is not seen, because the earlier fallback result stays cached.
		assertSame(fallback, MediaUtils.getCachedArtwork(app, 102, fallback));

		// A finished media scan followed by a rebind must empty the cache, so both albums are
		// looked up again.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
		host.idle();
		MediaUtils.unbindFromMusicService(app);
		MediaUtils.bindToMusicService(app);
		host.idle();
		assertNotSame(art, MediaUtils.getCachedArtwork(app, 101, null));
		assertNotSame(fallback, MediaUtils.getCachedArtwork(app, 102, fallback));
	}

	@Test
	public void artUnderTheAppsOwnFolderBecomesAThumbnail() throws Exception {
		File dir = new File(DataStore.GRACENOTE_STORAGE_DIR);
		dir.mkdirs();
		File own = new File(dir, "103.png");
		new File(writeArt(300)).renameTo(own);
		setAlbumArt(103, own.getPath());
		// Art stored under GRACENOTE_STORAGE_DIR comes back 96 pixels wide, not at the icon width.
		assertEquals(96, MediaUtils.getCachedArtwork(app, 103, null).getBitmap().getWidth());
		// Removes the file so that later tests do not find it.
		own.delete();
	}

	@Test
	public void scaledBitmapsTakeTheIconSize() {
		Bitmap b = MediaUtils.getScaledBitmap(app, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		// Even a 10-pixel bitmap is scaled up to VideoImageWidth.
		assertEquals(app.getResources().getDimensionPixelSize(R.dimen.VideoImageWidth), b.getWidth());
	}

	@Test
	public void slideShowTogglePlaysEverySong() {
		// With nothing queued, the toggle queues and plays the whole library in title order.
		MediaUtils.togglePlaybackForSlideShow(app);
		host.idle();
		assertTrue(MediaUtils.isPlaying());
		assertArrayEquals(new int[] { alpha, bravo, charlie }, MediaUtils.getCurrentPlaylist());
	}

	@Test
	public void labelsUseQuantityStrings() {
		// These three cases fix when the album count is left out of the label: with one album and
		// one song, and when the last argument is true.
		assertEquals("1 song", MediaUtils.makeAlbumsSongsLabel(app, 1, 1, false));
		assertEquals("1 album, 2 songs", MediaUtils.makeAlbumsSongsLabel(app, 1, 2, false));
		assertEquals("3 songs", MediaUtils.makeAlbumsSongsLabel(app, 2, 3, true));
		SpannableStringBuilder text = MediaUtils.highLightText(app, "Rock", "3");
		assertEquals("Rock (3)", text.toString());
		TextAppearanceSpan span = text.getSpans(0, text.length(), TextAppearanceSpan.class)[0];
		// The span starts at 4, right after "Rock", so it covers the appended count.
		assertEquals(4, text.getSpanStart(span));
	}

	@Test
	public void eachTrackEndAddsAStoredPlay() {
		playSongs(0);
		// 10500 ms covers the 10000 ms song plus some slack, so Alpha ends and Bravo starts.
		host.idleFor(10500);
		assertEquals(bravo, MediaUtils.getAudioId());
		// Finishing a track adds one to its stored play count.
		assertEquals(1, DataStore.getInstance().getAudioById(alpha).getPlayCount());
		// prev goes back to Alpha, and a second full play raises its count to 2.
		MediaUtils.prev();
		host.idleFor(10500);
		assertEquals(2, DataStore.getInstance().getAudioById(alpha).getPlayCount());
	}
}
