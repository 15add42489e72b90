package com.altarel.IMP;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * The play queue: audio ids, the current position, shuffle and repeat, the history of played
 * positions, and the one-shot file that plays outside the queue.
 */
public class Playlister {
	private final SharedPreferences mPrefs;
	private final Random mRandom = new Random();
	private final ArrayList<Integer> mQueue = new ArrayList<Integer>();
	private final LinkedList<Integer> mHistory = new LinkedList<Integer>();
	private int mPos = -1;
	private int mShuffleMode = MediaPlaybackService.SHUFFLE_NONE;
	private int mRepeatMode = MediaPlaybackService.REPEAT_NONE;
	private int mCardId = -1;
	private String mPath;
	private String mAlbumArtPath;
	private boolean mOneShot = false;

	public Playlister(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setPlaylist(int[] list, int position) {
		mQueue.clear();
		mHistory.clear();
		addAll(0, list);
		mPos = position;
	}

	private void addAll(int index, int[] list) {
		List<Integer> ids = MediaUtils.convertArrayToArrayList(list);
		mQueue.addAll(index, ids);
	}

	public int[] getQueue() {
		return MediaUtils.convertArrayListToArray(mQueue);
	}

	public int getPlaylistLen() {
		return mQueue.size();
	}

	public boolean isEmpty() {
		return mQueue.isEmpty();
	}

	public void clear() {
		mQueue.clear();
		mHistory.clear();
		mPos = -1;
	}

	public int getQueuePosition() {
		return mPos;
	}

	public void setQueuePosition(int pos) {
		mPos = pos;
	}

	public int getPositionById(int id) {
		return mQueue.indexOf(id);
	}

	/** The id at the position; -1 when there is none or a one-shot file plays. */
	public int getCurrentId() {
		if (mOneShot || mPos < 0 || mPos >= mQueue.size()) {
			return -1;
		}
		return mQueue.get(mPos);
	}

	/**
	 * NOW inserts after the current song and makes the first of them current, NEXT inserts after
	 * the current song, LAST appends.
	 */
	public void enqueue(int[] list, int action) {
		if (action == MediaPlaybackService.LAST) {
			addAll(mQueue.size(), list);
			return;
		}
		int index = Math.min(mPos + 1, mQueue.size());
		addAll(index, list);
		shiftHistory(index, list.length);
		if (action == MediaPlaybackService.NOW) {
			if (mPos >= 0) {
				addToHistory(mPos);
			}
			mPos = index;
		}
	}

	/**
	 * Moves to the next song and gives its position, or -1 when an automatic advance runs off the
	 * end with repeat off.
	 */
	public int next(boolean force) {
		int len = mQueue.size();
		if (len == 0) {
			return -1;
		}
		int pos;
		if (mShuffleMode == MediaPlaybackService.SHUFFLE_NORMAL) {
			pos = pickShuffled(force);
		} else if (mPos + 1 < len) {
			pos = mPos + 1;
		} else if (mRepeatMode == MediaPlaybackService.REPEAT_ALL || force) {
			pos = 0;
		} else {
			pos = -1;
		}
		if (pos >= 0) {
			if (mPos >= 0) {
				addToHistory(mPos);
			}
			mPos = pos;
		}
		return pos;
	}

	private int pickShuffled(boolean force) {
		ArrayList<Integer> fresh = new ArrayList<Integer>();
		ArrayList<Integer> others = new ArrayList<Integer>();
		for (int i = 0; i < mQueue.size(); i++) {
			if (i != mPos) {
				others.add(i);
				if (!mHistory.contains(i)) {
					fresh.add(i);
				}
			}
		}
		List<Integer> candidates = fresh.isEmpty() ? others : fresh;
		if (candidates.isEmpty()) {
			// a single song: it plays again only when asked or repeated
			return (force || mRepeatMode != MediaPlaybackService.REPEAT_NONE) ? 0 : -1;
		}
		return candidates.get(mRandom.nextInt(candidates.size()));
	}

	/** Moves to the previous song: back through the history when shuffling. */
	public int prev() {
		if (mShuffleMode == MediaPlaybackService.SHUFFLE_NORMAL && !mHistory.isEmpty()) {
			mPos = mHistory.removeLast();
		} else if (mPos > 0) {
			mPos--;
		} else {
			mPos = mQueue.size() - 1;
		}
		return mPos;
	}

	private void addToHistory(int pos) {
		mHistory.add(pos);
		while (mHistory.size() > MediaPlaybackService.MAX_HISTORY_SIZE) {
			mHistory.removeFirst();
		}
	}

	private void shiftHistory(int from, int by) {
		for (int i = 0; i < mHistory.size(); i++) {
			if (mHistory.get(i) >= from) {
				mHistory.set(i, mHistory.get(i) + by);
			}
		}
	}

	public int getShuffleMode() {
		return mShuffleMode;
	}

	public void setShuffleMode(int mode) {
		mShuffleMode = mode;
	}

	public int toggleShuffleMode() {
		mShuffleMode = mShuffleMode == MediaPlaybackService.SHUFFLE_NONE
				? MediaPlaybackService.SHUFFLE_NORMAL : MediaPlaybackService.SHUFFLE_NONE;
		return mShuffleMode;
	}

	public int getRepeatMode() {
		return mRepeatMode;
	}

	public void setRepeatMode(int mode) {
		mRepeatMode = mode;
	}

	/** Cycles none, current, all. */
	public int toggleRepeatMode() {
		mRepeatMode = (mRepeatMode + 1) % 3;
		return mRepeatMode;
	}

	/** Recent positions, oldest first; null while there are none. */
	public int[] getPlaybackHistory() {
		return mHistory.isEmpty() ? null : MediaUtils.convertArrayListToArray(new ArrayList<Integer>(mHistory));
	}

	/** Removes the positions first to last, both included. */
	public void removeTracks(int first, int last) {
		last = Math.min(last, mQueue.size() - 1);
		for (int i = last; i >= first; i--) {
			removeAt(i);
		}
	}

	/** Removes every occurrence of the id and tells how many went. */
	public int removeTrack(int id) {
		int removed = 0;
		for (int i = mQueue.size() - 1; i >= 0; i--) {
			if (mQueue.get(i) == id) {
				removeAt(i);
				removed++;
			}
		}
		if (mPos >= mQueue.size()) {
			mPos = mQueue.isEmpty() ? -1 : 0;
		}
		return removed;
	}

	/** Removes one position, keeping the current position and the history on the same songs. */
	private void removeAt(int index) {
		mQueue.remove(index);
		mHistory.removeAll(Collections.singleton(index));
		shiftHistory(index + 1, -1);
		if (mPos > index) {
			mPos--;
		}
	}

	public void setFileToPlay(String path, String imagePath, boolean oneShot) {
		mPath = path;
		mAlbumArtPath = imagePath;
		mOneShot = oneShot;
	}

	public String getPath() {
		return mPath;
	}

	public String getAlbumArtPath() {
		return mAlbumArtPath;
	}

	public boolean getOneShot() {
		return mOneShot;
	}

	public void setOneShot(boolean oneShot) {
		mOneShot = oneShot;
	}

	/**
	 * Keeps the queue (when full), card id, position, seek position, modes and history. Shuffle
	 * and repeat go under the keys the music screens read.
	 */
	public void saveQueue(boolean full, long seekPos) {
		SharedPreferences.Editor ed = mPrefs.edit();
		if (full) {
			ed.putString("queue", join(mQueue));
		}
		ed.putInt("cardid", mCardId);
		ed.putInt("curpos", mPos);
		ed.putLong("seekpos", seekPos);
		ed.putBoolean("shuffle", mShuffleMode != MediaPlaybackService.SHUFFLE_NONE);
		ed.putLong("repeat", mRepeatMode);
		ed.putString("history", join(mHistory));
		ed.apply();
	}

	/** Restores what saveQueue kept, only when it was kept for the same card. */
	public void reloadQueue(int cardId) {
		boolean sameCard = mPrefs.getInt("cardid", cardId + 1) == cardId;
		mCardId = cardId;
		int[] queue = split(mPrefs.getString("queue", ""));
		if (!sameCard || queue.length == 0) {
			return;
		}
		setPlaylist(queue, mPrefs.getInt("curpos", 0));
		mShuffleMode = mPrefs.getBoolean("shuffle", false)
				? MediaPlaybackService.SHUFFLE_NORMAL : MediaPlaybackService.SHUFFLE_NONE;
		mRepeatMode = (int) mPrefs.getLong("repeat", MediaPlaybackService.REPEAT_NONE);
		mHistory.addAll(MediaUtils.convertArrayToArrayList(split(mPrefs.getString("history", ""))));
	}

	private static String join(List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids) {
			sb.append(id).append(',');
		}
		return sb.toString();
	}

	private static int[] split(String ids) {
		if (ids.length() == 0) {
			return new int[0];
		}
		String[] parts = ids.split(",");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Integer.parseInt(parts[i]);
		}
		return result;
	}
}
