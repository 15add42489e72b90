package com.altarel.IMP;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

/**
 * The app's view of the device's media: the scanning state and the songs as MediaFile.
 */
public class RealMediaStore {
	private static final RealMediaStore sMediaStore = new RealMediaStore();
	private boolean mMediaScanning = false;

	public static RealMediaStore getMediaStore() {
		return sMediaStore;
	}

	public MediaFile make(int id) {
		MediaFile media = new MediaFile();
		media.mId = id;
		return media;
	}

	/** Set by the receiver while the system's media scanner runs. */
	public void setMediaScanning(boolean scanning) {
		mMediaScanning = scanning;
	}

	public boolean isMediaScanning() {
		return mMediaScanning;
	}

	/** The app runs no scan of its own data. */
	public boolean isRealDataScanning() {
		return false;
	}

	public class MediaFile {
		int mId = -1;
		String mTitle;
		String mArtist;
		String mAlbum;
		long mAlbumId = -1;
		int mDuration;
		String mUri;
		String mMimeType;
		String mThumbnailFile;
		int mPlayCount;

		public int getId() {
			return mId;
		}

		public String getTitle() {
			return mTitle;
		}

		public void setTitle(String title) {
			mTitle = title;
		}

		public String getArtist() {
			return mArtist;
		}

		public String getAlbum() {
			return mAlbum;
		}

		/** -1 when the album is unknown; the picture then comes from the file. */
		public long getAlbumId() {
			return mAlbumId;
		}

		public int getDuration() {
			return mDuration;
		}

		public void setDuration(int duration) {
			mDuration = duration;
		}

		/** What the player opens. */
		public String getUri() {
			return mUri;
		}

		public void setUri(String uri) {
			mUri = uri;
		}

		public void setMimeType(String mimeType) {
			mMimeType = mimeType;
		}

		public String getThumbnailFile() {
			return mThumbnailFile;
		}

		/** The picture embedded in the file, or null. */
		public Bitmap getAlbumArt() {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(mUri);
				byte[] art = retriever.getEmbeddedPicture();
				return art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
			} catch (RuntimeException e) {
				return null;
			} finally {
				try {
					retriever.release();
				} catch (Exception e) {
				}
			}
		}

		public int getPlayCount() {
			return mPlayCount;
		}

		public void incrementPlayCount() {
			mPlayCount++;
		}
	}
}
