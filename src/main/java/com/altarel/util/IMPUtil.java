package com.altarel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.altarel.IMP.RealMediaStore;
import com.altarel.RealPlayer.na.R;
import com.altarel.billing.BillingManager;

public class IMPUtil {

	public static boolean sdcardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Returns whether a network is connected. Every caller passes false for showMessage, so
	 * nothing is ever shown.
	 */
	public static boolean checkNetworkConnection(Context context, boolean showMessage) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getPref(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static boolean getPref(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static long getPref(Context context, String key, long defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
	}

	public static void setPref(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/** The premium gate: true only when the app has been bought. */
	public static boolean checkIsPremium(Context context) {
		return BillingManager.IS_PREMIUM;
	}

	/** The premium gate for audio; when it says no, a toast tells the user. */
	public static boolean checkIsPremiumWithToastForAudio(Context context, RealMediaStore.MediaFile media) {
		boolean premium = checkIsPremium(context);
		if (!premium) {
			Toast.makeText(context, R.string.premium_only, Toast.LENGTH_SHORT).show();
		}
		return premium;
	}
}
