/*
 * Keeps a running int total for each event name in a private SharedPreferences file.
 */
package com.altarel.reporting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Play statistics kept on the device: each event's running total.
 */
public class DLPStatsManager {
	private final SharedPreferences mStats;

	private DLPStatsManager(Context context) {
		mStats = context.getSharedPreferences("DLPStats", Context.MODE_PRIVATE);
	}

	public static DLPStatsManager getInstance(Context context) {
		return new DLPStatsManager(context.getApplicationContext());
	}

	public void trackEvent(String event, int count) {
		// Reads, adds and writes back: a new event starts at 0, so trackEvent("play", 2) followed
		// by trackEvent("play", 3) stores 5. apply writes to disk asynchronously.
		mStats.edit().putInt(event, mStats.getInt(event, 0) + count).apply();
	}
}
