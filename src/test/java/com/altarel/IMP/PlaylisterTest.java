/*
 * Tests Playlister on its own, with no service: where the enqueue actions place ids, how next and
 * prev behave at the queue ends and under repeat and shuffle, how removals keep the current song,
 * and how saved queues reload. Each test gets a fresh Playlister from the field initializer. next
 * and prev return the new queue position, and -1 means there is none. Saved state outlives the
 * object, which is why the reload test creates new instances and passes card keys.
 */
package com.altarel.IMP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylisterTest {
	private final Playlister queue = new Playlister(RuntimeEnvironment.getApplication());

	@Test
	public void enqueueActionsPlaceTheSongs() {
		// Into an empty queue at position -1, NEXT adds the ids without selecting one.
		queue.enqueue(new int[] { 1, 2 }, MediaPlaybackService.NEXT);
		assertEquals(-1, queue.getQueuePosition());
		queue.setQueuePosition(0);
		// NOW inserts after the current entry and makes the first inserted id current. NEXT then
		// puts 5 straight after that current 3, and LAST appends 6.
		queue.enqueue(new int[] { 3, 4 }, MediaPlaybackService.NOW);
		assertArrayEquals(new int[] { 1, 3, 4, 2 }, queue.getQueue());
		assertEquals(3, queue.getCurrentId());
		queue.enqueue(new int[] { 5 }, MediaPlaybackService.NEXT);
		queue.enqueue(new int[] { 6 }, MediaPlaybackService.LAST);
		assertArrayEquals(new int[] { 1, 3, 5, 4, 2, 6 }, queue.getQueue());
		assertEquals(3, queue.getCurrentId());
	}

	@Test
	public void theEndOfTheQueueStopsOrWraps() {
		queue.setPlaylist(new int[] { 1, 2 }, 1);
		// At the last entry, next(false) returns -1 and keeps the position, while next(true) wraps
		// to 0.
		assertEquals(-1, queue.next(false));
		assertEquals(1, queue.getQueuePosition());
		assertEquals(0, queue.next(true));
		queue.next(false);
		queue.setRepeatMode(MediaPlaybackService.REPEAT_ALL);
		// Under REPEAT_ALL, next wraps from 1 to 0, and prev wraps the other way from 0 to 1.
		assertEquals(0, queue.next(false));
		assertEquals(1, queue.prev());
		assertEquals(0, queue.prev());
	}

	@Test
	public void shuffleAvoidsTheHistoryAndPrevGoesBackThroughIt() {
		queue.setPlaylist(new int[] { 10, 11, 12, 13, 14 }, 0);
		queue.toggleShuffleMode();
		int[] seen = new int[5];
		seen[0] = 1;
		// Shuffle never repeats a position until all five have been visited. The four starting
		// positions, beginning with 0, form the history.
		for (int i = 0; i < 4; i++) {
			int pos = queue.next(false);
			assertEquals(0, seen[pos]);
			seen[pos] = 1;
		}
		int[] history = queue.getPlaybackHistory();
		assertEquals(4, history.length);
		assertEquals(0, history[0]);
		int last = queue.getQueuePosition();
		assertNotEquals(last, queue.next(false));
		// prev steps back through the history to the position that the last next left.
		assertEquals(last, queue.prev());
	}

	@Test
	public void removalKeepsThePositionOnTheSameSong() {
		queue.setPlaylist(new int[] { 1, 2, 3, 2, 4 }, 4);
		// Removing the entry before the current one keeps id 4 current. removeTrack(2) drops both
		// copies of 2, leaving 3, 4. Removing the current 4 makes 3 current.
		queue.removeTracks(0, 0);
		assertEquals(4, queue.getCurrentId());
		assertEquals(2, queue.removeTrack(2));
		assertArrayEquals(new int[] { 3, 4 }, queue.getQueue());
		assertEquals(4, queue.getCurrentId());
		queue.removeTrack(4);
		assertEquals(3, queue.getCurrentId());
		queue.clear();
		assertNull(queue.getPlaybackHistory());
	}

	@Test
	public void theQueueIsReloadedOnlyForTheSameCard() {
		// The key passed to reloadQueue is the card a later save belongs to. Reloading under
		// another key, such as 8, finds an empty queue.
		queue.reloadQueue(7);
		queue.setPlaylist(new int[] { 1, 2, 3 }, 0);
		queue.setRepeatMode(MediaPlaybackService.REPEAT_ALL);
		// next(true) moves to position 1 and records 0 in the history, and both are restored by
		// the reload.
		queue.next(true);
		queue.saveQueue(true, 1500);

		Playlister other = new Playlister(RuntimeEnvironment.getApplication());
		other.reloadQueue(8);
		assertEquals(0, other.getPlaylistLen());
		Playlister same = new Playlister(RuntimeEnvironment.getApplication());
		same.reloadQueue(7);
		assertArrayEquals(new int[] { 1, 2, 3 }, same.getQueue());
		assertEquals(1, same.getQueuePosition());
		assertEquals(MediaPlaybackService.REPEAT_ALL, same.getRepeatMode());
		assertArrayEquals(new int[] { 0 }, same.getPlaybackHistory());

		// a save that is not full keeps the saved queue
		same.setPlaylist(new int[] { 9 }, 0);
		same.saveQueue(false, 0);
		queue.reloadQueue(7);
		assertArrayEquals(new int[] { 1, 2, 3 }, queue.getQueue());
	}
}
