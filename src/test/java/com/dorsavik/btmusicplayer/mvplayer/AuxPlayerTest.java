/*
 * Drives the AUX player screen under Robolectric against the simulated speaker box that
 * Launch.wire creates. The first test goes from the home screen through connecting, opens the AUX
 * screen, and checks that the box switches to line-in and that the screen's volume bar and EQ
 * button reach the box and show its replies. The second test opens the screen directly with no
 * extras and checks that its service binding is released on pause.
 */
package com.dorsavik.btmusicplayer.mvplayer;

import static com.dorsavik.btmusicplayer.Launch.await;
import static com.dorsavik.btmusicplayer.Launch.backgroundName;
import static com.dorsavik.btmusicplayer.Launch.imageName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.SeekBar;

import com.dorsavik.btmusicplayer.Launch;
import com.dorsavik.btmusicplayer.R;
import com.dorsavik.btmusicplayer.SpeakerBox;
import com.dorsavik.btmusicplayer.Steps;
import com.dorsavik.btmusicplayer.utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AuxPlayerTest {

	@Test
	public void auxScreenPutsTheBoxIntoLineInAndSetsItsVolumeAndEq() throws Exception {
		SpeakerBox box = Launch.wire();
		// The box answers the phone's link query with this field, and it accepts the line-in
		// select only while the AUX bit is set.
		box.links = Constant.AUX_LINK;
		ActivityController<? extends Activity> home = Launch.open();
		Steps.connect(home);
		// Polls the main looper for up to 10 seconds, so the AUX button is pressed only once the
		// service has learned the link.
		await(() -> Launch.service.isLinkAUX());
		home.get().findViewById(R.id.button_aux).performClick();
		Activity aux = Steps.follow(home).get();
		// box.mode becomes MODE_LINEIN only after the select command has passed the box's AUX link
		// check.
		await(() -> box.mode == Constant.MODE_LINEIN
				&& backgroundName(aux.findViewById(R.id.aux_player_icon)).equals("ic_aux_background_blue"));

		SeekBar volume = aux.findViewById(R.id.seekbar_aux_voice);
		// The listener is called directly with fromUser true; setProgress would report the change
		// as not from the user.
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 9, true);
		await(() -> box.volume == 9 && volume.getProgress() == 9);
		aux.findViewById(R.id.ibtn_aux_eq).performClick();
		// The box flips eq between 0 and 1 on each EQ command and reports the new value, which the
		// blue icon reflects.
		await(() -> box.eq == 1 && imageName(aux.findViewById(R.id.ibtn_aux_eq)).equals("ic_eq_eq_blue"));
	}

	@Test
	public void auxScreenOpenedWithoutExtrasAndLeftBeforeTheServiceConnectsLetsItGo() throws Exception {
		Launch.wire();
		Application application = RuntimeEnvironment.getApplication();
		// resumed, and left before the service's connection has come
		ActivityController<AuxPlayer> aux = Robolectric.buildActivity(AuxPlayer.class, new Intent(application, AuxPlayer.class))
				.create().start().resume();
		// Exactly one bound connection after resume shows that the screen binds MusicService while
		// starting.
		assertEquals(1, shadowOf(application).getBoundServiceConnections().size());

		aux.pause();
		// An empty list after pause means the screen unbound, even though it never received the
		// connection.
		assertTrue(shadowOf(application).getBoundServiceConnections().isEmpty());
	}
}
