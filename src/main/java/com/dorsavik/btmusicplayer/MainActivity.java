/*
 * Main screen that shows the Bluetooth link state and the current source mode of the connected
 * box, and opens the player screen for each source. Each onResume starts and binds MusicService
 * when Bluetooth is on, hands it mHandler, and connects to any device picked earlier in
 * PairedDevicesList; onPause detaches the handler and unbinds. Messages from the service drive a
 * query loop in mHandler: message 6 sends a link query and queues 11 three seconds later, and 11
 * sends a mode query and queues 6 again. show_currmode and showBtState redraw the buttons from
 * what the bound service reports.
 */
package com.dorsavik.btmusicplayer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorsavik.btmusicplayer.musicplayer.MusicPlayer;
import com.dorsavik.btmusicplayer.musicservice.MusicService;
import com.dorsavik.btmusicplayer.mvplayer.AuxPlayer;
import com.dorsavik.btmusicplayer.mvplayer.MVPlayer;
import com.dorsavik.btmusicplayer.utility.Constant;
import com.dorsavik.btmusicplayer.utility.DebugLogger;

import java.util.Set;

public class MainActivity extends Activity {

	static final String TAG = "MainActivity";
	/**
	 * Lifecycle callbacks log under TAG2; everything else logs under TAG.
	 */
	static final String TAG2  ="MainActivity2";

    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
   
    
    //For startActivityForResult
    private static final int SUBACT_BLUELIST = 11;

	/**
	 * Set once in initial() from the default display size, in pixels.
	 */
	int width,height;


	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Device chosen in PairedDevicesList. onServiceConnected connects to it on every bind, so it
	 * stays set until the user stops an active link.
	 */
	private BluetoothDevice remotedevice = null;
	
	/**
	 * Non-null only between onServiceConnected and the unbind in onPause, setupService or
	 * onServiceDisconnected; sendHex, show_currmode and the click listener all skip their work
	 * while it is null.
	 */
	private MusicService mService = null;
	/**
	 * Set as soon as bindService is called, before the connection arrives, so onPause can release
	 * a binding that never connected.
	 */
	private boolean mBound = false;
	/**
	 * Set to this in onCreateView; sendHex also locks on it.
	 */
	private Context mContext; 
	private ImageButton mButton_BT;
	private ImageButton mButton_USB;
	private ImageButton mButton_SD;
	private ImageButton mButton_AUX;
	private ImageButton mButton_Music;


	@Override
	protected void onCreate(Bundle savedInstanceState) {DebugLogger.i(TAG2,"onCreate");
		super.onCreate(savedInstanceState);
		// Must run before showBtState, which sets the background of mButton_BT found here.
		onCreateView(savedInstanceState);
		initial();
		showBtState(MusicService.STATE_NONE);

		
	}
	
