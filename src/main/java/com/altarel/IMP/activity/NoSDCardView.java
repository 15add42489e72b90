/*
 * Shows an error message as the only row of a list, so it can stand in for other ViewAnimatorChild
 * views. The constructor stores the context and message, then installs a private adapter whose one
 * row inflates the no_sd_card layout and puts the stored message into its sd_message text. The
 * ViewAnimatorChild callbacks are empty or return false, so this view adds no title bar or menu
 * entries and handles no menu selections.
 */
package com.altarel.IMP.activity;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altarel.IMP.activity.core.ViewAnimatorChild;
import com.altarel.RealPlayer.na.R;

/**
 * 
 * Text shown when no SDCARD is present
 *
 */
public class NoSDCardView extends ListView implements ViewAnimatorChild {
	private Context context;
	private String error;

	public NoSDCardView(Context context, String error) {
		super(context);
		this.context = context;
		this.error = error;
		// initView runs after both fields are set because the adapter is built from context
		// straight away.
		initView();
	}

	@Override
	public void setTitleBar() {
	}

	@Override
	public void onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		
		// override context menu
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}
	
	/*								*
	 * ViewAnimatorChild Interface				*
	 *								*/

	@Override
	public void destroyView() {
	}

	/*								*
	 * Helper Methods					*
	 *								*/

	private void initView() {

		Adapter mAdapter = new Adapter(context);
		setAdapter(mAdapter);
		// Clearing the divider stops a line being drawn under the single message row.
		setDivider(null);
	}

	private class Adapter extends BaseAdapter {
		Context context;
		private LayoutInflater mInflater;
		
		public Adapter(Context context) {
			this.context = context;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so each call inflates a new row.
			View view = mInflater.inflate(R.layout.no_sd_card, parent, false);
			TextView tView = (TextView)view.findViewById(R.id.sd_message);
			tView.setText(NoSDCardView.this.error);
			return view;
		}
		
	}
}
