/*
 * Shows the playback state of a music player on a Bluetooth-connected device and sends it byte
 * commands through MusicService. onCreate builds the views and reads the mode the caller chose.
 * setupServ then starts and binds the service when Bluetooth is on. Once connected, mHandler is
 * handed to the service and a 500 ms timer posts mode queries; messages arriving on mHandler drive
 * mode switching, file-name requests and screen refreshes. Each command is built by filling the
 * static byte arrays in Constant in place, stamping a checksum with CheckSum, and writing through
 * sendHex. onPause unbinds and stops the timer, and onResume binds again.
 */
package com.dorsavik.btmusicplayer.mvplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsavik.btmusicplayer.R;
import com.dorsavik.btmusicplayer.musicservice.MusicService;
import com.dorsavik.btmusicplayer.utility.Constant;
import com.dorsavik.btmusicplayer.utility.DebugLogger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class MVPlayer extends Activity {
	// Debugging
	private static final String TAG = "MVPlayer";
	private static final String TAG2 = "blueevent";
	private static final String TAG3 = "blueevent_back";
	private static final String TAG4 = "blueevent_back2";
	private static final String TAG5 = "blueevent2";

	private static int pCmdProgress = 0;

	/**
	 * Set in onServiceConnected and cleared on pause or disconnect; most handler cases use it
	 * without a null check.
	 */
	private MusicService mService = null;
	/**
	 * True as soon as bindService has been called, before any connection arrives, so onPause
	 * unbinds even when mService is still null.
	 */
	private boolean mBound = false;

	private ImageButton mMVButton_REPMODE;
	private ImageButton mMVButton_PREV;
	private ImageButton mMVButton_PLAY;
	private ImageButton mMVButton_NEXT;
	private ImageButton mMVButton_Vol;
	private ImageButton mMVButton_Folder;
	private ImageButton mMVButton_EQ;
	private ImageButton mMVButton_EQ2;

	private RelativeLayout ll_player_voice;
	private ImageView mPlayerView;

	private SeekBar mMVSeekBar_PlayBar;
	private SeekBar mMVSeekBar_VolBar;

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Mode the caller asked for; handler case 6 pushes the device toward it, and the song list
	 * opens only while the device reports it.
	 */
	int selectMode;
	private int vol_mute = 0;

	private int vbOnStatus = 0;

	/**
	 * Starts at the lowest level and is read only by show_batt.
	 */
	private int batt_cur = Constant.BATT_MIN;

	private Context mContext;

	/**
	 * Sequence number of the file whose name is on screen; 0xffff acts as "none shown", so the
	 * next reported sequence normally differs and triggers a file-info request.
	 */
	private int m_file_seq_back;

	public List<String> item_player = null;
	public List<String> path_player = null;
	public List<Integer> seqno_player = null;
	public String mypath = "";

	/**
	 * True while the user drags the progress thumb, so the periodic refresh does not move it under
	 * the finger.
	 */
	private boolean seekProcessflag = false;
	/**
	 * Same for the volume bar.
	 */
	private boolean seekVolumeflag = false;

	/**
	 * Created on connection and cancelled on pause, on disconnect, or once handler case 6 finds
	 * nothing left to switch.
	 */
	private Timer timer;
	private Animation showVoicePanelAnimation, hiddenVoicePanelAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLogger.i(TAG5, "onCreate2");
		super.onCreate(savedInstanceState);

		// Must run before initial(), because it sets mContext, which setupServ uses for toasts and
		// the service intent.
		onCreateView(savedInstanceState);

		Intent intent = this.getIntent();

		// A missing "selectMode" reads as 0, which matches neither SD nor USB mode.
		selectMode = intent.getIntExtra("selectMode", 0);

		this.initial();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void initial() {
		// Reset so the first status update requests the current file name.
		m_file_seq_back = 0xffff;

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		setupServ();
	}

	/**
	 * 
	 * 启动并绑定音乐服务
	 * 
	 */
	private void setupServ() {
		// With no adapter, or with Bluetooth off, only a toast is shown; mService stays null, so
		// every later sendHex does nothing.
		if (mBluetoothAdapter == null) {
			// 不支持蓝牙服务
			Toast.makeText(mContext, R.string.not_support_bluetooth,
					Toast.LENGTH_SHORT).show();
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				Toast.makeText(mContext, R.string.open_bluetooth,
						Toast.LENGTH_SHORT).show();
			} else {
				Intent ServiceIntent = new Intent();

				ServiceIntent.putExtra(Constant.BUTTON_TYPE, Constant.DEFAULT_BUTTON);
				ServiceIntent.setClass(mContext, MusicService.class);
				// Starting before binding keeps the service alive after this screen unbinds; the
				// bind passes flags 0, so it does not create the service by itself.
				startService(ServiceIntent);

				bindService(ServiceIntent, mServiceConnection, 0);
				mBound = true;
			}
		}
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			DebugLogger.d(TAG, "onServiceConnected");
			mService = ((MusicService.LocalBinder) rawBinder).getService();

			// Drops any handler left by another screen so that status messages come only to this
			// activity.
			if (mService.getHandler() != null) {
				mService.removeHandler();
			}

			// selectMode travels with the handler so the service also knows which medium was
			// chosen.
			mService.setHandler(mHandler, selectMode);

			// 暂停原本正在播放的本地音乐
			mService.pauseLocalMusic();

			timer = new Timer();
			// First query after 500 ms, then every 500 ms. The task runs on the timer thread and
			// only posts MESSAGE_CHEKC_MODE_CUR, so all sending and UI work happens on the
			// handler's thread.
			timer.schedule(new MyTask(), 500, 500);
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			DebugLogger.d(TAG, "onServiceDisconnected");
			// Detaches the handler and stops polling, since no service is left to query.
			mService.removeHandler();
			mService = null;

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	};

	/**
	 * 
	 * 定时器任务，定时去获取USB/TF卡的模式，以便切换歌曲信息界面
	 * 
	 */
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			// Posting rather than sending directly keeps sendHex and all view updates on the
			// handler's thread.
			Message message = new Message();
			message.what = MusicService.MESSAGE_CHEKC_MODE_CUR;
			mHandler.sendMessage(message);
		}
	}

	@Override
	protected void onDestroy() {
		DebugLogger.i(TAG5, "onDestroy2");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		DebugLogger.i(TAG5, "onPause2");

		// 页面中断时须及时释放handle与timer
		// The binding is released even before its connection has come.
		if (mBound) {
			// The service may not have connected yet, in which case mService is still null.
			if (mService != null) mService.removeHandler();
			unbindService(mServiceConnection);
			mBound = false;
			mService = null;

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		DebugLogger.i(TAG5, "onResume2");

		// Forces the file name to be fetched again after returning from another screen such as the
		// song list.
		m_file_seq_back = 0xffff;

		super.onResume();
		// 页面重新显示时须及时重新连接handle与timer
		setupServ();
	}

	@Override
	protected void onStart() {
		DebugLogger.i(TAG5, "onStart2");
		super.onStart();
	}

	@Override
	protected void onStop() {
		DebugLogger.i(TAG5, "onStop2");
		super.onStop();
	}

	private void onCreateView(Bundle savedInstanceState) {
		mContext = this;
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player_music);

		ll_player_voice = (RelativeLayout) findViewById(R.id.ll_player_voice);
		showVoicePanelAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_up_in);
		hiddenVoicePanelAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_up_out);

		mMVButton_Vol = (ImageButton) findViewById(R.id.ibtn_mv_vol);
		mMVButton_REPMODE = (ImageButton) findViewById(R.id.ibtn_mv_playmode);
		mMVButton_PREV = (ImageButton) findViewById(R.id.ibtn_mv_pre);
		mMVButton_PLAY = (ImageButton) findViewById(R.id.ibtn_mv_play);
		mMVButton_NEXT = (ImageButton) findViewById(R.id.ibtn_mv_next);
		mMVSeekBar_PlayBar = (SeekBar) findViewById(R.id.seekbar_mv_playprogress);
		mMVSeekBar_VolBar = (SeekBar) findViewById(R.id.seekbar_mv_voice);
		mMVButton_Folder = (ImageButton) findViewById(R.id.ibtn_mv_songlist);
		mMVButton_EQ = (ImageButton) findViewById(R.id.ibtn_mv_eq);
		mMVButton_EQ2 = (ImageButton) findViewById(R.id.ibtn_mv_eq2);

		mPlayerView = (ImageView) findViewById(R.id.mv_player_icon);

		MVButtonClickListener mButtonClickListener = new MVButtonClickListener();

		mMVButton_Vol.setOnClickListener(mButtonClickListener);
		mMVButton_REPMODE.setOnClickListener(mButtonClickListener);
		mMVButton_PREV.setOnClickListener(mButtonClickListener);
		mMVButton_PLAY.setOnClickListener(mButtonClickListener);
		mMVButton_NEXT.setOnClickListener(mButtonClickListener);
		mMVButton_Folder.setOnClickListener(mButtonClickListener);
		mMVButton_EQ.setOnClickListener(mButtonClickListener);
		mMVButton_EQ2.setOnClickListener(mButtonClickListener);

		mMVSeekBar_PlayBar.setProgress(0);
		// Max stays 0 until show_playstate sets it from the reported total time.
		mMVSeekBar_PlayBar.setMax(0);
		mMVSeekBar_PlayBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

		mMVSeekBar_VolBar.setProgress(0);
		mMVSeekBar_VolBar.setMax(Constant.VOL_MAX);
		mMVSeekBar_VolBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

		mMVButton_PLAY.setBackgroundResource(R.drawable.player_btn_player_play);
	}

	protected void show_batt() {
		DebugLogger.d(TAG, "batt:" + batt_cur);
		if (batt_cur > Constant.BATT_MIN + Constant.BATT_STEP * 6) {

		} else if (batt_cur > Constant.BATT_MIN + Constant.BATT_STEP * 5) {

		} else if (batt_cur > Constant.BATT_MIN + Constant.BATT_STEP * 4) {

		} else if (batt_cur > Constant.BATT_MIN + Constant.BATT_STEP * 3) {

		} else if (batt_cur > Constant.BATT_MIN + Constant.BATT_STEP * 2) {

		} else if (batt_cur > Constant.BATT_MIN + Constant.BATT_STEP) {

		} else if (batt_cur > Constant.BATT_MIN) {

		} else {

		}
	}

	/**
	 * Called only from the handler after the service is connected; it dereferences mService
	 * directly.
	 */
	protected void show_workmode() {
		// USB mode shows the USB image and SD mode the TF image. In any other mode the image follows
		// the mode this screen was opened for.
		if (mService.get_mode_cur() == Constant.MODE_USB) {
			mPlayerView
					.setBackgroundResource(R.drawable.ic_usb_background_blue);
		} else if (mService.get_mode_cur() == Constant.MODE_SD) {
			mPlayerView.setBackgroundResource(R.drawable.ic_tf_background_blue);
		} else {
			if (selectMode == Constant.MODE_USB) {
				mPlayerView.setBackgroundResource(R.drawable.ic_usb_background);
			} else {
				mPlayerView.setBackgroundResource(R.drawable.ic_tf_background);
			}
		}

		mPlayerView.setVisibility(View.VISIBLE);
	}

	protected void show_playstate() {
		TextView mplayingTextView = (TextView) findViewById(R.id.tv_player_playing_time);
		TextView mTotalTextView = (TextView) findViewById(R.id.tv_player_playering_duration);

		// The same playtime values feed toTime, which treats them as seconds, and the seek bar
		// range.
		mTotalTextView.setText(toTime(mService.get_total_playtime()));
		mMVSeekBar_PlayBar.setMax(mService.get_total_playtime());
		mplayingTextView.setText(toTime(mService.get_curr_playtime()));
		if (!seekProcessflag) {
			mMVSeekBar_PlayBar.setProgress(mService.get_curr_playtime());
		}

		// State 3 shows the pause image; every other state shows the play image.
		if (mService.get_playstate() == 3) {
			mMVButton_PLAY
					.setBackgroundResource(R.drawable.player_btn_player_pause);
		} else {
			mMVButton_PLAY
					.setBackgroundResource(R.drawable.player_btn_player_play);
		}

		if (mService.get_playmode_cur() == Constant.PLAY_MODE_ALL) {
			mMVButton_REPMODE
					.setBackgroundResource(R.drawable.player_btn_player_mode_circlelist);
		} else if (mService.get_playmode_cur() == Constant.PLAY_MODE_ONE) {
			mMVButton_REPMODE
					.setBackgroundResource(R.drawable.player_btn_player_mode_circleone);
		} else if (mService.get_playmode_cur() == Constant.PLAY_MODE_RANDOM) {
			mMVButton_REPMODE
					.setBackgroundResource(R.drawable.player_btn_player_mode_random);
		} else {
			// Any other play mode shows the sequence icon.
			mMVButton_REPMODE
					.setBackgroundResource(R.drawable.player_btn_player_mode_sequence);
		}

		if (!seekVolumeflag) {
			mMVSeekBar_VolBar.setProgress(mService.get_vol_cur());
		}

		// EQ value 1 highlights the first EQ button, and any other value highlights the second.
		if (mService.get_EQ_cur() == 1) {
			mMVButton_EQ.setImageResource(R.drawable.ic_eq_eq_blue);
			mMVButton_EQ2.setImageResource(R.drawable.ic_eq_flat);
		} else {
			mMVButton_EQ.setImageResource(R.drawable.ic_eq_eq);
			mMVButton_EQ2.setImageResource(R.drawable.ic_eq_flat_blue);
		}
	}

	protected void show_filename(String mString) {
		TextView mplayersonginfo = (TextView) findViewById(R.id.mv_player_file_name);
		mplayersonginfo.setText(mString);
	}

	class MVButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();

			switch (v.getId()) {
			case R.id.ibtn_mv_vol:
				DebugLogger.d(TAG, "ibtn_mv_vol");
				voicePanelAnimation();
				// hide the volume panel after 3 seconds
				mHandler.removeMessages(15);
				mHandler.sendEmptyMessageDelayed(15, Constant.AUTO_CANCEL_VOLBAR);
				break;
			case R.id.ibtn_mv_playmode:
				DebugLogger.d(TAG, "ibtn_mv_playmode");
				// Only a null service blocks this command; the connection state is checked later
				// in sendHex.
				if (mService == null) break;
				mService.next_playmode_cur();

				// Byte 5 carries the new play mode taken back from the service, and byte 6 gets
				// the checksum.
				Constant.cmd_music_setrepeat_mode[5] = mService
						.get_playmode_cur();
				Constant.cmd_music_setrepeat_mode[6] = CheckSum(Constant.cmd_music_setrepeat_mode);
				sendHex(Constant.cmd_music_setrepeat_mode);
				break;
			case R.id.ibtn_mv_pre:
				// Transport commands are sent only while the device reports SD or USB mode.
				if (mService != null && (mService.get_mode_cur() == Constant.MODE_USB || mService.get_mode_cur() == Constant.MODE_SD)) {
					sendHex(Constant.cmd_music_prev);
				}
				break;
			case R.id.ibtn_mv_play:
				if (mService != null && (mService.get_mode_cur() == Constant.MODE_USB || mService.get_mode_cur() == Constant.MODE_SD)) {
					sendHex(Constant.cmd_music_play);
				}
				break;
			case R.id.ibtn_mv_next:
				if (mService != null && (mService.get_mode_cur() == Constant.MODE_USB || mService.get_mode_cur() == Constant.MODE_SD)) {
					sendHex(Constant.cmd_music_next);
				}
				break;
			case R.id.ibtn_mv_eq:
				// Each EQ button sends the command only while the other setting is active, so
				// tapping the button already lit sends nothing, though it still closes the volume
				// panel.
				if (mService != null && (mService.get_mode_cur() == Constant.MODE_USB || mService.get_mode_cur() == Constant.MODE_SD)
						&& mService.get_EQ_cur() == 0) {
					sendHex(Constant.cmd_audio_set3DEQ);
				}
				if (ll_player_voice.getVisibility() != View.GONE) {
					ll_player_voice.startAnimation(hiddenVoicePanelAnimation);
					ll_player_voice.setVisibility(View.GONE);
				}
				break;
			case R.id.ibtn_mv_eq2:
				if (mService != null && (mService.get_mode_cur() == Constant.MODE_USB || mService.get_mode_cur() == Constant.MODE_SD)
						&& mService.get_EQ_cur() == 1) {
					sendHex(Constant.cmd_audio_set3DEQ);
				}
				if (ll_player_voice.getVisibility() != View.GONE) {
					ll_player_voice.startAnimation(hiddenVoicePanelAnimation);
					ll_player_voice.setVisibility(View.GONE);
				}
				break;
			case R.id.ibtn_mv_songlist:
				// Example: if selectMode is USB but the device still reports SD, the tap is
				// ignored.
				if (mService != null
						&& selectMode == mService.get_mode_cur()) {
					DebugLogger.d(TAG, "ibtn_mv_songlist");
					intent.setClass(mContext, SongListView.class);
					Bundle mBundle = new Bundle();
					mBundle.putInt("selectMode", selectMode);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}

	private void voicePanelAnimation() {
		// Toggles the panel, starting an animation in each direction, and does not touch the
		// auto-hide timer.
		if (ll_player_voice.getVisibility() == View.GONE) {
			ll_player_voice.startAnimation(showVoicePanelAnimation);
			ll_player_voice.setVisibility(View.VISIBLE);
		} else {
			ll_player_voice.startAnimation(hiddenVoicePanelAnimation);
			ll_player_voice.setVisibility(View.GONE);
		}
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created on the main thread with the activity, so each case may touch
			// views.
			switch (msg.what) {
			case 3:

				DebugLogger.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				// Any state-change message triggers a fresh mode query.
				sendHex(Constant.cmd_mode_get);
				break;
			case MusicService.MESSAGE_CHEKC_MODE_CUR:
				DebugLogger.i(TAG, "MusicService.MESSAGE_CHEKC_MODE_CUR");
				sendHex(Constant.cmd_mode_get);
				break;
			case 6:
				// switch the device to the selected mode if it is not there yet
				if (selectMode == Constant.MODE_USB && mService.get_mode_cur() != Constant.MODE_USB) {
					if (mService.isLinkUSB()) {
						Constant.cmd_mode_select[5] = Constant.MODE_USB;
						Constant.cmd_mode_select[6] = CheckSum(Constant.cmd_mode_select);
						sendHex(Constant.cmd_mode_select);
					}
				} else if (selectMode == Constant.MODE_SD && mService.get_mode_cur() != Constant.MODE_SD) {
					if (mService.isLinkSD()) {
						Constant.cmd_mode_select[5] = Constant.MODE_SD;
						Constant.cmd_mode_select[6] = CheckSum(Constant.cmd_mode_select);
						sendHex(Constant.cmd_mode_select);
					}
				} else {
					// Reached once the device is already in the chosen mode, or when selectMode is
					// neither USB nor SD; polling then stops.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}

				show_workmode();
				break;
			case 7:
				if (mService.get_mode_cur() == Constant.MODE_USB || mService.get_mode_cur() == Constant.MODE_SD) {
					// Example: if sequence 5 is shown and the device reports 6, getFileInfo(0, 6)
					// is sent. That request repeats on each status message until case 8 records 6.
					if (mService.get_file_seq() != m_file_seq_back) {
						getFileInfo(0, mService.get_file_seq());
					}
				}
				show_playstate();

				show_workmode();
				break;
			case 8:
				show_filename(mService.get_file_name());

				// Recording the sequence after the name arrives stops case 7 from asking again.
				m_file_seq_back = mService.get_file_seq();
				break;
			case MusicService.MESSAGE_BT_AUX_RETURN:
				show_workmode();
				break;
			case 15:
				// hide the volume panel
				if (ll_player_voice.getVisibility() != View.GONE) {
					ll_player_voice.startAnimation(hiddenVoicePanelAnimation);
					ll_player_voice.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			switch (seekBar.getId()) {
			case R.id.seekbar_mv_playprogress:
				break;
			case R.id.seekbar_mv_voice:
				if (fromUser) {
					DebugLogger.i("sb_player_voice", "fromUser");
					DebugLogger.i("sb_player_voice", "fromUser: " + progress);
		
					// Only the low 8 bits of the progress go into byte 5, and the checksum goes
					// into byte 6.
					Constant.cmd_audio_volset[5] = (byte) (progress & 0xff);
					Constant.cmd_audio_volset[6] = CheckSum(Constant.cmd_audio_volset);
					
					sendHex(Constant.cmd_audio_volset);

					for (int i = 0; i < 7; i++) {
						DebugLogger.d("cmd_audio_volset",
								Integer.toString(i)
										+ ":"
										+ Constant.cmd_audio_volset[i]);
					}
				}
				break;
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

			switch (seekBar.getId()) {
			case R.id.seekbar_mv_playprogress:
				seekProcessflag = true;
				break;
			case R.id.seekbar_mv_voice:
				seekVolumeflag = true;
				// Cancels the pending auto-hide so the panel stays open while the user drags.
				mHandler.removeMessages(15);
				break;
			}
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
			case R.id.seekbar_mv_playprogress:
				int progress = seekBar.getProgress();
				DebugLogger.i("onProgressChanged", "fromUser");
				DebugLogger.i("onProgressChanged", "fromUser: " + progress);
				
				// The seconds value is scaled by 1000 and sent big-endian in bytes 5 to 8.
				// Example: progress 75 gives 75000 = 0x000124F8, which sends 00 01 24 F8, with the
				// checksum in byte 9. Progress above 2147483 would overflow the int.
				progress = progress * 1000;
				Constant.cmd_music_seekplaytime[5] = (byte) ((progress >> 24) & 0xff);
				Constant.cmd_music_seekplaytime[6] = (byte) ((progress >> 16) & 0xff);
				Constant.cmd_music_seekplaytime[7] = (byte) ((progress >> 8) & 0xff);
				Constant.cmd_music_seekplaytime[8] = (byte) (progress & 0xff);

				Constant.cmd_music_seekplaytime[9] = CheckSum(Constant.cmd_music_seekplaytime);
				sendHex(Constant.cmd_music_seekplaytime);

				for (int i = 0; i < 10; i++) {
					DebugLogger.d("onProgressChanged",
							Integer.toString(i) + ":"
									+ Constant.cmd_music_seekplaytime[i]);
				}
				// Cleared after sending so the periodic refresh moves the thumb again.
				seekProcessflag = false;
				break;
			case R.id.seekbar_mv_voice:
				seekVolumeflag = false;
				mHandler.removeMessages(15);
				// The panel hides after the usual delay, measured from the moment the finger
				// lifts.
				mHandler.sendEmptyMessageDelayed(15, Constant.AUTO_CANCEL_VOLBAR);
				break;
			}
		}
	};

	void debug_sendcustomfile() {
		// Builds a 13-byte frame by hand; bytes 8 and 10 keep their default 0, and CheckSum fills
		// index 12.
		byte[] customfile = new byte[13];

		customfile[0] = (byte) 0x55;
		customfile[1] = (byte) 0xaa;
		customfile[2] = 0x07;
		customfile[3] = 0x0e;
		customfile[4] = 0x01;

		customfile[5] = 0x01;
		customfile[6] = 0x02;
		customfile[7] = 0x01;

		customfile[9] = 0x03;
		customfile[11] = 0x01;

		customfile[12] = CheckSum(customfile);
		sendHex(customfile);
	}

	private void sendHex(byte[] hexx) {
		// The command is dropped silently when there is no service, the link is not
		// STATE_CONNECTED, or the array is empty.
		DebugLogger.d(TAG, "send hex:" + hexx.length);
		
		if (mService != null) {
			// Locks on the activity, so writes made through this method never overlap each other.
			synchronized (mContext) {
				if (mService.getState() == MusicService.STATE_CONNECTED) {
					if (hexx.length > 0) {
						mService.write(hexx);
					}
				}
			}
		}
	}

	public byte CheckSum(byte[] barray) {
		// Each byte from index 2 up to the one before last is subtracted, and the result is kept
		// to 8 bits, so those bytes plus the checksum sum to 0 mod 256. Example: covered bytes
		// 0x01 and 0x02 give 0x00 - 0x01 = 0xFF, then 0xFF - 0x02 = 0xFD. The result is written
		// into the last byte and also returned. An array shorter than 3 bytes gets 0, and an empty
		// array throws.
		char cs = 0x00;

		for (int i = 2; i < barray.length - 1; i++) {
			cs = (char) ((cs - barray[i]) & 0x00ff);
		}

		barray[barray.length - 1] = (byte) cs;

		return barray[barray.length - 1];
	}

	public String toTime(int mNow) {
		// Hours are dropped by the modulo on minutes. Example: 3725 gives 62 minutes, which
		// becomes 2, and 5 seconds, so the result is "02:05".
		int minute = mNow / 60;
		int second = mNow % 60;

		minute = minute % 60;

		return String.format("%02d:%02d", minute, second);
	}

	void getFolderInfo(int folder, int file) {
		// Folder goes high byte in 5 and low byte in 6, and file goes high in 7 and low in 8, with
		// the checksum in 9. Only 16 bits of each value are kept; for example, folder 0x0102 gives
		// bytes 01 02.
		Constant.cmd_file_folderinfo[6] = (byte) (folder & 0xff);
		Constant.cmd_file_folderinfo[5] = (byte) (folder >> 8);
		Constant.cmd_file_folderinfo[8] = (byte) (file & 0xff);
		Constant.cmd_file_folderinfo[7] = (byte) (file >> 8);

		Constant.cmd_file_folderinfo[9] = CheckSum(Constant.cmd_file_folderinfo);
		sendHex(Constant.cmd_file_folderinfo);
	}

	void getFileInfo(int folder, int file) {
		// Same byte layout as getFolderInfo, sent with the file-info command; the reply is
		// expected to arrive as handler case 8.
		Constant.cmd_file_fileinfo[6] = (byte) (folder & 0xff);
		Constant.cmd_file_fileinfo[5] = (byte) (folder >> 8);
		Constant.cmd_file_fileinfo[8] = (byte) (file & 0xff);
		Constant.cmd_file_fileinfo[7] = (byte) (file >> 8);

		Constant.cmd_file_fileinfo[9] = CheckSum(Constant.cmd_file_fileinfo);
		sendHex(Constant.cmd_file_fileinfo);
	}

}
