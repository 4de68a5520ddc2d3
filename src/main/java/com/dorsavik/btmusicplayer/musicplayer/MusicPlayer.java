/*
 * Drives a Bluetooth audio device from one screen through a bound MusicService. onResume starts
 * and binds the service only when the Bluetooth adapter is on. Once connected, the activity
 * registers mHandler with the service and starts a timer whose ticks post messages to that
 * handler. mHandler receives both these ticks and the service's messages; it sends raw byte
 * commands through sendHex and refreshes the play state, mode, volume and EQ views. Volume and
 * mode commands are patched in place in shared Constant arrays, and CheckSum writes a checksum
 * into their last byte; onPause removes the handler, unbinds and stops the timer.
 */
package com.dorsavik.btmusicplayer.musicplayer;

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

import com.dorsavik.btmusicplayer.R;
import com.dorsavik.btmusicplayer.musicservice.MusicService;
import com.dorsavik.btmusicplayer.utility.Constant;
import com.dorsavik.btmusicplayer.utility.DebugLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is bluetooth music player activity.
 */
public class MusicPlayer extends Activity {


	static final String TAG = "MusicPlayer";
	static final String TAG2 = "MusicPlayer2";
	
	/*--------定时器 do sth--------*/
	final int MESSAGE_CHEKC_MODE_CUR = 10;
	/**
	 * Created only in onServiceConnected. Every cancel also sets it to null, so the null checks
	 * before cancel() stay valid and a later connection can start a new one.
	 */
	private Timer timer;
	
	/*--------mode select-------*/
	int selectMode;

	/*--------bluetooth service-------*/
	private Context mContext;
	/**
	 * Null until onServiceConnected. show_workmode, show_playstate and mHandler cases 12, 13 and 6
	 * read it without a null check, so they must run only while it is set.
	 */
	private MusicService mService = null;
	/**
	 * Set right after bindService is called, before the connection arrives, so onPause unbinds
	 * even a binding that never connected.
	 */
	private boolean mBound = false;
	
	/*--------bluetooth view-------*/
	private SeekBar mBTSeekBar_PlayBar;
	private SeekBar mBTSeekBar_VolBar;
	private ImageButton mBTButton_Vol;
	private ImageButton mBTButton_PREV;
	private ImageButton mBTButton_PLAY;
	private ImageButton mBTButton_NEXT;
	private ImageButton mBTButton_Folder;
	private ImageButton mBTButton_EQ;
	private ImageButton mBTButton_EQ2;
	private ImageView mPlayerView;
	

	/**
	 * True while the user drags the progress bar, so show_playstate leaves the thumb where the
	 * finger is instead of snapping it back to the service's time.
	 */
	private boolean seekProcessflag = false;
	/**
	 * Same role as seekProcessflag for the volume bar.
	 */
	private boolean seekVolumeflag = false;
	
	/**
	 * Shown or hidden by the volume button; hidden again by the EQ buttons or a delayed
	 * VOICE_PANEL_HIDDEN message.
	 */
	private RelativeLayout bt_ll_player_voice;
	private Animation showVoicePanelAnimation;
	private Animation hiddenVoicePanelAnimation;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLogger.i(TAG2, "MusicPlayer onCreate");
		super.onCreate(savedInstanceState);
		onCreateView(savedInstanceState);	

