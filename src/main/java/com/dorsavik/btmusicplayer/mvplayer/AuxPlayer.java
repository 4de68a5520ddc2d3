/*
 * Line-in (AUX) screen that binds to MusicService while resumed and registers its Handler with the
 * service in MODE_LINEIN. Once connected, a Timer posts a mode-query message every 500 ms; when
 * message 6 sees LINEIN mode the timer is cancelled, and before that it asks for the switch or for
 * the link state. Commands go out through sendHex only while the service reports STATE_CONNECTED,
 * and replies come back as Handler messages that redraw the volume bar, EQ buttons and background.
 * The volume bar and the line-in switch patch a payload byte and a trailing checksum into shared
 * arrays in Constant before sending. Delayed message 15 hides the volume panel; touching the bar
 * cancels it and releasing starts it again.
 */
package com.dorsavik.btmusicplayer.mvplayer;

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

import com.dorsavik.btmusicplayer.R;
import com.dorsavik.btmusicplayer.musicservice.MusicService;
import com.dorsavik.btmusicplayer.utility.Constant;
import com.dorsavik.btmusicplayer.utility.DebugLogger;

import java.util.Timer;
import java.util.TimerTask;

public class AuxPlayer extends Activity {
	static final String TAG = "AuxPlayer";
	static final String TAG2 = "AuxPlayer2";
	int selectMode;
	
   /**
    * Set to this activity; sendHex also locks on it.
    */
   private Context mContext;
   private MusicService mService = null;
   /**
    * Set true as soon as bindService is called, before any connection arrives, so onPause can
    * unbind even if onServiceConnected never ran.
    */
   private boolean mBound = false;

	private Timer timer;
	private ImageButton mBTButton_Vol;
	private ImageButton mBTButton_EQ;
	private ImageButton mBTButton_EQ2;

	private ImageView mPlayerView;

	private Animation showVoicePanelAnimation;	
	private Animation hiddenVoicePanelAnimation;
	
	private RelativeLayout bt_ll_player_voice;
	private SeekBar mBTSeekBar_VolBar;
	/**
	 * True while a finger is on the volume bar, so show_playstate leaves the bar's progress alone
	 * during a drag.
	 */
	private boolean seekVolumeflag = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
	   DebugLogger.i(TAG2, "MusicPlayer onCreate");
	   super.onCreate(savedInstanceState);
	   // requestWindowFeature inside must run before setContentView, so the whole view setup lives
	   // in that one call.
	   onCreateView(savedInstanceState);
	   
