/*
 * Robolectric tests of MusicService's frame reader, handler clearing and failed connect. link()
 * connects the service to the box address and returns the socket's input feeder. Bytes written
 * there are what the ConnectedThread reads as the box's replies.
 */
package com.dorsavik.btmusicplayer.musicservice;

import static com.dorsavik.btmusicplayer.Launch.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.dorsavik.btmusicplayer.Launch;
import com.dorsavik.btmusicplayer.SpeakerBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

	private final BluetoothDevice box = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SpeakerBox.ADDRESS);
	private BluetoothSocket socket;
	private MusicService service;

	// The service linked to the box's socket; the test speaks for the box.
	private OutputStream link() throws Exception {
		Launch.wire();
		service = Launch.service;
		socket = box.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		service.connect(box);
		await(() -> service.getState() == 3);
		return shadowOf(socket).getInputStreamFeeder();
	}

	private static byte[] frame(int group, int command, int value) {
		// LEN is 1, and the last byte makes everything from LEN on sum to 0 mod 256. For
		// frame(0x84, 0x04, 20): 1 + 132 + 4 + 20 = 157, so the checksum byte is 99, and 157 + 99
		// = 256.
		return new byte[] { 0x55, (byte) 0xAA, 1, (byte) group, (byte) command, (byte) value,
				(byte) -(1 + group + command + value) };
	}

	@Test
	public void aFrameWithABadChecksumIsDropped() throws Exception {
		OutputStream fromBox = link();
		byte[] volume = frame(0x84, 0x04, 20);
		// The sum becomes 1 mod 256, so the volume frame is dropped. The EQ frame that follows
		// shows reading went on.
		volume[6]++;
		fromBox.write(volume);
		fromBox.write(frame(0x84, 0x06, 1));

		await(() -> service.get_EQ_cur() == 1);
		assertEquals(0, service.get_vol_cur());
	}

	@Test
	public void aFrameSplitOverReadsAndTwoFramesInOneReadAreRead() throws Exception {
		OutputStream fromBox = link();
		byte[] volume = frame(0x84, 0x04, 20);
		byte[] eq = frame(0x84, 0x06, 1);
		byte[] rest = new byte[3 + eq.length];
		// rest holds the volume frame's last three bytes, then the whole EQ frame. The frame state
		// must carry four bytes across reads, then finish one frame and read a second from the
		// same buffer.
		System.arraycopy(volume, 4, rest, 0, 3);
		System.arraycopy(eq, 0, rest, 3, eq.length);

		fromBox.write(volume, 0, 4);
		// The pause lets the first four bytes be read on their own.
		Thread.sleep(100);
		fromBox.write(rest);
		await(() -> service.get_vol_cur() == 20 && service.get_EQ_cur() == 1);
	}

	@Test
	public void removeHandlerDropsTheMessagesStillQueuedForThatScreen() throws Exception {
		OutputStream fromBox = link();
		Handler screen = new Handler(Looper.getMainLooper());
		service.setHandler(screen, 0);
		fromBox.write(frame(0x84, 0x04, 20));
		// The main looper is not idled here, so message 12 stays queued. The loop waits up to ten
		// seconds for it.
		for (long end = System.currentTimeMillis() + 10000; !screen.hasMessages(12); Thread.sleep(5)) {
			assertTrue(System.currentTimeMillis() < end);
		}

		// Messages carry the service as their object, so removing callbacks and messages for that
		// token clears them.
		service.removeHandler();
		assertFalse(screen.hasMessages(12));
	}

	@Test
	public void aFailedConnectEndsInStateZero() throws Exception {
		Launch.wire();
		service = Launch.service;
		List<Integer> states = new ArrayList<>();
		service.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				states.add(msg.arg1);
			}
		}, 0);
		// Closing the device's socket first makes the service's connect throw, so the thread ends
		// in linkEnded.
		box.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();

		service.connect(box);
		// The handler records arg1 of every message. connect sends state 2 while holding the lock,
		// and linkEnded waits for the same lock before sending 0, so the order is fixed.
		await(() -> states.size() == 2);
		assertEquals(List.of(2, 0), states);
		assertEquals(0, service.getState());
	}
}
