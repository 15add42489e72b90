/*
 * Decodes album art from files or bytes and packs a bitmap into a small JPEG thumbnail.
 */
package com.altarel.IMP;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
	private static final int MINI_THUMB_SIZE = 96;

	public static Bitmap getAlbumArtLargeImage(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** The JPEG bytes of a small thumbnail of the bitmap. */
	public static byte[] miniThumbData(Bitmap source) {
		// Forced to 96 by 96, so the aspect ratio is not kept.
		Bitmap thumb = Bitmap.createScaledBitmap(source, MINI_THUMB_SIZE, MINI_THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 75, out);
		// The scaled bitmap can be the source itself, and that one belongs to the caller.
		if (thumb != source) {
			thumb.recycle();
		}
		return out.toByteArray();
	}

	public static Bitmap getBitmapFromBytes(byte[] data) {
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
