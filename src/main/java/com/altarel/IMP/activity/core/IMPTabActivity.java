package com.altarel.IMP.activity.core;

import android.view.View;

import com.altarel.RealPlayer.na.R;

/**
 * A screen that can hold the inline players.
 */
public abstract class IMPTabActivity extends IMPActivity {
	private static int sInlinePlayer = -1;

	/** Records which inline player type was last started. */
	public static void setInlinePlayer(int playerType) {
		sInlinePlayer = playerType;
	}

	public void hideInlinePlayers() {
		View players = findViewById(R.id.inline_players);
		if (players != null) {
			players.setVisibility(View.GONE);
		}
	}
}
