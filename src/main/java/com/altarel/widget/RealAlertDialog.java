package com.altarel.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialog, built with its Builder.
 */
public class RealAlertDialog {

	public static class Builder extends AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