		Intent intent = getIntent();
		// A missing "selectMode", or no extras at all, reads as 0.
		selectMode = intent.getIntExtra("selectMode", 0);
	              
   }
   
   @Override
   protected void onDestroy() {
	   DebugLogger.i(TAG2, "MusicPlayer onDestroy");
	   super.onDestroy();
   
   }

   @Override
   protected void onPause(){
       DebugLogger.i(TAG2, "MusicPlayer onPause");
		// The handler and poll timer are released only while bound, even before the connection has
		// come. A later onResume binds again from scratch.
		if (mBound) {
			if (mService != null) mService.removeHandler();
			unbindService(mServiceConnection);
			mBound = false;
			mService = null;
		    if (timer!=null) {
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
	   
		setupService();
		// Binding is asynchronous and mService is set only in onServiceConnected, so this refresh
		// runs only when a service reference is still held.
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
	       requestWindowFeature(Window.FEATURE_NO_TITLE);
	       setContentView(R.layout.aux_player_music);
         
	       bt_ll_player_voice = (RelativeLayout) findViewById(R.id.aux_ll_player_voice);

	       showVoicePanelAnimation =
	      			AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
	       hiddenVoicePanelAnimation =
	      			AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);
	       
	       mBTSeekBar_VolBar = (SeekBar) findViewById(R.id.seekbar_aux_voice);       
	       mBTButton_Vol = (ImageButton)findViewById(R.id.ibtn_aux_vol);
	       mBTButton_EQ = (ImageButton)findViewById(R.id.ibtn_aux_eq);	       
	       mBTButton_EQ2 = (ImageButton)findViewById(R.id.ibtn_aux_eq2);
	       
	       mPlayerView = (ImageView) findViewById(R.id.aux_player_icon);

	       mBTSeekBar_VolBar.setProgress(0);
	       // The bar runs from 0 to Constant.VOL_MAX, and its progress becomes the volume byte
	       // sent in onProgressChanged.
	       mBTSeekBar_VolBar.setMax(Constant.VOL_MAX);
	       mBTSeekBar_VolBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
	       
	  		AuxPlayerButtonClickListener mButtonClickListener = new AuxPlayerButtonClickListener();
	  		mBTButton_Vol.setOnClickListener(mButtonClickListener);
	  		mBTButton_EQ.setOnClickListener(mButtonClickListener);
	  		mBTButton_EQ2.setOnClickListener(mButtonClickListener);

			initial();           
   }

   /**
    * False when the device has no Bluetooth adapter or the adapter is off.
    */
   private boolean btEnable() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isEnabled()) {
				return true;
			}
		}
		return false;
	}
   /**
    * Does nothing while Bluetooth is off. startService comes before bindService with flags 0 (no
    * BIND_AUTO_CREATE), so the started service is what creates it; a bind alone wouldn't.
    */
   private void setupService() {
		if (btEnable()) {
			DebugLogger.d(TAG, "setupService");
			// An earlier connection is torn down first so there is only ever one poll timer and
			// one Handler registration.
			if (mService != null) {
				unbindService(mServiceConnection);
				mService.removeHandler();
				mService = null;
			    if (timer!=null) {
			    	timer.cancel();
			    	timer = null;
			    }				
			}
			DebugLogger.d(TAG, "mService");
			Intent ServiceIntent = new Intent();
			ServiceIntent.putExtra(Constant.BUTTON_TYPE, Constant.DEFAULT_BUTTON);
			ServiceIntent.setClass(mContext, MusicService.class);
			startService(ServiceIntent);
			bindService(ServiceIntent, mServiceConnection, 0);
			mBound = true;
		}
	}
	
   private void initial() {

	}
   
   private void stop() {
		if (mService != null) {
			mService.stop();
		}
	 }
	
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			DebugLogger.d(TAG, "onServiceConnected");
			mService = ((MusicService.LocalBinder) service).getService();

			// Any Handler already registered with the service is cleared before this screen's
			// Handler is set.
			if (mService.getHandler() != null) {
				mService.removeHandler();
			}
			mService.setHandler(mHandler, Constant.MODE_LINEIN);
			// poll the work mode every 500 ms
			timer = new Timer();
			// First run after 500 ms, then every 500 ms. Timer runs on its own thread, so MyTask
			// only posts a message and the work runs on mHandler's thread.
			timer.schedule(new MyTask(), 500L, 500L);
		}

		// Android calls this when the service's process goes away unexpectedly, not on a normal
		// unbind.
		public void onServiceDisconnected(ComponentName className) {
			DebugLogger.d(TAG, "onServiceDisconnected");
			mService.removeHandler();
			mService = null;
		    if (timer!=null) {
		    	timer.cancel();
		    	timer = null;
		    }	
		}

	};
	
	private class MyTask extends TimerTask{
		@Override
		public void run() {
			// 需要做的事:发送消息
			Message message = new Message();
			message.what = MusicService.MESSAGE_CHEKC_MODE_CUR;
			mHandler.sendMessage(message);
		}
	}

	private void voicePanelAnimation() {
		// Toggles the panel: shown with the push-up-in animation when gone, hidden with
		// push-up-out otherwise.
		if (bt_ll_player_voice.getVisibility() == View.GONE) {
			bt_ll_player_voice.startAnimation(showVoicePanelAnimation);
			bt_ll_player_voice.setVisibility(View.VISIBLE);
		} else {
			bt_ll_player_voice.startAnimation(hiddenVoicePanelAnimation);
			bt_ll_player_voice.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Created during construction on the main thread, so every case below runs on the UI thread
	 * and can touch views directly.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				show_playstate();
				show_workmode();
				break;
			case 2:
				show_playstate();
				show_workmode();
				break;
			case 3:
				DebugLogger.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				
				sendHex(Constant.cmd_mode_get); //check work mode
				break;
			case MusicService.MESSAGE_CHEKC_MODE_CUR:
				DebugLogger.i(TAG, "MusicService.MESSAGE_CHEKC_MODE_CUR");
				
				sendHex(Constant.cmd_mode_get); //check work mode
				break;				
				
			case 6:// 切换到Auxiliary 主界面     
				// Until the device reports LINEIN mode, each poll either requests the switch, if AUX
				// is linked, or asks for the link state. Once in LINEIN mode, the timer is cancelled and
				// polling stops.
				if(mService.get_mode_cur() != Constant.MODE_LINEIN){
					if (mService.isLinkAUX()) {
						// Byte 5 of the shared command array carries the target mode and byte 6
						// its checksum; the array is static in Constant, so the patched bytes stay
						// for later sends.
						Constant.cmd_mode_select[5] = Constant.MODE_LINEIN;
						Constant.cmd_mode_select[6] = CheckSum(Constant.cmd_mode_select);
						sendHex(Constant.cmd_mode_select); //set work mode	
					}
					else
						sendHex(Constant.cmd_get_devicelink); //check device link
				}else {
					if (timer!=null) {
						timer.cancel();
						timer = null;
					}						
				}
				
				show_workmode();
				break;	
			case MusicService.MESSAGE_BT_AUX_RETURN:// 收到蓝牙返回Auxiliary           
				DebugLogger.i(TAG, "MusicService.MESSAGE_BT_AUX_RETURN");
				
				show_playstate();
				show_workmode();
				break;	

			case 12:
				// Redraws the bar from the volume the service last reported.
				mBTSeekBar_VolBar.setProgress(mService.get_vol_cur());              
				break;
				
			case 13:{            

				// EQ value 1 highlights the first button; any other value highlights the flat
				// button.
				if (mService.get_EQ_cur() == 1) {
					mBTButton_EQ.setImageResource(R.drawable.ic_eq_eq_blue);
					mBTButton_EQ2.setImageResource(R.drawable.ic_eq_flat);
				}else{
					mBTButton_EQ.setImageResource(R.drawable.ic_eq_eq);
					mBTButton_EQ2.setImageResource(R.drawable.ic_eq_flat_blue);
				}                    
			}
			break;
				
			case 15:
				// 隐藏 音量推杆
				if (bt_ll_player_voice.getVisibility() != View.GONE) {
					bt_ll_player_voice.startAnimation(hiddenVoicePanelAnimation);
					bt_ll_player_voice.setVisibility(View.GONE);
				}                    
				break;	
			}
		}

	};	   

	protected void show_workmode(){
		// Needs a bound service; every caller reaches this only after onServiceConnected has set
		// mService.
		if(mService.get_mode_cur() == Constant.MODE_LINEIN) {
			mPlayerView.setBackgroundResource(R.drawable.ic_aux_background_blue);
		}else {
			mPlayerView.setBackgroundResource(R.drawable.ic_aux_background);
		}
	mPlayerView.setVisibility(View.VISIBLE);
	}
	
	protected void show_playstate(){
		if(!seekVolumeflag) mBTSeekBar_VolBar.setProgress(mService.get_vol_cur());
		if (mService.get_EQ_cur() == 1) {
			mBTButton_EQ.setImageResource(R.drawable.ic_eq_eq_blue);
			mBTButton_EQ2.setImageResource(R.drawable.ic_eq_flat);
		}else{
			mBTButton_EQ.setImageResource(R.drawable.ic_eq_eq);
			mBTButton_EQ2.setImageResource(R.drawable.ic_eq_flat_blue);
		}

	}
	
	//***************************  发送 hex  模块  ***********************************
	  private void sendHex(byte[] hexx){
		  DebugLogger.d(TAG, "send hex:" + hexx.length);
		  if (mService == null){
			  return;
		  }		
			synchronized (mContext) {
				if (mService.getState() == MusicService.STATE_CONNECTED) {    			  	    			
					DebugLogger.d(TAG, "send hex:" + hexx.length);
					if (hexx.length > 0) {

						mService.write(hexx);

					}
				}
			}       

	    }
	  
	// 计算  校验和  
		public byte CheckSum(byte[] barray) {	
			char cs = 0; 
			for(int i=2;i<(barray.length-1);i++){
				cs = (char) (cs - barray[i] & 0xff);
				
			}
			barray[(barray.length-1)] = (byte) cs;
			return barray[(barray.length-1)];
		}

	  
