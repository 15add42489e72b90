package com.altarel.IMP.activity.core;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * A view that a screen shows as one of its pages and that takes part in the screen's menus.
 */
public interface ViewAnimatorChild {
	void setTitleBar();

	void onCreateOptionsMenu(MenuInflater inflater, Menu menu);

	boolean onOptionsItemSelected(MenuItem item);

	void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

	boolean onContextItemSelected(MenuItem item);

	void destroyView();
}
