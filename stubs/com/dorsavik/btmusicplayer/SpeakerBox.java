package com.dorsavik.btmusicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import com.dorsavik.btmusicplayer.utility.Constant;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-in for the speaker box, a device that is not rebuilt here. It takes the one RFCOMM
 * socket that Robolectric hands out before the phone does, and on one thread answers the phone's
 * command frames from its own state, as the box would: mode select (BT always; USB, TF and AUX
 * only while linked), mode and link queries, volume set, 3D EQ toggle, file count and file names
 * of the current source, select song, play, next, previous, repeat mode and seek. It reports its
 * volume and EQ after each change, and its play status after each change and each second (of
 * the main looper's clock) while it is in USB or TF mode and that source holds songs, playing or
 * not; its seconds advance only while it plays. The event layouts are the ones MusicService names
 * at its top.
 */
public class SpeakerBox implements Runnable {

	public static final String ADDRESS = "00:11:22:33:44:55";
	public static final String NAME = "Speaker";
	private static final int SONG_SECONDS = 180;

	// what the box holds, set by whoever creates it
	public volatile int links = 0;
	public final List<String> usbSongs = new CopyOnWriteArrayList<>();
	public final List<String> tfSongs = new CopyOnWriteArrayList<>();

	// its state
	public volatile int mode = Constant.MODE_IDLE;
	public volatile int volume = 16;
	public volatile int eq = 0;
	public volatile int playState = 0;
	public volatile int repeat = Constant.PLAY_MODE_ALL;
	public volatile int file = 1;
	public volatile int seconds = 0;

	private final InputStream fromPhone;
	private final OutputStream toPhone;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private final Random random = new Random();
	private volatile boolean running = true;
	private long lastTick;

	public SpeakerBox() throws IOException {
		BluetoothSocket socket = ShadowBluetoothDevice.newInstance(ADDRESS)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		fromPhone = shadowOf(socket).getOutputStreamSink();
		toPhone = shadowOf(socket).getInputStreamFeeder();
		Thread thread = new Thread(this, "SpeakerBox");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		running = false;
	}

	@Override
	public void run() {
		lastTick = SystemClock.uptimeMillis();
		while (running) {
			try {
				while (fromPhone.available() > 0) {
					pending.write(fromPhone.read());
				}
				takeFrames();
				for (; SystemClock.uptimeMillis() - lastTick >= 1000; lastTick += 1000) {
					tick();
				}
				Thread.sleep(5);
			} catch (IOException | InterruptedException e) {
				// the phone's side is gone; the box drops what it had and waits for the next link
				pending.reset();
			}
		}
	}

	private void takeFrames() throws IOException {
		byte[] bytes = pending.toByteArray();
		int start = 0;
		while (bytes.length - start >= 6) {
			if (bytes[start] != Constant.SOP1 || bytes[start + 1] != Constant.SOP2) {
				start++;
				continue;
			}
			int end = start + 6 + (bytes[start + 2] & 0xff);
			if (end > bytes.length) {
				break;
			}
			byte sum = 0;
			for (int i = start + 2; i < end; i++) {
				sum += bytes[i];
			}
			if (sum == 0) {
				command(bytes, start + 3);
			}
			start = end;
		}
		pending.reset();
		pending.write(bytes, start, bytes.length - start);
	}

	private static int number(byte[] bytes, int at, int size) {
		int value = 0;
		for (int i = at; i < at + size; i++) {
			value = (value << 8) | (bytes[i] & 0xff);
		}
		return value;
	}

	private List<String> songs() {
		return mode == Constant.MODE_USB ? usbSongs : mode == Constant.MODE_SD ? tfSongs : new ArrayList<>();
	}

	// at is the group byte; the payload follows the command byte
	private void command(byte[] bytes, int at) throws IOException {
		int payload = at + 2;
		int songCount = songs().size();
		switch ((bytes[at] << 8) | bytes[at + 1]) {
		case 0x0102:
			select(bytes[payload]);
			break;
		case 0x0103:
			send(0x81, 0x03, mode);
			break;
		case 0x0104:
			send(0x81, 0x04, links);
			break;
		case 0x0202:
			send(0x82, 0x02, songCount >> 8, songCount);
			break;
		case 0x0204:
			int wanted = number(bytes, payload + 2, 2);
			if (wanted >= 1 && wanted <= songCount) {
				ByteArrayOutputStream name = new ByteArrayOutputStream();
				name.write(wanted >> 8);
				name.write(wanted);
				name.write(songs().get(wanted - 1).getBytes(StandardCharsets.UTF_8));
				send(0x82, 0x04, name.toByteArray());
			}
			break;
		case 0x0301:
			play(file);
			break;
		case 0x0304:
			play(file % Math.max(songCount, 1) + 1);
			break;
		case 0x0305:
			play(file > 1 ? file - 1 : songCount);
			break;
		case 0x030A:
			seconds = number(bytes, payload, 4) / 1000;
			status();
			break;
		case 0x030E:
			play(number(bytes, payload, 2));
			break;
		case 0x0322:
			repeat = bytes[payload];
			status();
			break;
		case 0x0403:
			volume = bytes[payload] & 0xff;
			send(0x84, 0x04, volume);
			break;
		case 0x040C:
			eq ^= 1;
			send(0x84, 0x06, eq);
			break;
		default:
			break;
		}
	}

	private void select(int wanted) throws IOException {
		boolean linked = wanted == Constant.MODE_BT
				|| (wanted == Constant.MODE_USB && (links & Constant.USB_LINK) != 0)
				|| (wanted == Constant.MODE_SD && (links & Constant.SD_LINK) != 0)
				|| (wanted == Constant.MODE_LINEIN && (links & Constant.AUX_LINK) != 0);
		if (linked && wanted != mode) {
			mode = wanted;
			file = 1;
			seconds = 0;
			playState = 0;
			send(0x81, 0x01, mode);
			status();
		}
	}

	// Music commands act only on a source that holds songs.
	private void play(int wanted) throws IOException {
		if (wanted >= 1 && wanted <= songs().size()) {
			if (wanted != file) {
				file = wanted;
				seconds = 0;
			}
			playState = 3;
			status();
		}
	}

	private void tick() throws IOException {
		if (songs().isEmpty()) {
			return;
		}
		if (playState == 3 && ++seconds >= SONG_SECONDS) {
			seconds = 0;
			if (repeat == Constant.PLAY_MODE_RANDOM) {
				file = random.nextInt(songs().size()) + 1;
			} else if (repeat != Constant.PLAY_MODE_ONE) {
				file = file % songs().size() + 1;
			}
		}
		status();
	}

	private void status() throws IOException {
		if (!songs().isEmpty()) {
			send(0x83, 0x20, playState, repeat, file >> 8, file, seconds >> 8, seconds,
					SONG_SECONDS >> 8, SONG_SECONDS);
		}
	}

	private void send(int group, int command, int... payload) throws IOException {
		byte[] bytes = new byte[payload.length];
		for (int i = 0; i < payload.length; i++) {
			bytes[i] = (byte) payload[i];
		}
		send(group, command, bytes);
	}

	private void send(int group, int command, byte[] payload) throws IOException {
		byte[] frame = new byte[payload.length + 6];
		frame[0] = Constant.SOP1;
		frame[1] = Constant.SOP2;
		frame[2] = (byte) payload.length;
		frame[3] = (byte) group;
		frame[4] = (byte) command;
		System.arraycopy(payload, 0, frame, 5, payload.length);
		byte sum = 0;
		for (int i = 2; i < frame.length - 1; i++) {
			sum -= frame[i];
		}
		frame[frame.length - 1] = sum;
		toPhone.write(frame);
		toPhone.flush();
	}
}