	@Override
	protected void onDestroy() { DebugLogger.i(TAG2,"onDestroy");
		// Ends the 6/11 query loop, which would otherwise hold this activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Writes the bytes only when a service is bound and reports STATE_CONNECTED; otherwise they
	 * are dropped without notice. An empty array is logged but not written, and the lock on
	 * mContext keeps two sendHex calls from writing at once.
	 */
	private void sendHex(byte[] hexx) {
		if (mService != null ) {
			synchronized(mContext)
			{
				if (mService.getState() == MusicService.STATE_CONNECTED) {
					DebugLogger.d(TAG, "send hex:" + hexx.length);
					if (hexx.length > 0)
						mService.write(hexx);
				}
			}
		}
	}
	
	
	/**
	 * Stores in the last byte the negated sum, modulo 256, of every byte from index 2 up to but
	 * not including the last, and returns it. The array is changed in place. Example: {0xAA, 0x55,
	 * 0x01, 0x02, 0x00} gives 0 - 1 = 0xFF, then 0xFF - 2 = 0xFD, so 0x01 + 0x02 + 0xFD = 0x100 is
	 * 0 modulo 256. Arrays shorter than 3 get 0; an empty array throws on the index.
	 */
	public byte CheckSum(byte[] barray) {
		char cs=0;
		for (int i=2;i<barray.length-1;i++) {
			cs-=barray[i];
			cs  = (char) (cs & 0xff);
		}
		barray[barray.length-1]=(byte) cs;
		return barray[barray.length-1];
	}


	@Override
	protected void onPause() {DebugLogger.i(TAG2,"onPause");
		// Unbinds while paused so that the service does not post to this activity's handler.
		// onResume binds again through setupService. A binding whose connection has not come yet
		// is released too.
		if (mBound)
		{
			if (mService != null) mService.removeHandler();
			unbindService(mServiceConnection);
			mBound = false;
			// With mService null, sendHex and show_currmode do nothing until the next bind
			// connects.
			mService = null;
		}
		super.onPause();
	}


	@Override
	protected void onResume() {DebugLogger.i(TAG2,"onResume");
		super.onResume();
		setupService();
		
		adjust_layout();
		
	}
	
	@Override
	protected void onStart() {DebugLogger.i(TAG2,"onStart");
		super.onStart();
		
	}
	
	@Override
	protected void onStop() {DebugLogger.i(TAG2,"onStop");
		super.onStop();
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * mBluetoothAdapter stays null on a device without Bluetooth; the link button fetches it again
	 * before using it.
	 */
	private void initial() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		WindowManager wm = this.getWindowManager();  
		width = wm.getDefaultDisplay().getWidth();  
        height = wm.getDefaultDisplay().getHeight();  

	}
	
	/**
	 * Returns true only when an adapter exists and is enabled; in the other two cases it shows a
	 * toast saying why and returns false.
	 */
	private boolean btEnable()
	{
		boolean ret = false;
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if(btAdapter == null)
		{
			Toast.makeText(mContext, R.string.not_support_bluetooth, Toast.LENGTH_SHORT).show();
		}
		else if(btAdapter.isEnabled() == false)
		{
			Toast.makeText(mContext, R.string.open_bluetooth, Toast.LENGTH_SHORT).show();
		}
		else
		{
			ret = true;
		}
		return ret;
	}

	private void adjust_layout() {
	}
	

	  /**
	   * Does nothing while btEnable fails, so with Bluetooth off the service is neither started
	   * nor bound and mBound stays false. Any earlier binding is dropped first so that only one is
	   * held.
	   */
	  private void setupService() {
	    	if (!btEnable())return;
	    	DebugLogger.d(TAG, "setupService");
	    	
			if (mService != null)
			{
				mService.removeHandler();
				unbindService(mServiceConnection);
				mService = null;
			}
			DebugLogger.d(TAG, "mService");
			
			Intent ServiceIntent = new Intent();
			ServiceIntent.putExtra(Constant.BUTTON_TYPE, Constant.DEFAULT_BUTTON);
			ServiceIntent.setClass(mContext, MusicService.class);
			// bindService below passes no BIND_AUTO_CREATE flag, so it does not create the
			// service; startService creates it and keeps it running after this activity unbinds.
			startService(ServiceIntent);
			bindService(ServiceIntent, mServiceConnection, 0);
			mBound = true;
		}
		  

		  /**
		   * Picking a device only stores remotedevice in onActivityResult; the connect call
		   * happens here, when the onResume that follows rebinds.
		   */
		  private final ServiceConnection mServiceConnection = new ServiceConnection() {
		        @Override
		        public void onServiceConnected(ComponentName className, IBinder service) {
		    		DebugLogger.d(TAG, "onServiceConnected");
		            mService = ((MusicService.LocalBinder)service).getService();
		            // Replaces any handler registered earlier so that service messages reach only
		            // this activity's mHandler.
		            if (mService.getHandler() != null)mService.removeHandler();
		            mService.setHandler(mHandler,0);
		        	if (remotedevice != null)
		             	mService.connect(remotedevice);  
		          
		        }

		        @Override
		        public void onServiceDisconnected(ComponentName className) {
		    		// Reached when the service's process ends while bound; mService is cleared so
		    		// other methods skip it.
		    		DebugLogger.d(TAG, "onServiceDisconnected");
		            mService.removeHandler(); 
		            mService = null;
		       }
		    };
		    
		    /**
		     * The Handler that gets information back from the MusicService
		     */
		   private final Handler mHandler = new Handler() {
		        @Override
		        public void handleMessage(Message msg) {
		        	switch(msg.what)
		            {
		           
		            // Besides the mode query and the icon redraw, this case does not queue a 6, so
		            // the 6/11 loop starts again only when a 6 comes in.
		            case 3: // state change
		            	DebugLogger.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
	            	
		            	sendHex(Constant.cmd_mode_get);
	            		showBtState(mService.getState());
	            			            		
	            		// This cancels any pending link check but does not schedule a new one.
	            		mHandler.removeMessages(11);
	            		show_currmode();
		                break;

		            // Only redraws the mode buttons.
		            case 5:
		            	show_currmode();
		            	break;
		                
		            case 6: // current mode
	            		DebugLogger.i(TAG, "MESSAGE_CURRMODE: ");
		            
	            		sendHex(Constant.cmd_get_devicelink);
	            		
	            		// 6 and 11 alternate every 3000 ms: each sends one query and queues the
	            		// other, after removing any queued copy so that at most one of each is
	            		// pending. Example: a 6 at t=0 sends the link query and queues 11 for
	            		// t=3000 ms, which sends the mode query and queues 6 for t=6000 ms.
	            		Message m = new Message();
	            		m.what = 11;
	            		mHandler.removeMessages(m.what);
	            		mHandler.sendMessageDelayed(m, 3000);
		                show_currmode();
		            	break;
			            	
		            case 11: // check device link
	            		DebugLogger.i(TAG, "MESSAGE_CHECK_DEVICE_LINK: ");

	            		sendHex(Constant.cmd_mode_get);
	            		
	            		m = new Message();
	            		m.what = 6;
	            		mHandler.removeMessages(m.what);
	            		mHandler.sendMessageDelayed(m, 3000);
		                break;

		            // Redraws the mode buttons, like message 5.
		            case MusicService.MESSAGE_BT_AUX_RETURN:
		            	show_currmode();
		            	break;

		            default:
		            	break;
		            }
		            
		        }
		    };
		    
		   private void onCreateView(Bundle savedInstanceState) {
			    mContext = this;
			   	
				// Must come before setContentView, because Android refuses window features
				// requested after the content is set.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.activity_main);
				
				
				// The layout id button_bt is the music-source button (mButton_Music); the
				// link-state button is ibtn_main_bt (mButton_BT).
				mButton_Music = (ImageButton)this.findViewById(R.id.button_bt);
				mButton_USB   = (ImageButton)this.findViewById(R.id.button_usb);
				mButton_SD    = (ImageButton)this.findViewById(R.id.button_tf);
				mButton_AUX   = (ImageButton)this.findViewById(R.id.button_aux);
				mButton_BT = (ImageButton)this.findViewById(R.id.ibtn_main_bt);
				
				MainactivityButtonClickListener mButtonClickListener = new MainactivityButtonClickListener();
				mButton_Music.setOnClickListener(mButtonClickListener);
				mButton_USB.setOnClickListener(mButtonClickListener);
				mButton_SD.setOnClickListener(mButtonClickListener);
				mButton_AUX.setOnClickListener(mButtonClickListener);
				mButton_BT.setOnClickListener(mButtonClickListener);
			
			   
		   }
		   
		   
		   
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				DebugLogger.d(TAG,"onActivityResult");
				
				switch (requestCode) {
				
				case SUBACT_BLUELIST:
					DebugLogger.v(TAG,"result code:"+Integer.toString(resultCode));
					
					if (resultCode == RESULT_OK) {
						// The extra holds a whole list row, "name\naddress", as PairedDevicesList
						// builds it.
						String info = data.getExtras().getString(PairedDevicesList.EXTRA_DEVICE_MAC);
						DebugLogger.i(TAG, "EXTRA_DEVICE_MAC: " + info);
						
						int i = info.indexOf(":");
						DebugLogger.i(TAG, "EXTRA_DEVICE_MAC: " + i);
						
						String ba = null;
						try
						{
							// Takes 17 characters starting two before the first colon, the length
							// of an address in the form XX:XX:XX:XX:XX:XX. Example:
							// "Speaker\n00:11:22:33:44:55" has its colon at 10, so substring(8,
							// 25) gives "00:11:22:33:44:55". A row with no colon, such as "No
							// Devices", gives i = -1, substring throws, and ba stays null.
							ba = info.substring(i-2, i+15);
							DebugLogger.i(TAG, "bt address: " + ba);
						}
						catch(IndexOutOfBoundsException ex)
						{
							DebugLogger.i(TAG, "" + ex);
						}

						if(ba!=null && BluetoothAdapter.checkBluetoothAddress(ba))
						{		
								DebugLogger.i(TAG, " mService.connect");
								// Only stores the device; onServiceConnected connects to it after
								// the onResume that follows this result.
								remotedevice = mBluetoothAdapter.getRemoteDevice(ba);
						}
					}
					break;
				default:
					break;

				}
			}
			
			
			
