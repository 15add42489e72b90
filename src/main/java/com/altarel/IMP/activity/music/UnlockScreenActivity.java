package com.altarel.IMP.activity.music;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * The now-playing screen shown over the lock screen when the screen goes off while music plays.
 */
public class UnlockScreenActivity extends NowPlaying {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
}
