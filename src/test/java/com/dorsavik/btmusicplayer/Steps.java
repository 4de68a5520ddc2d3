package com.dorsavik.btmusicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;

/**
 * What a user does between screens, for the tests.
 */
public final class Steps {

	// The screen the last one started comes up; the last one pauses.
	public static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> from) throws Exception {
		Intent next = shadowOf(from.get()).getNextStartedActivity();
		from.pause();
		return Launch.open(next);
	}

	public static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	// The Bluetooth button, then the box's row in the paired list, whose result goes back home.
	public static void pickBox(ActivityController<? extends Activity> home) throws Exception {
		home.get().findViewById(R.id.ibtn_main_bt).performClick();
		Intent request = shadowOf(home.get()).peekNextStartedActivity();
		ActivityController<? extends Activity> list = follow(home);
		clickRow(list.get().findViewById(R.id.paired_devices), 0);
		list.pause();
		shadowOf(home.get()).receiveResult(request, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());
		home.resume();
	}

	public static void connect(ActivityController<? extends Activity> home) throws Exception {
		pickBox(home);
		Launch.await(() -> Launch.backgroundName(home.get().findViewById(R.id.ibtn_main_bt)).equals("main_bluetooth_connected"));
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
