package com.altarel.IMP.activity.video;

/**
 * The video player; only its flag telling that a video plays is used here.
 */
public class VideoPlayer {
	public static boolean isActive = false;
}
