/*
 * Drives the small home-screen widget. The launcher's enable and update callbacks only set the
 * service's widget flag through setHasWidget and start MediaPlaybackService with the
 * appwidgetupdate command. The service then calls buildUpdate or buildUpdateSecond with itself as
 * the context, so those methods cast it and read the song, times and play state straight from it.
 * Each build produces the complete RemoteViews: texts, toggle label and three PendingIntents that
 * start the service with the prev, toggle-pause and next actions. Subclasses change only the
 * layout and the flag.
 */
package com.altarel.IMP.activity.music;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.altarel.IMP.MediaPlaybackService;
import com.altarel.IMP.MediaUtils;
import com.altarel.RealPlayer.na.R;

/**
 * The small home-screen music widget. The playback service builds its views, passing itself as
 * the context.
 */
public class RPWidgetProvider extends AppWidgetProvider {
	public static final ComponentName IMP_MUSIC_APPWIDGET =
			new ComponentName("com.altarel.RealPlayer.na", RPWidgetProvider.class.getName());
	private static RPWidgetProvider sInstance = null;
	/**
	 * Layout resource used for every RemoteViews this provider builds, set once by the
	 * constructor.
	 */
	private final int mLayout;

	public RPWidgetProvider() {
		this(R.layout.rp_widget);
	}

	protected RPWidgetProvider(int layout) {
		mLayout = layout;
	}

	/**
	 * Created on first call; synchronized so that concurrent first calls yield one object.
	 */
	public static synchronized RPWidgetProvider getInstance() {
		if (sInstance == null) {
			sInstance = new RPWidgetProvider();
		}
		return sInstance;
	}

	/** Tells the service that widgets of this kind exist and need its updates. */
	protected void setHasWidget() {
		MediaPlaybackService.isHasWidget = true;
	}

	@Override
	public void onEnabled(Context context) {
		// Enabling reuses onUpdate; the null manager and ids are fine because onUpdate reads
		// neither.
		onUpdate(context, null, null);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Runs on every update as well as on enable, so the static flag is set again whenever a
		// fresh process handles an update.
		setHasWidget();
		Intent i = new Intent(context, MediaPlaybackService.class);
		i.putExtra(MediaPlaybackService.CMDNAME, "appwidgetupdate");
		context.startService(i);
	}

	/**
	 * The whole widget, with the elapsed time while a song is loaded; the idle look after
	 * PLAYBACK_COMPLETE or while nothing is loaded.
	 */
	public RemoteViews buildUpdate(Context context, String what) {
		// The cast holds only because the service is the caller; any other context throws
		// ClassCastException.
		MediaPlaybackService service = (MediaPlaybackService) context;
		RemoteViews views = new RemoteViews(context.getPackageName(), mLayout);
		// Falls back to the file path when the track has no name; only when both are null does the
		// idle look apply.
		String title = service.getTrackName() != null ? service.getTrackName() : service.getPath();
		// For example, after PLAYBACK_COMPLETE even a loaded song shows the idle title with blank
		// artist, album and time.
		if (MediaPlaybackService.PLAYBACK_COMPLETE.equals(what) || title == null) {
			views.setTextViewText(R.id.widget_title, context.getString(R.string.widget_idle));
			views.setTextViewText(R.id.widget_artist, "");
			views.setTextViewText(R.id.widget_album, "");
			views.setTextViewText(R.id.widget_time, "");
		} else {
			views.setTextViewText(R.id.widget_title, title);
			views.setTextViewText(R.id.widget_artist, orUnknown(context, service.getArtistName(), R.string.unknown_artist_name));
			views.setTextViewText(R.id.widget_album, orUnknown(context, service.getAlbumName(), R.string.unknown_album_name));
			// Both times are read from the service at build time, so the text is only as fresh as
			// the last build.
			views.setTextViewText(R.id.widget_time, MediaUtils.formatTime(service.position()) + " / "
					+ MediaUtils.formatTime(service.duration()));
		}
		// Set outside both branches, so the toggle label follows the play state even in the idle
		// look.
		views.setTextViewText(R.id.widget_toggle, context.getString(service.isPlaying() ? R.string.pause : R.string.play));
		views.setOnClickPendingIntent(R.id.widget_prev, command(context, MediaPlaybackService.CMDPREV));
		views.setOnClickPendingIntent(R.id.widget_toggle, command(context, MediaPlaybackService.CMDTOGGLEPAUSE));
		views.setOnClickPendingIntent(R.id.widget_next, command(context, MediaPlaybackService.CMDNEXT));
		return views;
	}

	/** The whole widget again for the once-a-second tick, as updateAppWidget replaces it all. */
	public RemoteViews buildUpdateSecond(Context context) {
		// Passing null never matches PLAYBACK_COMPLETE, so only a missing title and path gives the
		// idle look here.
		return buildUpdate(context, null);
	}

	private static String orUnknown(Context context, String name, int unknownId) {
		// Unlike NowPlaying, this treats an empty string as unknown and does not test for
		// MediaStore's unknown marker.
		return name == null || name.length() == 0 ? context.getString(unknownId) : name;
	}

	private static PendingIntent command(Context context, String command) {
		Intent i = new Intent(context, MediaPlaybackService.class);
		i.setAction(command);
		// All three use request code 0; their intents differ in action, which is enough for the
		// system to keep the PendingIntents apart.
		return PendingIntent.getService(context, 0, i, 0);
	}
}
