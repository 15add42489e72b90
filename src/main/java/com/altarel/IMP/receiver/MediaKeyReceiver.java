/*
 * Takes media-button broadcasts and forwards the first down press of a recognised key to
 * MediaPlaybackService as a CMDNAME extra. Other actions, key-up events, repeats and other keys
 * return without effect.
 */
package com.altarel.IMP.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.altarel.IMP.MediaPlaybackService;

/**
 * Turns media key presses into the playback service's KEY-prefixed commands.
 */
public class MediaKeyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Skips key-up and auto-repeat so that one press sends one command; for example, holding
		// next sends CMDKEYNEXT once.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
			return;
		}
		String command;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		// The headset button and play/pause both toggle.
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			command = MediaPlaybackService.CMDKEYTOGGLEPAUSE;
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
		// Stop maps to pause, as there is no separate stop command.
		case KeyEvent.KEYCODE_MEDIA_STOP:
			command = MediaPlaybackService.CMDKEYPAUSE;
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			command = MediaPlaybackService.CMDKEYNEXT;
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			command = MediaPlaybackService.CMDKEYPREV;
			break;
		default:
			return;
		}
		Intent i = new Intent(context, MediaPlaybackService.class);
		i.putExtra(MediaPlaybackService.CMDNAME, command);
		context.startService(i);
		// Only an ordered broadcast can be aborted; doing so stops receivers below this one from
		// acting on the same press.
		if (isOrderedBroadcast()) {
			abortBroadcast();
		}
	}
}
