package com.dorsavik.btmusicplayer.musicservice;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

import com.dorsavik.btmusicplayer.utility.Constant;
import com.dorsavik.btmusicplayer.utility.DebugLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Holds the serial link to the speaker box and the phone's own player. Every screen starts and
 * binds it, registers its one handler, and reads the box's last reported state from here.
 *
 * Frames are 0x55 0xAA LEN GROUP CMD payload[LEN] CS (see Constant); the box answers with
 * GROUP | 0x80. Events whose layout Constant does not give, all numbers big-endian:
 * 81 04 device links: one byte of Constant.USB_LINK | SD_LINK | AUX_LINK.
 * 82 02 file count: two bytes.
 * 82 04 file name: the file number (two bytes), then the name in UTF-8.
 * 83 20 play status: play state (one byte, 3 = playing), repeat mode (one byte), file number,
 * current seconds and total seconds (two bytes each).
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

	private static final String TAG = "MusicService";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int MESSAGE_CHEKC_MODE_CUR = 10;
	public static final int MESSAGE_BT_AUX_RETURN = 14;

	// Link states: 0 none, 2 connecting, 3 connected.
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final IBinder mBinder = new LocalBinder();
	private final SongClass mSongClass = new SongClass();
	private Handler mHandler = null;
	private int mState = STATE_NONE;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	private SongFileList mSongFileList = new SongFileList(0);
	private MediaPlayer mMediaPlayer;
	private boolean mPrepared = false;
	private int mSongSeq = 0;
	private final Handler mTimeHandler = new Handler();
	private final Runnable mPlayInfoTask = new Runnable() {
		@Override
		public void run() {
			showPlayInfo();
		}
	};

	public class LocalBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLogger.d(TAG, "onCreate");
		loadSongList();
	}

	/**
	 * mode is the calling screen's mode; messages go to the one handler whichever it is.
	 */
	public synchronized void setHandler(Handler handler, int mode) {
		mHandler = handler;
	}

	public synchronized Handler getHandler() {
		return mHandler;
	}

	// The messages still queued for that screen go too: it has let the service go.
	public synchronized void removeHandler() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(this);
		}
		mHandler = null;
	}

	private synchronized void sendMessage(int what, int arg1) {
		if (mHandler != null) {
			mHandler.obtainMessage(what, arg1, -1, this).sendToTarget();
		}
	}

	//*************************** the link to the box ***********************************

	public synchronized int getState() {
		return mState;
	}

	// Message 3 tells the screens of every change.
	private synchronized void setState(int state) {
		DebugLogger.d(TAG, "setState " + mState + " -> " + state);
		mState = state;
		sendMessage(3, state);
	}

	/**
	 * The home screen asks again on every rebind, so a link that is up or coming up is kept.
	 */
	public synchronized void connect(BluetoothDevice device) {
		if (mState != STATE_NONE) {
			return;
		}
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	public synchronized void stop() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		setState(STATE_NONE);
	}

	public void write(byte[] out) {
		ConnectedThread thread;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			thread = mConnectedThread;
		}
		thread.write(out);
	}

	private synchronized void connected(ConnectThread thread, BluetoothSocket socket) {
		if (mConnectThread != thread) {
			thread.cancel();
			return;
		}
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
	}

	// A failed connect or a lost link ends in state 0, unless stop() already ended it.
	private synchronized void linkEnded(Thread thread) {
		if (mConnectThread == thread || mConnectedThread == thread) {
			mConnectThread = null;
			mConnectedThread = null;
			setState(STATE_NONE);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private volatile BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device) {
			mDevice = device;
		}

		@Override
		public void run() {
			try {
				mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mSocket.connect();
			} catch (IOException e) {
				DebugLogger.i(TAG, "connect failed: " + e);
				cancel();
				linkEnded(this);
				return;
			}
			connected(this, mSocket);
		}

		void cancel() {
			try {
				if (mSocket != null) {
					mSocket.close();
				}
			} catch (IOException e) {
				DebugLogger.i(TAG, "close failed: " + e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		// the frame read so far: a frame may arrive split over reads, or several in one read
		private final byte[] mFrame = new byte[6 + 255];
		private int mFrameLength = 0;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			try {
				InputStream in = mSocket.getInputStream();
				for (int count; (count = in.read(buffer)) > 0;) {
					for (int i = 0; i < count; i++) {
						receive(buffer[i]);
					}
				}
			} catch (IOException e) {
				DebugLogger.i(TAG, "link lost: " + e);
			}
			cancel();
			linkEnded(this);
		}

		private void receive(byte b) {
			if ((mFrameLength == 0 && b != Constant.SOP1) || (mFrameLength == 1 && b != Constant.SOP2)) {
				mFrameLength = 0;
				return;
			}
			mFrame[mFrameLength++] = b;
			if (mFrameLength > 2 && mFrameLength == (mFrame[2] & 0xff) + 6) {
				int sum = 0;
				for (int i = 2; i < mFrameLength; i++) {
					sum += mFrame[i];
				}
				if ((sum & 0xff) == 0) {
					onEvent(mFrame);
				} else {
					DebugLogger.i(TAG, "checksum error, frame dropped");
				}
				mFrameLength = 0;
			}
		}

		void write(byte[] buffer) {
			try {
				mSocket.getOutputStream().write(buffer);
			} catch (IOException e) {
				DebugLogger.i(TAG, "write failed: " + e);
			}
		}

		void cancel() {
			// Wakes a read that the closing socket leaves waiting.
			interrupt();
			try {
				mSocket.close();
			} catch (IOException e) {
				DebugLogger.i(TAG, "close failed: " + e);
			}
		}
	}

	private static int word(byte[] frame, int index) {
		return ((frame[index] & 0xff) << 8) | (frame[index + 1] & 0xff);
	}

	// Stores what the box reported and tells the screen.
	private void onEvent(byte[] frame) {
		switch (((frame[3] & 0xff) << 8) | (frame[4] & 0xff)) {
		case 0x8101: // evnt_mode_next: the box changed its mode by itself
			mSongClass.setmode_cur(frame[5]);
			sendMessage(MESSAGE_BT_AUX_RETURN, 0);
			break;
		case 0x8103: // evnt_mode_get
			mSongClass.setmode_cur(frame[5]);
			sendMessage(6, 0);
			break;
		case 0x8104:
			mSongClass.set_device_link(frame[5]);
			sendMessage(5, 0);
			break;
		case 0x8202:
			mSongClass.set_file_sum(word(frame, 5));
			sendMessage(9, 0);
			break;
		case 0x8204:
			mSongClass.set_file_seq(word(frame, 5));
			mSongClass.set_file_name(new String(frame, 7, (frame[2] & 0xff) - 2, StandardCharsets.UTF_8));
			sendMessage(8, 0);
			break;
		case 0x8320:
			mSongClass.set_playstate(frame[5]);
			mSongClass.set_playmode_cur(frame[6]);
			mSongClass.set_file_seq(word(frame, 7));
			mSongClass.set_curr_playtime(word(frame, 9));
			mSongClass.set_total_playtime(word(frame, 11));
			sendMessage(7, 0);
			break;
		case 0x8404: // event_audio_volget
			mSongClass.set_vol_cur(frame[5] & 0xff);
			sendMessage(12, 0);
			break;
		case 0x8406: // event_audio_getEQ
			mSongClass.set_EQ_cur(frame[5]);
			sendMessage(13, 0);
			break;
		default:
			break;
		}
	}

	//*************************** the box's state ***********************************

	public int get_mode_cur() {
		return mSongClass.getmode_cur();
	}

	public boolean isLinkUSB() {
		return (mSongClass.get_device_link() & Constant.USB_LINK) != 0;
	}

	public boolean isLinkSD() {
		return (mSongClass.get_device_link() & Constant.SD_LINK) != 0;
	}

	public boolean isLinkAUX() {
		return (mSongClass.get_device_link() & Constant.AUX_LINK) != 0;
	}

	public int get_vol_cur() {
		return mSongClass.get_vol_cur();
	}

	public int get_EQ_cur() {
		return mSongClass.get_EQ_cur();
	}

	public int get_playstate() {
		return mSongClass.get_playstate();
	}

	public byte get_playmode_cur() {
		return mSongClass.get_playmode_cur();
	}

	public void next_playmode_cur() {
		mSongClass.next_playmode_cur();
	}

	public int get_total_playtime() {
		return mSongClass.get_total_playtime();
	}

	public int get_curr_playtime() {
		return mSongClass.get_curr_playtime();
	}

	public int get_file_seq() {
		return mSongClass.get_file_seq();
	}

	public void set_file_seq(int val) {
		mSongClass.set_file_seq(val);
	}

	public void next_file_seq() {
		mSongClass.next_file_seq();
	}

	public int get_file_sum() {
		return mSongClass.get_file_sum();
	}

	public void set_file_sum(int val) {
		mSongClass.set_file_sum(val);
	}

	public void set_folder_sum(int val) {
		mSongClass.set_folder_sum(val);
	}

	public String get_file_name() {
		return mSongClass.get_file_name();
	}

	//*************************** the phone's own music ***********************************

	private void loadSongList() {
		// The column order is the one SongFileList.setCursor reads.
		String[] projection = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.SIZE };
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
		if (cursor == null) {
			return;
		}
		mSongFileList = new SongFileList(cursor.getCount());
		for (int i = 0; cursor.moveToNext(); i++) {
			mSongFileList.setCursor(i, cursor);
		}
		mSongFileList.setSongListLength(cursor.getCount());
		cursor.close();
	}

	public int getSongListLength() {
		return mSongFileList.getSongListLength();
	}

	public String getSongName(int seq) {
		return seq < getSongListLength() ? mSongFileList.get_titles(seq) : "";
	}

	public String getSongName() {
		return getSongName(mSongSeq);
	}

	public void playLocalMusic(int seq) {
		mSongSeq = seq;
		mPrepared = false;
		playLocalMusic();
	}

	public void playLocalMusic() {
		if (getSongListLength() == 0) {
			return;
		}
		if (!mPrepared) {
			try {
				if (mMediaPlayer == null) {
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setOnCompletionListener(this);
				}
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(this, ContentUris.withAppendedId(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mSongFileList.get_ids(mSongSeq)));
				mMediaPlayer.prepare();
				mPrepared = true;
			} catch (IOException e) {
				DebugLogger.i(TAG, "cannot play: " + e);
				return;
			}
		}
		mMediaPlayer.start();
		showPlayInfo();
	}

	public void pauseLocalMusic() {
		if (getplaystate()) {
			mMediaPlayer.pause();
			showPlayInfo();
		}
	}

	public boolean getplaystate() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public void nextOne() {
		if (getSongListLength() > 0) {
			playLocalMusic((mSongSeq + 1) % getSongListLength());
		}
	}

	public void lastOne() {
		if (getSongListLength() > 0) {
			playLocalMusic((mSongSeq + getSongListLength() - 1) % getSongListLength());
		}
	}

	public void seekPlay(int ms) {
		if (mPrepared) {
			mMediaPlayer.seekTo(ms);
			showPlayInfo();
		}
	}

	public int getduration() {
		return mPrepared ? mMediaPlayer.getDuration() : 0;
	}

	public int getcurrTime() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	// Message 1 now, and again each second while the song plays.
	private void showPlayInfo() {
		mTimeHandler.removeCallbacks(mPlayInfoTask);
		sendMessage(1, 0);
		if (getplaystate()) {
			mTimeHandler.postDelayed(mPlayInfoTask, 1000);
		}
	}

	// At a song's end the next one plays.
	@Override
	public void onCompletion(MediaPlayer mp) {
		nextOne();
		sendMessage(2, 0);
	}
}
