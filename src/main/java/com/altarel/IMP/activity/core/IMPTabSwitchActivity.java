package com.altarel.IMP.activity.core;

/**
 * Keeps the tag of the tab the user is on.
 */
public abstract class IMPTabSwitchActivity extends IMPActivity {
	private static String sCurrentTabTag = null;

	public static void setCurrentTabTag(String tag) {
		sCurrentTabTag = tag;
	}
}
