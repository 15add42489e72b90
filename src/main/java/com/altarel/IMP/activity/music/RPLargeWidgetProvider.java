/*
 * Reuses the small widget's whole update path with its own layout, and differs only in its
 * component name and in the service flag that setHasWidget sets.
 */
package com.altarel.IMP.activity.music;

import android.content.ComponentName;

import com.altarel.IMP.MediaPlaybackService;
import com.altarel.RealPlayer.na.R;

/**
 * The large home-screen music widget, which shows the album too.
 */
public class RPLargeWidgetProvider extends RPWidgetProvider {
	public static final ComponentName IMP_MUSIC_APPWIDGET =
			new ComponentName("com.altarel.RealPlayer.na", RPLargeWidgetProvider.class.getName());
	private static RPLargeWidgetProvider sInstance = null;

	public RPLargeWidgetProvider() {
		super(R.layout.rp_large_widget);
	}

	/**
	 * Creates the instance on first call; synchronized so that concurrent first calls yield one
	 * object.
	 */
	public static synchronized RPLargeWidgetProvider getInstance() {
		if (sInstance == null) {
			sInstance = new RPLargeWidgetProvider();
		}
		return sInstance;
	}

	@Override
	protected void setHasWidget() {
		MediaPlaybackService.isHasLargeWidget = true;
	}
}
