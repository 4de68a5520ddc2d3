/*
 * Exercises the USB player and its song list under Robolectric, using the simulated speaker box
 * with USB and AUX linked. openUsbPlayer connects from the home screen and follows the USB button;
 * each test then presses controls and waits until both the box's fields and the screen's text or
 * drawables show the result. The last test opens the player directly with Bluetooth off and checks
 * that its buttons change nothing. Launch.wire must run first in every test, because it builds the
 * box and the service that the screens bind.
 */
package com.dorsavik.btmusicplayer.mvplayer;

import static com.dorsavik.btmusicplayer.Launch.await;
import static com.dorsavik.btmusicplayer.Launch.backgroundName;
import static com.dorsavik.btmusicplayer.Launch.imageName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dorsavik.btmusicplayer.Launch;
import com.dorsavik.btmusicplayer.R;
import com.dorsavik.btmusicplayer.SpeakerBox;
import com.dorsavik.btmusicplayer.Steps;
import com.dorsavik.btmusicplayer.db.SongInfoData;
import com.dorsavik.btmusicplayer.db.SongInfoRecordDBManager;
import com.dorsavik.btmusicplayer.utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MVPlayerTest {

	// Home, connected to a box with a USB stick and AUX linked, then the USB button.
	private static ActivityController<? extends Activity> openUsbPlayer(SpeakerBox box) throws Exception {
		// There is no SD link, so the box refuses TF mode and the TF button below is expected to
		// start nothing.
		box.links = Constant.USB_LINK | Constant.AUX_LINK;
		ActivityController<? extends Activity> home = Launch.open();
		Steps.connect(home);
		await(() -> Launch.service.isLinkUSB());

		home.get().findViewById(R.id.button_tf).performClick();
		// No started activity confirms that the TF press had no effect before USB is pressed.
		assertNull(shadowOf(home.get()).getNextStartedActivity());
		home.get().findViewById(R.id.button_usb).performClick();
		return Steps.follow(home);
	}

	@Test
	public void usbPlayerSwitchesTheBoxToUsbAndItsButtonsDriveIt() throws Exception {
		SpeakerBox box = Launch.wire();
		box.usbSongs.addAll(List.of("first.mp3", "second.mp3"));
		Activity player = openUsbPlayer(box).get();
		// Selecting a mode resets the box to file 1, so the first USB song's name is shown.
		await(() -> box.mode == Constant.MODE_USB && Steps.text(player, R.id.mv_player_file_name).equals("first.mp3"));
		assertEquals("ic_usb_background_blue", backgroundName(player.findViewById(R.id.mv_player_icon)));
		// The box reports a fixed 180-second length in every status frame, which is 03:00.
		assertEquals("03:00", Steps.text(player, R.id.tv_player_playering_duration));

		player.findViewById(R.id.ibtn_mv_eq).performClick();
		await(() -> box.eq == 1);
		// Advancing the main looper's clock by one second makes the box, timed by SystemClock,
		// send its once-a-second status report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> imageName(player.findViewById(R.id.ibtn_mv_eq)).equals("ic_eq_eq_blue"));

		player.findViewById(R.id.ibtn_mv_play).performClick();
		await(() -> backgroundName(player.findViewById(R.id.ibtn_mv_play)).equals("player_btn_player_pause"));
		player.findViewById(R.id.ibtn_mv_next).performClick();
		await(() -> Steps.text(player, R.id.mv_player_file_name).equals("second.mp3"));
		player.findViewById(R.id.ibtn_mv_pre).performClick();
		await(() -> Steps.text(player, R.id.mv_player_file_name).equals("first.mp3"));

		player.findViewById(R.id.ibtn_mv_playmode).performClick();
		// The box stores the repeat byte the phone sends, so one press from the default
		// PLAY_MODE_ALL yields 1, drawn as the repeat-one icon.
		await(() -> box.repeat == 1
				&& backgroundName(player.findViewById(R.id.ibtn_mv_playmode)).equals("player_btn_player_mode_circleone"));

		SeekBar progress = player.findViewById(R.id.seekbar_mv_playprogress);
		progress.setProgress(75);
		// setProgress alone does not end tracking, so the seek is triggered by calling
		// onStopTrackingTouch directly.
		shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
		// The box divides the sent milliseconds by 1000, so progress 75 gives 75 seconds, shown as
		// 01:15.
		await(() -> box.seconds == 75 && Steps.text(player, R.id.tv_player_playing_time).equals("01:15"));
	}

	@Test
	public void songListSyncsTheBoxsNamesAndPlaysThePick() throws Exception {
		SpeakerBox box = Launch.wire();
		box.usbSongs.addAll(List.of("a.mp3", "b.mp3", "c.mp3"));
		ActivityController<? extends Activity> player = openUsbPlayer(box);
		// Waits for the service's own mode to become USB before the song list is opened.
		await(() -> Launch.service.get_mode_cur() == Constant.MODE_USB);
		player.get().findViewById(R.id.ibtn_mv_songlist).performClick();
		Activity songList = Steps.follow(player).get();
		ListView list = songList.findViewById(R.id.features_listview);
		assertEquals("main_bg01", backgroundName(list));

		songList.findViewById(R.id.sync_songlist).performClick();
		// Syncing asks the box for its file count and then for each name, so three rows appear.
		await(() -> list.getAdapter().getCount() == 3);
		// The synced names are also stored in the database named USB_ID; the third row has id 3,
		// so ids follow the 1-based file numbers.
		SongInfoRecordDBManager database = new SongInfoRecordDBManager(RuntimeEnvironment.getApplication(), "USB_ID");
		List<SongInfoData> stored = database.getRecordedSongInfo();
		database.closeDB();
		assertEquals("c.mp3", stored.get(2).getSongName());
		assertEquals(3, stored.get(2).getSongId());

		Steps.clickRow(list, 1);
		// Row index 1 is the second song, so the box plays file 2; the box sets playState to 3 on
		// every play command.
		await(() -> box.file == 2 && box.playState == 3);
	}

	@Test
	public void withBluetoothOffTheButtonsDoNothing() throws Exception {
		Launch.wire();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// With the adapter disabled, the player is opened straight from an intent, without any
		// connection being made.
		Activity player = Launch.open(new Intent(RuntimeEnvironment.getApplication(), MVPlayer.class).putExtra("selectMode", 2)).get();

		for (int button : new int[] { R.id.ibtn_mv_playmode, R.id.ibtn_mv_pre, R.id.ibtn_mv_play, R.id.ibtn_mv_next,
				R.id.ibtn_mv_eq, R.id.ibtn_mv_eq2 }) {
			player.findViewById(button).performClick();
		}
		// The play mode button would change this value, so PLAY_MODE_ALL remaining shows that none
		// of the presses acted.
		assertEquals(Constant.PLAY_MODE_ALL, Launch.service.get_playmode_cur());
	}
}