//按键监听
	class AuxPlayerButtonClickListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				switch(v.getId()){

				case R.id.ibtn_aux_vol:
					DebugLogger.d(TAG, "ibtn_bt_vol");
					voicePanelAnimation();
					// Clearing any pending hide first means only one delayed hide is queued, so
					// each press restarts the countdown.
					mHandler.removeMessages(15);
					mHandler.sendEmptyMessageDelayed(15, Constant.AUTO_CANCEL_VOLBAR);	
					break;

				case R.id.ibtn_aux_eq:
					if(mService != null && mService.get_mode_cur() == Constant.MODE_LINEIN){
						// The same cmd_audio_set3DEQ command is sent by both EQ buttons; each
						// sends it only when the reported EQ differs from what that button
						// selects, so it acts as a toggle. Both buttons do nothing outside LINEIN
						// mode or without a service.
						if (mService.get_EQ_cur() == 0) {
							sendHex(Constant.cmd_audio_set3DEQ); //set EQ: ON	
						}
					}
					
					if (bt_ll_player_voice.getVisibility() != View.GONE) {
						bt_ll_player_voice
								.startAnimation(hiddenVoicePanelAnimation);
						bt_ll_player_voice.setVisibility(View.GONE);
					}					
					break;
					
				case R.id.ibtn_aux_eq2:
					if(mService != null && mService.get_mode_cur() == Constant.MODE_LINEIN){
						if (mService.get_EQ_cur() == 1) {
							sendHex(Constant.cmd_audio_set3DEQ); //set EQ: OFF	
						}
					}
					if (bt_ll_player_voice.getVisibility() != View.GONE) {
						bt_ll_player_voice
								.startAnimation(hiddenVoicePanelAnimation);
						bt_ll_player_voice.setVisibility(View.GONE);
					}					
					break;					

				}
			}

		}
	
	//拖动音量滑动条监听
	 SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener
	    	= new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.seekbar_aux_voice:
				// fromUser keeps progress set from code, in show_playstate or message 12, from
				// being sent back to the device as a new volume.
				if (fromUser) {
					DebugLogger.i("sb_player_voice", "fromUser");
					DebugLogger.i("sb_player_voice", "fromUser: " + progress);

					// Only the low 8 bits of the progress go into byte 5.
					Constant.cmd_audio_volset[5] = (byte) (progress & 0xff);
					Constant.cmd_audio_volset[6] = CheckSum(Constant.cmd_audio_volset);		
					sendHex(Constant.cmd_audio_volset);//set voice
					
					for (int i=0;i<7;i++){
						DebugLogger.d("cmd_audio_volset", Integer.toString(i) + ":" + Constant.cmd_audio_volset[i]);
					}
				}
				break;
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
			case R.id.seekbar_aux_voice:
				// Cancelling the pending hide keeps the panel open for the whole drag.
				seekVolumeflag = true;
				mHandler.removeMessages(15);
				break;
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {  
	        switch (seekBar.getId()) {  
	            case R.id.seekbar_aux_voice:  
	                seekVolumeflag = false;
	                mHandler.removeMessages(15);

	                // Releasing the bar starts the auto-hide countdown again from zero.
	                mHandler.sendEmptyMessageDelayed(
	                        15, Constant.AUTO_CANCEL_VOLBAR);
	                break;  

	        }  

	    }
	};

}
