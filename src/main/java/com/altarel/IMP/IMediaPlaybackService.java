/*
 * Declares the playback controls, queue operations, track information and effect settings that a
 * client uses to drive the playback service. The nested Stub makes an implementation its own
 * binder. asInterface turns a binder that a client receives back into this interface by a plain
 * cast. That works only when the binder object is the Stub itself, as it is within one process.
 */
package com.altarel.IMP;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.altarel.IMP.equalizer.HXEqualizer;

/**
 * What the playback service offers its clients. The service lives in the app's own process, so
 * its binder is handed to them as it is.
 */
public interface IMediaPlaybackService {
	void open(int[] list, int position) throws RemoteException;
	int getQueuePosition() throws RemoteException;
	boolean isPlaying() throws RemoteException;
	boolean isPaused() throws RemoteException;
	void stop() throws RemoteException;
	void pause() throws RemoteException;
	void play() throws RemoteException;
	void prev() throws RemoteException;
	void next() throws RemoteException;
	void enqueue(int[] list, int action) throws RemoteException;
	int[] getQueue() throws RemoteException;
	String getPath() throws RemoteException;
	int getAudioId() throws RemoteException;
	long position() throws RemoteException;
	long duration() throws RemoteException;
	long seek(long pos) throws RemoteException;
	void setShuffleMode(int shufflemode) throws RemoteException;
	int getShuffleMode() throws RemoteException;
	int removeTracks(int first, int last) throws RemoteException;
	int removeTrack(int id) throws RemoteException;
	void setRepeatMode(int repeatmode) throws RemoteException;
	int getRepeatMode() throws RemoteException;
	int getMediaMountedCount() throws RemoteException;
	int getBufferedPecentage() throws RemoteException;
	int getPlayMode() throws RemoteException;
	void openfileAsync(String path, String imagePath) throws RemoteException;
	void openfile(String path, String imagePath) throws RemoteException;
	String getAlbumArtPath() throws RemoteException;
	String getTrackName() throws RemoteException;
	void setPlayerType(int playerType) throws RemoteException;
	void setIntent(Intent intent) throws RemoteException;
	int getPlayerType() throws RemoteException;
	String getArtistName() throws RemoteException;
	int toggleRepeatMode() throws RemoteException;
	int toggleShuffleMode() throws RemoteException;
	void startPositionUpdate() throws RemoteException;
	boolean isActive() throws RemoteException;
	boolean isStreaming() throws RemoteException;
	int[] getPlaybackHistory() throws RemoteException;
	boolean isInitialized() throws RemoteException;
	void notifyMessage(String type, int msgId) throws RemoteException;
	void toggleCrossfading() throws RemoteException;
	void resetCrossfading() throws RemoteException;
	HXEqualizer getEqualizer() throws RemoteException;
	void setMediaVolume(float leftVolume, float rightVolume) throws RemoteException;

	/**
	 * Being a Binder, an implementation can be returned as the service's IBinder with no proxy in
	 * between.
	 */
	public static abstract class Stub extends Binder implements IMediaPlaybackService {
		public static IMediaPlaybackService asInterface(IBinder obj) {
			// A plain cast: any other IBinder throws ClassCastException, and null passes through
			// as null.
			return (IMediaPlaybackService) obj;
		}
	}
}