			 //show user select bt state
		    void showBtState(int in_state)
		    {
		    	// A state other than these two shows disconnected; onCreate passes STATE_NONE.
		    	if (in_state == MusicService.STATE_CONNECTED) {
        			mButton_BT.setBackgroundResource(R.drawable.main_bluetooth_connected);
        		} else if (in_state == MusicService.STATE_CONNECTING) {
        			mButton_BT.setBackgroundResource(R.drawable.main_bluetooth_connnecting);
        		} else {
        			mButton_BT.setBackgroundResource(R.drawable.main_bluetooth_disconnnect);
        		}
		    }
		
		    //show_mode
		    void show_currmode() {
        		
    			// While unbound, the icons keep their last look until the service is back and a
    			// mode message arrives.
    			if (mService != null) {
    				DebugLogger.i(TAG, "show_currmode");
		        	// These modes are the same values that the click listener sends as
		        	// "selectMode". An unknown mode leaves every button unhighlighted.
		        	switch (mService.get_mode_cur()) {
		        	
		        	case Constant.MODE_BT:
	            		DebugLogger.i(TAG, "show_currmode MODE_BT");
	            		mButton_Music.setImageResource(R.drawable.ic_button_bt_blue);
	            		mButton_USB.setImageResource(R.drawable.ic_button_usb);
	            		mButton_SD.setImageResource(R.drawable.ic_button_tf);
	            		mButton_AUX.setImageResource(R.drawable.ic_button_aux);
		        		break;
		                    
		            case Constant.MODE_SD:
		            	DebugLogger.i(TAG, "show_currmode MODE_SD");
	            		mButton_Music.setImageResource(R.drawable.ic_button_bt);
	            		mButton_USB.setImageResource(R.drawable.ic_button_usb);
	            		mButton_SD.setImageResource(R.drawable.ic_button_tf_blue);
	            		mButton_AUX.setImageResource(R.drawable.ic_button_aux);
	           		break;
	           		                    
		            case Constant.MODE_USB:
	            		DebugLogger.i(TAG, "show_currmode MODE_USB");
	            		mButton_Music.setImageResource(R.drawable.ic_button_bt);
	            		mButton_USB.setImageResource(R.drawable.ic_button_usb_blue);
	            		mButton_SD.setImageResource(R.drawable.ic_button_tf);
	            		mButton_AUX.setImageResource(R.drawable.ic_button_aux);
		           		break;
	           		
		            case Constant.MODE_LINEIN:
	            		DebugLogger.i(TAG, "show_currmode MODE_LINEIN");
	            		mButton_Music.setImageResource(R.drawable.ic_button_bt);
	            		mButton_USB.setImageResource(R.drawable.ic_button_usb);
	            		mButton_SD.setImageResource(R.drawable.ic_button_tf);
	            		mButton_AUX.setImageResource(R.drawable.ic_button_aux_blue);
	           		break;
	           		
		            default:
	            		DebugLogger.i(TAG, "show_currmode default");
	            		mButton_Music.setImageResource(R.drawable.ic_button_bt);
	            		mButton_USB.setImageResource(R.drawable.ic_button_usb);
	            		mButton_SD.setImageResource(R.drawable.ic_button_tf);
	            		mButton_AUX.setImageResource(R.drawable.ic_button_aux);
	           		break;
		        	}
    			}
    		
		    }
		    

		    
		    /**
		     * Each source button opens its player only while a service is bound, and for USB, SD
		     * and AUX only when the service reports that source as linked; otherwise the click
		     * does nothing. The mode goes to the player as the int extra "selectMode".
		     */
		    class MainactivityButtonClickListener implements View.OnClickListener
		    {

