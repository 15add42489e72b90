/*
 * Tracks whether the SD card is mounted and whether the network is connected, and turns changes in
 * either into calls on empty hook methods that subclasses override. onCreate reads both states
 * once, then registers two broadcast receivers: one for media unmount, eject and scanner-finished
 * events, and one for the app's own connectivity and media-scanning actions. Subclasses can also
 * poll with the WithChangeActions methods, which compare a fresh reading to the stored flag and
 * call a hook only when the state flips. onDestroy unregisters both receivers, so onCreate must
 * have registered them first.
 */
package com.altarel.IMP.activity.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import com.altarel.util.IMPUtil;
import com.altarel.util.Log;

/**
 * Root class for all the IMP-based Activity classes. The class performs all the
 * core base work applicable to all the Activity classes.
 */
public abstract class IMPActivity extends Activity implements IMPBase {
	private static final String TAG = "RP-IMPActivity";

	private boolean mSDMounted = true;
	private boolean mNetworkConnected = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any content view is set, so subclasses should call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mSDMounted = IMPUtil.sdcardExists();
		mNetworkConnected = IMPUtil.checkNetworkConnection(this, false);
		registerMainListener();
		registerGenericListener();
	}

	protected boolean isSDMounted() {
		return mSDMounted;
	}

	protected boolean isNetworkConnected() {
		return mNetworkConnected;
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy unregistering listeners");
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// this depends on onCreate having run.
		unregisterReceiver(mMainListener);
		unregisterReceiver(mGenericListener);

		super.onDestroy();
	}

	protected void checkNetworkConnectivity() {
		mNetworkConnected = IMPUtil.checkNetworkConnection(this, false);
	}

	protected void checkNetworkConnectivityWithChangeActions() {
		boolean connected = IMPUtil.checkNetworkConnection(this, false);
		// Hooks fire only on a transition: stored false with a fresh true sets the flag and calls
		// onNetworkConnected, while true with true does nothing.
		if (connected && !mNetworkConnected) {
			mNetworkConnected = true;
			onNetworkConnected();
		} else if (!connected && mNetworkConnected) {
			mNetworkConnected = false;
			onNetworkDisconnected();
		}
	}

	/**
	 * Returns true only when the fresh reading differs from the stored flag and a mount or unmount
	 * hook has been called.
	 */
	protected boolean checkSDCardStateWithChangeActions() {
		boolean sdMounted = IMPUtil.sdcardExists();
		boolean hasChanged = false;
		if (sdMounted && !mSDMounted) {
			mSDMounted = true;
			onSDCardMounted();
			hasChanged = true;
		} else if (!sdMounted && mSDMounted) {
			mSDMounted = false;
			onSDCardUnmounted();
			hasChanged = true;
		}
		
		Log.d(TAG, "checkSDCardStateWithChangeActions returns " + hasChanged);

		return hasChanged;
	}

	/**
	 * Called when the network becomes connected. The method does nothing unless
	 * overridden.
	 */
	protected void onNetworkConnected() {
	}

	/**
	 * Called when the network becomes disconnected. The method does nothing
	 * unless overridden.
	 */
	protected void onNetworkDisconnected() {
	}

	protected void onSDCardMounted() {

	}

	protected void onSDCardUnmounted() {

	}

	protected void onMediaScanning() {

	}

	protected void onMediaScanned() {

	}

	/*
	 * main listener is registered for SD card mount and unmount events.
	 */

	private BroadcastReceiver mMainListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Log.v(TAG, "SDCARD mMainListener onReceive action=" + action);
			
			// Scanner-finished counts as a mount and calls onSDCardMounted every time, even when
			// the flag is already true, and the hook runs before the flag is set.
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				onSDCardMounted();
				mSDMounted = true;
			} else if (Intent.ACTION_MEDIA_EJECT.equals(action)
					|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				// The guard stops repeated eject and unmount broadcasts from calling
				// onSDCardUnmounted more than once.
				if (mSDMounted) {
					mSDMounted = false;
					onSDCardUnmounted();
				}
			}
		}
	};

	/*
	 * generic listener is for listening connectivity and media scanning events
	 */
	private BroadcastReceiver mGenericListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Log.v(TAG, "mGenericListener, action=" + action);

			if ("com.altarel.RealPlayer.na.connectivityChanged".equals(action)) {
				boolean connected = IMPUtil.checkNetworkConnection(
						IMPActivity.this, false);
				if (connected != mNetworkConnected) {
					if (connected) {
						mNetworkConnected = true;
						onNetworkConnected();
					} else {
						mNetworkConnected = false;
						onNetworkDisconnected();
					}
				}
			} else if ("com.altarel.RealPlayer.na.mediascanning".equals(action)) {
				onMediaScanning();

			} else if ("com.altarel.RealPlayer.na.mediascanned".equals(action)) {
				onMediaScanned();

			}
		}
	};

	private void registerGenericListener() {
		IntentFilter f = new IntentFilter();
		f.addAction("com.altarel.RealPlayer.na.connectivityChanged");
		f.addAction("com.altarel.RealPlayer.na.mediascanning");
		f.addAction("com.altarel.RealPlayer.na.mediascanned");
		registerReceiver(mGenericListener, f);
	}

	private void registerMainListener() {

		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		f.addAction(Intent.ACTION_MEDIA_EJECT);
		f.addAction("com.altarel.RealPlayer.na.connectivityChanged");
		// Media broadcasts carry a file: data URI, and a filter with a data scheme matches only
		// intents whose data has that scheme, so this line is needed for them to arrive.
		f.addDataScheme("file");
		registerReceiver(mMainListener, f);

	}

}
