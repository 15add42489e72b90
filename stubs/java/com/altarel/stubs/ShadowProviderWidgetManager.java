// Stand-in for the home screen's widget updates by provider, which Robolectric lacks.
package com.altarel.stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Device stand-in: Robolectric's widget manager drops updates addressed to a provider's
 * ComponentName; a home screen hands them to each of that provider's widgets.
 */
@Implements(AppWidgetManager.class)
public class ShadowProviderWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
