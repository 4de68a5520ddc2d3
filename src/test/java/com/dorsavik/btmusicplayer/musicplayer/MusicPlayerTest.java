/*
 * Robolectric tests of the music player screen. They cover local playback through MusicService,
 * the song list, and the box's mode, volume and EQ. Songs passed to Launch.wire make up the
 * phone's music list. openPlayer can link to the box before it opens the player.
 */
package com.dorsavik.btmusicplayer.musicplayer;

import static com.dorsavik.btmusicplayer.Launch.await;
import static com.dorsavik.btmusicplayer.Launch.backgroundName;
import static com.dorsavik.btmusicplayer.Launch.imageName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dorsavik.btmusicplayer.Launch;
import com.dorsavik.btmusicplayer.MediaLibrary.Song;
import com.dorsavik.btmusicplayer.R;
import com.dorsavik.btmusicplayer.SpeakerBox;
import com.dorsavik.btmusicplayer.Steps;
import com.dorsavik.btmusicplayer.utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

	/**
	 * 100000 ms is 100 s, shown as 01:40. TWO is 120000 ms.
	 */
	private static final Song ONE = new Song("One", "Band", 100000);
	private static final Song TWO = new Song("Two", "Band", 120000);

	// Home, connected to the box, then the music button.
	private static ActivityController<? extends Activity> openPlayer(boolean connected) throws Exception {
		ActivityController<? extends Activity> home = Launch.open();
		if (connected) {
			Steps.connect(home);
		}
		home.get().findViewById(R.id.button_bt).performClick();
		// follow pauses home and opens the screen the music button started.
		return Steps.follow(home);
	}

	@Test
	public void btPlayerPutsTheBoxIntoBtModeAndPlaysThePhonesSongs() throws Exception {
		SpeakerBox box = Launch.wire(ONE, TWO);
		box.mode = Constant.MODE_USB;
		Activity player = openPlayer(true).get();
		// Opening the player while linked switches the box to BT mode. The test waits for both the
		// box and the icon.
		await(() -> box.mode == Constant.MODE_BT
				&& backgroundName(player.findViewById(R.id.bt_player_icon)).equals("ic_bt_background_blue"));

		View play = player.findViewById(R.id.ibtn_bt_play);
		// Nothing has been picked, so the first play uses index 0, "One".
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("One", Steps.text(player, R.id.bt_player_file_name));
		assertEquals("01:40", Steps.text(player, R.id.tv_bt_playering_duration));
		// While playing, the button shows the pause image.
		assertEquals("player_btn_player_pause", backgroundName(play));

		// Next goes to (0 + 1) % 2 = 1, "Two". Previous then goes to (1 + 2 - 1) % 2 = 0, "One".
		player.findViewById(R.id.ibtn_bt_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Two", Steps.text(player, R.id.bt_player_file_name));
		player.findViewById(R.id.ibtn_bt_pre).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("One", Steps.text(player, R.id.bt_player_file_name));

		SeekBar progress = player.findViewById(R.id.seekbar_bt_playprogress);
		// For this 100 s song, progress 98 lands at 98 s. One second of idling later the clock
		// reads 01:39 and the bar reads 99.
		progress.setProgress(98);
		shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("01:39", Steps.text(player, R.id.tv_bt_playing_time));
		assertEquals(99, progress.getProgress());

		// at the song's end the next one plays
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Two", Steps.text(player, R.id.bt_player_file_name));

		// A second click pauses playback, so getplaystate is false and the button shows the play
		// image again.
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Launch.service.getplaystate());
		assertEquals("player_btn_player_play", backgroundName(play));
	}

	@Test
	public void theSongPickedFromThePhonesListPlays() throws Exception {
		Launch.wire(ONE, TWO);
		ActivityController<? extends Activity> player = openPlayer(false);
		player.get().findViewById(R.id.ibtn_bt_songlist).performClick();
		ActivityController<? extends Activity> list = Steps.follow(player);
		ListView songs = list.get().findViewById(R.id.local_music_list);
		// The list is bound without a box link because Bluetooth is on, and it shows both wired
		// songs.
		assertEquals(2, songs.getAdapter().getCount());

		// Row 1 plays "Two" and closes the list.
		Steps.clickRow(songs, 1);
		assertTrue(list.get().isFinishing());
		list.pause();
		player.resume();
		// The list pauses and unbinds. The player then resumes, and one second of idling lets the
		// play-info message update the name.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Two", Steps.text(player.get(), R.id.bt_player_file_name));
		assertEquals("player_btn_player_pause", backgroundName(player.get().findViewById(R.id.ibtn_bt_play)));
	}

	@Test
	public void volumeBarAndEqButtonsChangeTheBoxAndShowItsReports() throws Exception {
		SpeakerBox box = Launch.wire();
		Activity player = openPlayer(true).get();
		await(() -> Launch.service.get_mode_cur() == Constant.MODE_BT);

		View panel = player.findViewById(R.id.bt_ll_player_voice);
		player.findViewById(R.id.ibtn_bt_vol).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		SeekBar volume = player.findViewById(R.id.seekbar_bt_voice);
		// Drives the listener as a user move to 20. The wait checks both the box's volume and the
		// bar, which is updated from the box's volume report.
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 20, true);
		await(() -> box.volume == 20 && volume.getProgress() == 20);
		// The panel hides itself after three idle seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, panel.getVisibility());

		player.findViewById(R.id.ibtn_bt_eq).performClick();
		// Each EQ button sets the box's EQ (1, then 0). Its image turns blue once the box reports
		// back.
		await(() -> box.eq == 1 && imageName(player.findViewById(R.id.ibtn_bt_eq)).equals("ic_eq_eq_blue"));
		player.findViewById(R.id.ibtn_bt_eq2).performClick();
		await(() -> box.eq == 0 && imageName(player.findViewById(R.id.ibtn_bt_eq2)).equals("ic_eq_flat_blue"));
	}

	@Test
	public void withBluetoothOffTheEqButtonsOnlyHideTheVolumePanelAndSeekingDoesNothing() throws Exception {
		Launch.wire(ONE);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// The player is opened straight from an intent with selectMode 3 while Bluetooth is off.
		Activity player = Launch.open(new Intent(RuntimeEnvironment.getApplication(), MusicPlayer.class).putExtra("selectMode", 3)).get();

		View panel = player.findViewById(R.id.bt_ll_player_voice);
		// The volume panel is shown before each EQ click, so the check proves the click hides it.
		for (int eq : new int[] { R.id.ibtn_bt_eq, R.id.ibtn_bt_eq2 }) {
			player.findViewById(R.id.ibtn_bt_vol).performClick();
			player.findViewById(eq).performClick();
			assertEquals(View.GONE, panel.getVisibility());
		}
		SeekBar progress = player.findViewById(R.id.seekbar_bt_playprogress);
		// There is no assertion; the test passes as long as stopping a seek with no link throws
		// nothing.
		shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
	}
}
