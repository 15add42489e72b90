// The start command's harness (not a test), doing the host's part only.
package com.altarel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command's harness (not a test): it does the host's part only. It fills the stub media
 * store from stubs/data/songs.tsv, creates the playback service, starts the launcher named in the
 * manifest and prints what the screen shows; then it touches the first song and prints the screen
 * that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host host = new Host(app);
		for (String line : Files.readAllLines(Paths.get("stubs/data/songs.tsv"))) {
			String[] f = line.split("\t");
			host.addSong(f[0], f[1], f[2], Long.parseLong(f[3]), Integer.parseInt(f[4]), f[5]);
		}
		host.startService();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		host.idle();
		print(launcher);

		ListView list = (ListView) launcher.findViewById(com.altarel.RealPlayer.na.R.id.MediaItemListView);
		System.out.println("== touching the first song");
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		host.idle();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		host.idleFor(3000);
		print(screen);
		host.shutDown();
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), v instanceof ListView ? indent + "  | " : indent);
			}
		}
	}
}
