/*
 * Robolectric tests of the home screen. They check the Bluetooth button's image through connect
 * and disconnect, the toast and absence of binding when Bluetooth is off, and the options menu.
 * They also check the jump to system settings when no device is bonded, the paired list's
 * placeholder row, and the mode highlight as the box reports new modes. Each test calls
 * Launch.wire() before it opens a screen.
 */
package com.dorsavik.btmusicplayer;

import static com.dorsavik.btmusicplayer.Launch.await;
import static com.dorsavik.btmusicplayer.Launch.backgroundName;
import static com.dorsavik.btmusicplayer.Launch.imageName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dorsavik.btmusicplayer.utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void homeScreenOpensWithTheDisconnectedLinkImage() throws Exception {
		Launch.wire();
		Activity home = Launch.open().get();

		assertTrue(home instanceof MainActivity);
		// No box has been picked yet, so the button shows the disconnected image.
		assertEquals("main_bluetooth_disconnnect", backgroundName(home.findViewById(R.id.ibtn_main_bt)));
	}

	@Test
	public void withBluetoothOffTheHomeScreenToastsAndBindsNothing() throws Exception {
		Launch.wire();
		// The adapter is switched off before the screen opens, so the screen already sees it off
		// when it is created.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Launch.open();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.open_bluetooth), ShadowToast.getTextOfLatestToast());
		// An empty list of bound connections shows the screen did not bind the service.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void optionsMenuHoldsTheSettingsItem() throws Exception {
		Launch.wire();
		Activity home = Launch.open().get();
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);

		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
	}

	@Test
	public void connectsToThePickedBoxAndDisconnects() throws Exception {
		Launch.wire();
		ActivityController<? extends Activity> home = Launch.open();
		ImageButton link = home.get().findViewById(R.id.ibtn_main_bt);
		// Uses the same UUID as MusicService. The test relies on the device returning the same
		// socket for it, so blocking here holds the service in connecting state.
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SpeakerBox.ADDRESS)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		shadowOf(socket).blockConnect();

		Steps.pickBox(home);
		await(() -> backgroundName(link).equals("main_bluetooth_connnecting"));
		// Unblocking lets the connect finish, and the button moves to the connected image.
		shadowOf(socket).unblockConnect();
		await(() -> backgroundName(link).equals("main_bluetooth_connected"));

		// Clicking the button while linked stops the link, leaving state 0.
		link.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, Launch.service.getState());
		assertEquals("main_bluetooth_disconnnect", backgroundName(link));

		// back on the home screen later, the box is not linked again
		ShadowBluetoothDevice.reset();
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SpeakerBox.ADDRESS)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).blockConnect();
		home.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, Launch.service.getState());
	}

	@Test
	public void withNoBondedDeviceTheBluetoothButtonOpensTheSystemSettings() throws Exception {
		Launch.wire();
		// With no bonded devices, the button starts the system Bluetooth settings instead of the
		// paired list.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of());
		Activity home = Launch.open().get();
		home.findViewById(R.id.ibtn_main_bt).performClick();

		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void thePairedListKnowsItsPlaceholderRowAfterTheBoxIsUnpaired() throws Exception {
		Launch.wire();
		ActivityController<? extends Activity> home = Launch.open();
		home.get().findViewById(R.id.ibtn_main_bt).performClick();
		ActivityController<? extends Activity> list = Steps.follow(home);
		// The bonded box is listed, so the flag is still false.
		assertFalse(PairedDevicesList.isNoDevFlag);

		// unpaired in the system settings, then back to the list
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of());
		// Runs the list's lifecycle as when coming back from settings. With nothing bonded, the
		// first row becomes the placeholder text and the static flag turns true.
		list.pause().stop().restart().resume();
		ListView rows = list.get().findViewById(R.id.paired_devices);
		assertEquals("No Devices", rows.getAdapter().getItem(0));
		assertTrue(PairedDevicesList.isNoDevFlag);
	}

	@Test
	public void highlightsTheModeTheBoxReportsAndAsksAgainEveryThreeSeconds() throws Exception {
		SpeakerBox box = Launch.wire();
		box.mode = Constant.MODE_USB;
		ActivityController<? extends Activity> home = Launch.open();
		Steps.connect(home);
		await(() -> imageName(home.get().findViewById(R.id.button_usb)).equals("ic_button_usb_blue"));

		box.mode = Constant.MODE_LINEIN;
		// Idling three seconds runs the next periodic ask, so the new mode is read back. Aux then
		// turns blue and USB loses its highlight.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		await(() -> imageName(home.get().findViewById(R.id.button_aux)).equals("ic_button_aux_blue"));
		assertEquals("ic_button_usb", imageName(home.get().findViewById(R.id.button_usb)));

		// the asking ends with the screen
		home.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// A next scheduled time of zero means no task is left on the main looper, so the asking
		// stopped when the screen was destroyed.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
