/*
 * Maps three system actions onto the app's own actions and rebroadcasts them. Scanner start and
 * finish also set the media store's scanning flag before the rebroadcast, so listeners already see
 * the new state. Any other action returns without sending.
 */
package com.altarel.IMP.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altarel.IMP.RealMediaStore;

/**
 * Turns the system's connectivity and media-scanner broadcasts into the app's own, and keeps the
 * scanning state.
 */
public class SystemEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String appAction;
		// Matched against the literal action string.
		if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			appAction = "com.altarel.RealPlayer.na.connectivityChanged";
		} else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
			RealMediaStore.getMediaStore().setMediaScanning(true);
			appAction = "com.altarel.RealPlayer.na.mediascanning";
		} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
			RealMediaStore.getMediaStore().setMediaScanning(false);
			appAction = "com.altarel.RealPlayer.na.mediascanned";
		} else {
			return;
		}
		// Sends one broadcast for each handled action, without copying any extras from the system
		// intent.
		context.sendBroadcast(new Intent(appAction));
	}
}
