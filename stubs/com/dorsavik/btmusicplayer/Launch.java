package com.dorsavik.btmusicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.dorsavik.btmusicplayer.musicservice.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The start, a stand-in for what Android does around the app and Robolectric leaves to its caller:
 * Bluetooth on, the speaker box stand-in paired, the media-library stand-in holding the phone's
 * songs, MusicService created and handed to bindService (with unbind not calling
 * onServiceDisconnected, as on Android), and the activity that the manifest's launcher intent
 * names. Run as `mvn test -Dtest=Launch`, it opens the app and prints the home screen; the tests
 * start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	public static SpeakerBox box;
	public static MusicService service;

	public static SpeakerBox wire(MediaLibrary.Song... songs) throws Exception {
		if (box != null) {
			box.stop();
			service.removeHandler();
			service.stop();
		}
		Application application = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(SpeakerBox.ADDRESS);
		shadowOf(device).setName(SpeakerBox.NAME);
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER)));
		shadowOf(adapter).setBondedDevices(Set.of(device));
		box = new SpeakerBox();

		MediaLibrary.install(application, songs);
		service = Robolectric.buildService(MusicService.class).create().get();
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, MusicService.class), service.onBind(null));
		shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
		return box;
	}

	public static ActivityController<? extends Activity> open() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		return open(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
	}

	// Builds and resumes the screen an intent names, as Android would.
	public static ActivityController<? extends Activity> open(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	// Runs the main looper until the condition holds; the box and the link live on threads of their own.
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
		}
	}

	public static String imageName(ImageButton button) {
		return RuntimeEnvironment.getApplication().getResources()
				.getResourceEntryName(shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	public static String backgroundName(View view) {
		return RuntimeEnvironment.getApplication().getResources()
				.getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
	}

	@Test
	public void main() throws Exception {
		wire(new MediaLibrary.Song("Morning", "The Band", 185000),
				new MediaLibrary.Song("Evening", "The Band", 201000));
		Activity home = open().get();
		String highlighted = "none";
		for (int id : new int[] { R.id.button_bt, R.id.button_usb, R.id.button_tf, R.id.button_aux }) {
			if (imageName(home.findViewById(id)).endsWith("_blue")) {
				highlighted = imageName(home.findViewById(id));
			}
		}
		System.out.println("Home screen (" + home.getClass().getSimpleName() + ")");
		System.out.println("  Bluetooth button: " + backgroundName(home.findViewById(R.id.ibtn_main_bt)));
		System.out.println("  highlighted mode: " + highlighted);
		System.out.println("  paired: " + SpeakerBox.NAME + " " + SpeakerBox.ADDRESS + "; phone songs: "
				+ service.getSongListLength());
	}
}
