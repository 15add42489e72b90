package com.altarel.IMP.activity;

import android.app.Activity;
import android.os.Bundle;

import com.altarel.RealPlayer.na.R;

/**
 * 
 * Text shown when no SDCARD is present
 *
 */
public class NoSDCard extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the no_sd_card layout as is; unlike NoSDCardView, no message text is filled in.
		setContentView(R.layout.no_sd_card);
	}



}