				@Override
				public void onClick(View v) {
					DebugLogger.d(TAG,"button_press"+ v.getId());
					Intent intent = new Intent();
					switch(v.getId())
					{

					case R.id.ibtn_main_bt:
						DebugLogger.i(TAG, "ibtn_main_bt");
						// Fetched again here; on a device without Bluetooth it is null and this
						// button does nothing.
						mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				        if (mBluetoothAdapter != null) {	
				        	
				        	if (mBluetoothAdapter.isEnabled() == false) {
				        		startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
				        	} else {
				        		// With a live link the button stops it; otherwise it lets the user
				        		// pick a paired device.
				        		if (mService != null && (mService.getState() == MusicService.STATE_CONNECTED)) {   
				        			mService.stop();
				        			// The box picked before is not linked again on the next rebind.
				        			remotedevice = null;
				        		} else {
				        			Set<BluetoothDevice> bondedSet = mBluetoothAdapter.getBondedDevices();	        			
				        			// With no paired devices the list would show only a
				        			// placeholder, so the system Bluetooth settings open instead.
				        			if (bondedSet.size() > 0) {
				        				Intent serverIntent = new Intent(mContext, PairedDevicesList.class );
				        				startActivityForResult(serverIntent, SUBACT_BLUELIST);
				        			}else startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
				        		}
				        	}
				        }
						
						break;
						
					case R.id.button_bt:
						if(mService!=null)
		            	{
		            		DebugLogger.d(TAG, "button_music");
		            		intent.setClass(mContext, MusicPlayer.class);
		            		Bundle mBundle=new Bundle();
		            		mBundle.putInt("selectMode", Constant.MODE_BT);
		            		intent.putExtras(mBundle);
		            		startActivity(intent);
		            	}
						break;
					case R.id.button_usb:
					
						if(mService!=null)
		            	{
		            		DebugLogger.d(TAG, "button_usb");
		            		if(mService.isLinkUSB()==true)
		            		{
		            			intent.setClass(mContext, MVPlayer.class);
				            	Bundle mBundle=new Bundle();
				            	mBundle.putInt("selectMode", Constant.MODE_USB);
				            	intent.putExtras(mBundle);
				            	startActivity(intent);
		            		}
		            		
		            	}	
					break;
		            case R.id.button_tf:
		            	
		            	if(mService!=null)
		            	{ DebugLogger.d(TAG, "button_sd");
		            		if(mService.isLinkSD()==true)
		            		{
		            			intent.setClass(mContext, MVPlayer.class);
				            	Bundle mBundle=new Bundle();
				            	mBundle.putInt("selectMode", Constant.MODE_SD);
				            	intent.putExtras(mBundle);
				            	startActivity(intent);
		            		}
		            		
		            	}
				
				break;
		            case R.id.button_aux:
		            	
		            	if(mService!=null)
		            	{
		            		DebugLogger.d(TAG, "button_aux");
		            		if(mService.isLinkAUX()==true)
		            		{
		            			intent.setClass(mContext, AuxPlayer.class);
				            	Bundle mBundle=new Bundle();
				            	mBundle.putInt("selectMode", Constant.MODE_LINEIN);
				            	intent.putExtras(mBundle);
				            	startActivity(intent);
		            		}
		            		
		            	}
				
				break;
		            default:
						break;
					}
					
					
				}
		    	
		    }
		    
}