		Intent intent = getIntent();
		// getIntExtra returns 0 when "selectMode" is absent.
		selectMode = intent.getIntExtra("selectMode", 0);
	}
	
	@Override
	protected void onDestroy() {
		DebugLogger.i(TAG2, "MusicPlayer onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		DebugLogger.i(TAG2, "MusicPlayer onPause");
		// The handler is removed before unbinding, so the service stops posting to this activity.
		// The timer is cancelled only inside this check. The binding is released even before its
		// connection has come.
		if (mBound) {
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
		DebugLogger.i(TAG2, "MusicPlayer onResume");
		super.onResume();
		// bindService completes asynchronously, so the refresh below runs only if a service
		// reference is still held; otherwise the views update when the service posts to mHandler.
		setupService();
		if (mService != null) {
			show_playstate();
			show_workmode();
		}
	}
	
	@Override
	protected void onStart() {
		DebugLogger.i(TAG2, "MusicPlayer onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		DebugLogger.i(TAG2, "MusicPlayer onStop");
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void onCreateView(Bundle savedInstanceState) {
		mContext = this;
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bt_player_music);
		
		bt_ll_player_voice = (RelativeLayout) findViewById(R.id.bt_ll_player_voice);
		showVoicePanelAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
		hiddenVoicePanelAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);
		
		mBTSeekBar_PlayBar = (SeekBar) findViewById(R.id.seekbar_bt_playprogress);
		mBTSeekBar_VolBar = (SeekBar) findViewById(R.id.seekbar_bt_voice);
		mBTButton_Vol = (ImageButton) findViewById(R.id.ibtn_bt_vol);
		mBTButton_PREV = (ImageButton) findViewById(R.id.ibtn_bt_pre);
		mBTButton_PLAY = (ImageButton) findViewById(R.id.ibtn_bt_play);
		mBTButton_NEXT = (ImageButton) findViewById(R.id.ibtn_bt_next);
		mBTButton_Folder = (ImageButton) findViewById(R.id.ibtn_bt_songlist);
		mBTButton_EQ = (ImageButton) findViewById(R.id.ibtn_bt_eq);
		mBTButton_EQ2 = (ImageButton) findViewById(R.id.ibtn_bt_eq2);
		mPlayerView = (ImageView) findViewById(R.id.bt_player_icon);
		
		mBTSeekBar_PlayBar.setProgress(0);
		// Stays 0 until show_playstate sets it to the track duration in seconds.
		mBTSeekBar_PlayBar.setMax(0);
		mBTSeekBar_PlayBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		
		mBTSeekBar_VolBar.setProgress(0);
		// Volume progress runs from 0 to Constant.VOL_MAX and is sent to the device as a single
		// byte.
		mBTSeekBar_VolBar.setMax(Constant.VOL_MAX);
		mBTSeekBar_VolBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		
		MusicPlayerButtonClickListener mButtonClickListener = new MusicPlayerButtonClickListener();
		
		mBTButton_PREV.setOnClickListener(mButtonClickListener);
		mBTButton_PLAY.setOnClickListener(mButtonClickListener);
		mBTButton_NEXT.setOnClickListener(mButtonClickListener);
		mBTButton_Folder.setOnClickListener(mButtonClickListener);
		
		mBTButton_Vol.setOnClickListener(mButtonClickListener);
		mBTButton_EQ.setOnClickListener(mButtonClickListener);
		mBTButton_EQ2.setOnClickListener(mButtonClickListener);

		initial();
	}
	
	/**
	 * False both when the device has no adapter (getDefaultAdapter returns null) and when
	 * Bluetooth is switched off; setupService then does nothing.
	 */
	private boolean btEnable() {
		boolean btEnable = false;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isEnabled()) {
				btEnable = true;
			}
		}
		return btEnable;
	}

	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves all work to mHandler
	 * on the main thread.
	 */
	private class MyTask extends TimerTask {

		@Override
		public void run() { // 启动一个消息并发送
			Message message = new Message();
			message.what = MESSAGE_CHEKC_MODE_CUR;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Releases any leftover service reference, its handler registration and its timer first, so
	 * only one timer and one registration exist after rebinding.
	 */
	private void setupService() {
		if (btEnable()) {
			DebugLogger.d(TAG, "setupService");

			if (mService != null) {
				unbindService(mServiceConnection);
				mService.removeHandler();
				mService = null;
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
			DebugLogger.d(TAG, "mService");
			Intent ServiceIntent = new Intent();
			ServiceIntent.putExtra(Constant.BUTTON_TYPE, Constant.DEFAULT_BUTTON);
			ServiceIntent.setClass(mContext, MusicService.class);
			startService(ServiceIntent);
			
			// Flags 0 omit BIND_AUTO_CREATE, so this binding does not create the service; the
			// startService call above does.
			bindService(ServiceIntent, mServiceConnection, 0);
			mBound = true;
		}
	}
    
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			DebugLogger.d(TAG, "onServiceConnected");
			
			// The cast works only for a binder from the same process.
			mService = ((MusicService.LocalBinder) service).getService();
			
			// Clears a handler left registered by another screen before installing this one for BT
			// mode.
			if (mService.getHandler() != null) {
				mService.removeHandler();
			}
			
			mService.setHandler(mHandler, Constant.MODE_BT);

			// Polls the device mode every 500 ms, starting after 500 ms. Case 6 cancels the timer
			// once the device reports BT mode.
			timer = new Timer();
			timer.schedule(new MyTask(), 500, 500);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Called when the service's process dies; the binding itself stays, so mBound remains
			// true and onPause still unbinds.
			DebugLogger.d(TAG, "onServiceDisconnected");

			mService.removeHandler();
			mService = null;

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	};

	private void initial(){//init function
	}
	
	/**
	 * One instance serves all seven buttons and dispatches by view id.
	 */
	class MusicPlayerButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.ibtn_bt_pre:
				lastOne();
				break;
			case R.id.ibtn_bt_play:
				play();
				break;
			case R.id.ibtn_bt_next:
				nextOne();
				break;
				
			case R.id.ibtn_bt_songlist:
				intent = new Intent();
				DebugLogger.d(TAG, "ibtn_local_vol");
				intent.setClass(mContext, MusicListActivity.class);
				startActivity(intent);
				break;
			case R.id.ibtn_bt_vol:
				DebugLogger.d(TAG, "ibtn_bt_vol");
				voicePanelAnimation();
				// Removing the pending hide before posting a new one restarts the timeout on each
				// press instead of stacking messages; the handler ignores a hide when the panel is
				// already gone.
				mHandler.removeMessages(VOICE_PANEL_HIDDEN);
				mHandler.sendEmptyMessageDelayed(VOICE_PANEL_HIDDEN, Constant.AUTO_CANCEL_VOLBAR);
				
				break;
				
			// EQ2 sends the 3D EQ command only when the current EQ is 1, and EQ sends it only when
			// the current EQ is 0. Both send the same command, and only in BT mode. Either button
			// also hides the volume panel.
			case R.id.ibtn_bt_eq2:
				if (mService != null && mService.get_mode_cur() == Constant.MODE_BT) {
					if (mService.get_EQ_cur() == 1) {
						sendHex(Constant.cmd_audio_set3DEQ);
					}
				}
				if (bt_ll_player_voice.getVisibility() != View.GONE) {
					bt_ll_player_voice.startAnimation(hiddenVoicePanelAnimation);
					bt_ll_player_voice.setVisibility(View.GONE);
				}
				break;
			case R.id.ibtn_bt_eq:
				if (mService != null && mService.get_mode_cur() == Constant.MODE_BT) {
					if (mService.get_EQ_cur() == 0) {
						sendHex(Constant.cmd_audio_set3DEQ);
					}
				}
				if (bt_ll_player_voice.getVisibility() != View.GONE) {
					bt_ll_player_voice.startAnimation(hiddenVoicePanelAnimation);
					bt_ll_player_voice.setVisibility(View.GONE);
				}
				break;
			}

		}

	}
	
	private void lastOne() {
		if (mService != null) {
			mService.lastOne();
		}
	}

	private void nextOne() {
		if (mService != null) {
			mService.nextOne();
		}
	}

	/**
	 * getplaystate true means playing, so the button pauses; otherwise it plays.
	 */
	private void play() {
		if (mService != null) {
			if (mService.getplaystate()) {
				mService.pauseLocalMusic();
			}
			else {
				mService.playLocalMusic();
			}
		}
	}

	private void stop() {
		if (mService != null) {
			mService.stop();
		}
	}
	
	/**
	 * Must not equal any other what code that mHandler switches on.
	 */
	private final int VOICE_PANEL_HIDDEN = 15;

	SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			switch (seekBar.getId()) {
			case R.id.seekbar_bt_playprogress:
				break;
			case R.id.seekbar_bt_voice:
				if (fromUser) {
					DebugLogger.i("sb_player_voice", "fromUser");
					DebugLogger.i("sb_player_voice", "fromUser: " + progress);
					// The byte at index 5 carries the volume; for example, progress 20 becomes
					// 0x14. The checksum call then rewrites the last byte. The array is shared, so
					// it keeps these values for later sends.
					Constant.cmd_audio_volset[5] = (byte)(progress & 0xFF);
					Constant.cmd_audio_volset[6] = CheckSum(Constant.cmd_audio_volset);
	               	sendHex(Constant.cmd_audio_volset);
	               	
	               	// Logs seven bytes, so the array must be at least seven long.
	               	for(int i = 0 ; i < 7 ; i++){
	               		DebugLogger.d("cmd_audio_volset", Integer.toString(i)+":"+Constant.cmd_audio_volset[i]);
	               	}
				}
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
			case R.id.seekbar_bt_playprogress:
				DebugLogger.i("onStartTrackingTouch", "fromUser start");
				seekProcessflag = true;

				break;
			case R.id.seekbar_bt_voice:
				DebugLogger.i("onStartTrackingTouch", "fromUser start");
				seekVolumeflag = true;
				// Keeps the panel open during the drag; onStopTrackingTouch schedules the hide
				// again.
				mHandler.removeMessages(VOICE_PANEL_HIDDEN);
				break;
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
			case R.id.seekbar_bt_playprogress:
				DebugLogger.i("onStartTrackingTouch", "fromUser stop");
				seekProcessflag = false;
				
				int progress = seekBar.getProgress();

				DebugLogger.i("onProgressChanged", "fromUser: " + progress);
				// The bar counts seconds because its max is duration/1000, and seekPlay receives
				// milliseconds: progress 75 becomes 75000.
				progress = progress * 1000;

				if (mService != null) mService.seekPlay(progress);
				break;
			case R.id.seekbar_bt_voice:
				
				seekVolumeflag = false;	
				mHandler.removeMessages(VOICE_PANEL_HIDDEN);
				mHandler.sendEmptyMessageDelayed(VOICE_PANEL_HIDDEN, Constant.AUTO_CANCEL_VOLBAR);
								
				break;	
			}
		}
	};
	
	private final static int MESSAGE_STATE_CHANGE = 3;
	/**
	 * Created on the main thread with the activity, so every case runs there and may touch views.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A service state change triggers a request for the device's current mode.
			case MESSAGE_STATE_CHANGE:
				DebugLogger.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				sendHex(Constant.cmd_mode_get);
				break;
		 
             case MusicService.MESSAGE_BT_AUX_RETURN:
            	 DebugLogger.i(TAG, "MusicService.MESSAGE_BT_AUX_RETURN");
            	 
            	 show_playstate();
         		 show_workmode();
            	 break;
            	 
             case MESSAGE_CHEKC_MODE_CUR:
            	 DebugLogger.i(TAG, "MusicService.MESSAGE_CHEKC_MODE_CUR");
            	 // Each timer tick sends a mode query.
            	 sendHex(Constant.cmd_mode_get);
            	 break;
            	 
			case 1:// 更新信息
				show_playstate();
				show_workmode();
				break;
				
			case 2: // play info finished
				show_playstate();
				show_workmode();
				break;
				
			  case 12: // volume info
				  mBTSeekBar_VolBar.setProgress(mService.get_vol_cur());
				  break;
				  
			  case 13: // EQ info
			  	// EQ value 1 highlights the EQ button; any other value highlights EQ2.
			  	if(mService.get_EQ_cur() == 1){//NORMAL
			  		mBTButton_EQ.setImageResource(R.drawable.ic_eq_eq_blue);
					mBTButton_EQ2.setImageResource(R.drawable.ic_eq_flat);
				}else{//HIGH_EQUALIZER_MODE_ACTIVE
					mBTButton_EQ.setImageResource(R.drawable.ic_eq_eq);
					mBTButton_EQ2.setImageResource(R.drawable.ic_eq_flat_blue);
				}
				 break;
                 
			// Asks the device to switch to BT mode on every poll until it reports that mode. After
			// that, polling stops.
			case 6: // check bluetooth mode
				 if(mService.get_mode_cur() != Constant.MODE_BT){//蓝牙
					 // Writes the BT mode into byte 5 of the shared command, then the checksum
					 // into its last byte, before sending.
					 Constant.cmd_mode_select[5] = Constant.MODE_BT;
					 Constant.cmd_mode_select[6] = CheckSum(Constant.cmd_mode_select);
					 
					 sendHex(Constant.cmd_mode_select);//设置蓝牙模式命令
				 }else{
					 if (timer != null) {
						timer.cancel();
						timer = null;
					 }
				 }

				 show_workmode();
				 break;
				 
			case VOICE_PANEL_HIDDEN:
				if (bt_ll_player_voice.getVisibility() != View.GONE) {
					bt_ll_player_voice.startAnimation(hiddenVoicePanelAnimation);
					bt_ll_player_voice.setVisibility(View.GONE);
				}
				break;
			}
		}

	};

	
	/**
	 * Needs a bound service. The background is blue only in BT mode.
	 */
	protected void show_workmode(){   
	   if(mService.get_mode_cur() == Constant.MODE_BT) 
	   {
		   mPlayerView.setBackgroundResource(R.drawable.ic_bt_background_blue);//背景蓝牙
	   }
	   else{

		   mPlayerView.setBackgroundResource(R.drawable.ic_bt_background);
	   }
			   
	   mPlayerView.setVisibility(View.VISIBLE);
 	
	}

	
	/**
	 * Looks up the three text views on each call. The bar uses seconds, while the labels format
	 * the service's millisecond values through toTime.
	 */
	protected void show_playstate(){   
		TextView mSongNameTextView = (TextView)findViewById(R.id.bt_player_file_name);
		TextView mplayingTextView = (TextView)findViewById(R.id.tv_bt_playing_time);
		TextView mTotalTextView = (TextView)findViewById(R.id.tv_bt_playering_duration);
		 
 		mBTSeekBar_PlayBar.setMax(mService.getduration()/1000);

		if (!seekProcessflag) {
			mBTSeekBar_PlayBar.setProgress(mService.getcurrTime()/1000);
		}
 		
		mSongNameTextView.setText(mService.getSongName());
		mTotalTextView.setText(toTime(mService.getduration()));
		mplayingTextView.setText(toTime(mService.getcurrTime()));
		
		
		if(mService.getplaystate()){
			mBTButton_PLAY.setBackgroundResource(R.drawable.player_btn_player_pause);
		}else{
			mBTButton_PLAY.setBackgroundResource(R.drawable.player_btn_player_play);
		}
		
		if (!seekVolumeflag) {

			mBTSeekBar_VolBar.setProgress(mService.get_vol_cur());
		}
		
		if(mService.get_EQ_cur() == 1){//NORMAL
	  		mBTButton_EQ.setImageResource(R.drawable.ic_eq_eq_blue);
			mBTButton_EQ2.setImageResource(R.drawable.ic_eq_flat);
		
		}else{//HIGH_EQUALIZER_MODE_ACTIVE
			mBTButton_EQ.setImageResource(R.drawable.ic_eq_eq);
			mBTButton_EQ2.setImageResource(R.drawable.ic_eq_flat_blue);
		}
		
	}
	
	/**
	 * Converts milliseconds to mm:ss and drops whole hours: 3,725,000 ms gives 3725 s, minute 62
	 * becomes 2 and second 5, so the result is "02:05".
	 */
	public String toTime(int time) {		 
        time /= 1000;
        int minute = time / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
	}
	
	private void voicePanelAnimation() {
		if (bt_ll_player_voice.getVisibility() == View.GONE) {
			bt_ll_player_voice.startAnimation(showVoicePanelAnimation);
			bt_ll_player_voice.setVisibility(View.VISIBLE);
		} else {
			bt_ll_player_voice.startAnimation(hiddenVoicePanelAnimation);
			bt_ll_player_voice.setVisibility(View.GONE);
		}
	}

	/**
	 * The command is dropped silently unless a service is held, its state is STATE_CONNECTED and
	 * the array is not empty.
	 */
	private void sendHex(byte[] hexx) {
		DebugLogger.d(TAG, "send hex:" + hexx.length);
		if (mService != null) {
			// Check that we're actually connected before trying anything
			synchronized (mContext) {
				if (mService.getState() == MusicService.STATE_CONNECTED && hexx.length > 0) {
					mService.write(hexx);
				}
			}
		}
	}

	/**
	 * Subtracts bytes 2 through length-2 from zero, keeping the low 8 bits, so bytes 2 through the
	 * last sum to 0 mod 256. Example: 0x01, 0x02, 0x03, 0x04 give 0-1-2-3-4 masked to 0xF6, and
	 * 10+246=256. For arrays shorter than three bytes, the loop does not run and the last byte
	 * becomes 0.
	 */
	public byte CheckSum(byte[] barray) {
		char cs = 0;
		for (int i = 2; i < barray.length - 1; i++) {
			cs -= barray[i];
			cs &= 0xff;
		}
		// Writes the checksum into the caller's array in place, so callers that also assign the
		// return value store it twice.
		barray[barray.length -1] = (byte) cs;
		return barray[barray.length - 1];
	}

}
