/*
 * Shows the song list of a USB or TF card source, kept in a database keyed by a device ID, and
 * refreshes it over Bluetooth through a bound MusicService. On resume the activity starts and
 * binds the service, then installs its own Handler there; on pause it removes that handler and
 * unbinds. The sync button wipes the stored list, resets the service's counters and sends the
 * file-sum command. After that, handler message 9 requests the first file entry, and each message
 * 8 saves one name and requests the next until the sequence passes the file sum. Tapping a row
 * sends a select command carrying that song's id.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dorsavik.btmusicplayer.R;
import com.dorsavik.btmusicplayer.db.SongInfoData;
import com.dorsavik.btmusicplayer.db.SongInfoRecordDBManager;
import com.dorsavik.btmusicplayer.musicservice.MusicService;
import com.dorsavik.btmusicplayer.tool.Setting;
import com.dorsavik.btmusicplayer.utility.Constant;
import com.dorsavik.btmusicplayer.utility.DebugLogger;

import java.util.ArrayList;
import java.util.List;

public class SongListView extends Activity {
	private static final String TAG = "SongListView";
	private Context mContext;
	private ListView mListView;
	private static final String TAG2 = "SongListView";
	private BluetoothAdapter mBluetoothAdapter;	
	private MusicService mService = null;	
	private ImageButton mSyncSonglist;
	
	/**
	 * Read from the launching intent; it picks device_ID and is handed to the service along with
	 * the handler.
	 */
	int selectMode;
	/**
	 * Key passed to every SongInfoRecordDBManager here, so USB and TF records are read, written
	 * and deleted separately.
	 */
	private String device_ID;
	private MyAdapter mMyAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		DebugLogger.d(TAG, "onCreate");
		setContentView(R.layout.activity_songlistview);
		Intent intent = getIntent();
		// The launching intent must carry extras or this throws; a missing "selectMode" key reads
		// as 0, which gives the TF source unless MODE_USB is 0.
		selectMode = intent.getExtras().getInt("selectMode");
		// USB mode selects the USB source, anything else the TF card
		if (selectMode == Constant.MODE_USB)
		{
			device_ID = "USB_ID";
		}
		else
		{
			device_ID = "TF_ID";
		}

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The result is ignored here; this call only shows a toast when Bluetooth is missing or
		// off, and binding waits for onResume.
		btEnable();

		mListView = (ListView)findViewById(R.id.features_listview);		
		mSyncSonglist = (ImageButton)findViewById(R.id.sync_songlist);
		MVButtonClickListener mButtonClickListener = 
				new MVButtonClickListener();
		mSyncSonglist.setOnClickListener(mButtonClickListener);	


		mMyAdapter =  new MyAdapter(mContext, readRecordedSongInfo());
		// The adapter is cleared right after construction, so the rows shown come from
		// addRecordedSongInfo below, one per stored record.
		mMyAdapter.clearListView();
		mListView.setAdapter(mMyAdapter);
		ListViewSelectItem mListViewSelectItem = new ListViewSelectItem();
		mListView.setOnItemClickListener(mListViewSelectItem);
		addRecordedSongInfo();
		
		
		initial();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		DebugLogger.i(TAG, "onCreateOptionsMenu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLogger.d(TAG, "onDestroy");
	}

	@Override
	protected void onPause() {
		// The handler is removed before unbinding so the service stops posting to this paused
		// activity; nulling mService lets setupService bind again on the next resume.
		if (mService != null) {
			mService.removeHandler();
			unbindService(mServiceConnection);
			mService = null;
		}
		super.onPause();
		DebugLogger.d(TAG, "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugLogger.d(TAG, "onResume");
		Setting setting = new Setting(this, false);
		// The skin is re-read on every resume, so a change made in another screen shows when the
		// user returns.
		mListView.setBackgroundResource(setting.getCurrentSkinResId());
		setupService();
	}

	@Override
	protected void onStart() {
		super.onStart();
		DebugLogger.d(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		DebugLogger.d(TAG, "onStop");
	}

	private void initial() {
		
	}

	
	/**
	 * Returns true only when the device has an adapter and it is switched on; each false case
	 * shows its own toast.
	 */
	private boolean btEnable() {
		boolean enabled = false;
		if (mBluetoothAdapter == null) {
			Toast.makeText(mContext, R.string.not_support_bluetooth,
					Toast.LENGTH_SHORT).show();
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				Toast.makeText(mContext, R.string.open_bluetooth,
						Toast.LENGTH_SHORT).show();
			} else {
				enabled = true;
			}
		}
		return enabled;
	}

	private void setupService() {
		// The null check prevents a second bind while one is active. Flag 0 does not create the
		// service, so startService is called first to make it run.
		if (btEnable() && mService == null) {
			Intent ServiceIntent = new Intent();
			ServiceIntent.putExtra(Constant.BUTTON_TYPE, Constant.DEFAULT_BUTTON);
			ServiceIntent.setClass(mContext, MusicService.class);
			startService(ServiceIntent);
			bindService(ServiceIntent, mServiceConnection, 0);
		}
	}
	
	private ArrayList<SongInfoData> readRecordedSongInfo()
	{
		// Each read opens its own manager and closes it before the rows are used.
		SongInfoRecordDBManager mDBManger = new SongInfoRecordDBManager(mContext, device_ID);
		List<SongInfoData> recordDatas = mDBManger.getRecordedSongInfo();
		mDBManger.closeDB();
		
		ArrayList<SongInfoData> songInfoList = new ArrayList<SongInfoData>();
		for (SongInfoData data : recordDatas) {
			DebugLogger.d(TAG, "addRecordedDevices id: "
					+ data.getSongId());
			DebugLogger.d(TAG, "addRecordedDevices name: "
					+ data.getSongName());
			DebugLogger.d(TAG, "addRecordedDevices duration: "
					+ data.getSongDuration());
			songInfoList.add(data);
		}
		return songInfoList;
	}	
	
	private void addRecordedSongInfo()
	{
		DebugLogger.d(TAG, "addRecordedDevices");
		SongInfoRecordDBManager mDBManger = new SongInfoRecordDBManager(mContext, device_ID);
		List<SongInfoData> recordDatas = mDBManger.getRecordedSongInfo();
		mDBManger.closeDB();
		mMyAdapter.clearListView();
		
		for (SongInfoData data : recordDatas) {
			DebugLogger.d(TAG, "addRecordedSongInfo id: "
					+ data.getSongId());
			DebugLogger.d(TAG, "addRecordedSongInfo name: "
					+ data.getSongName());
			DebugLogger.d(TAG, "addRecordedSongInfo duration: "
					+ data.getSongDuration());
			mMyAdapter.addSongInfo(data);
		}
	}	


	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			DebugLogger.d(TAG, "onServiceConnected");
			mService = ((MusicService.LocalBinder) service).getService();
			// Any handler left by another screen is removed, so only this activity receives the
			// sync messages.
			if (mService.getHandler() != null) {
				mService.removeHandler();
			}
			mService.setHandler(mHandler, selectMode);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			DebugLogger.d(TAG, "onServiceDisconnected");
			mService = null;
		}
	};	
	
	// Writes the checksum of bytes 2..n-2 into the last byte and returns it
	public byte CheckSum (byte[] barray)
	{
		// Starting at 0 and subtracting each byte gives the negated sum modulo 256. For example,
		// middle bytes 0x01 and 0x02 give 0xFD, and 0x01 + 0x02 + 0xFD is 0 modulo 256.
		byte CS = 0;
		for(int i=2;i<barray.length -1;i++)
		{
			CS -= barray[i];
			CS = (byte)(CS&0xFF);
		}
		barray[barray.length -1] = CS;
		return barray[barray.length -1];
	}

	
	/**
	 * Writes nothing when the service is unbound, not in STATE_CONNECTED, or the array is empty,
	 * so callers get no sign that a command was dropped.
	 */
	private void sendHex(byte[] hexx){
		if (mService == null) {
			return;
		}
		synchronized (mContext) {
			if (mService.getState() != MusicService.STATE_CONNECTED) {
				return;
			}
			if (hexx.length > 0) {
				mService.write(hexx);
			}
		}
	}	
	
	class MVButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.sync_songlist:		
				SyncSongListReady();
				break;
				
			default:
				break;
			}
		}		
	}	
	
	class ListViewSelectItem implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DebugLogger.d(TAG, "onItemClick:"+((SongInfoData)mMyAdapter.getItem(position)).getSongId());
			DebugLogger.d(TAG, "onItemClick:"+((SongInfoData)mMyAdapter.getItem(position)).getSongName());	
			// The song id is split big-endian into bytes 5 and 6; id 300 gives 0x01 and 0x2C. The
			// command array lives in Constant and is edited in place, so its last contents stay
			// for the next send.
			int param = ((SongInfoData)mMyAdapter.getItem(position)).getSongId();
			Constant.cmd_music_selallsong[5] = (byte)((param>>8)&0xff);
			Constant.cmd_music_selallsong[6] = (byte)((param)&0xff);
			Constant.cmd_music_selallsong[7] = CheckSum(Constant.cmd_music_selallsong);
			sendHex(Constant.cmd_music_selallsong);
			mMyAdapter.notifyDataSetChanged();
		}
	}	

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread and
	 * can touch the adapter directly.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				DebugLogger.i(TAG,
						"MESSAGE_STATE_CHANGE: " + msg.arg1);
				break;
			case 8:
				// a file name arrived: store it and request the next one
				SyncSongList(mService.get_file_seq(), mService.get_file_name());
				// The sequence advances only after the current name is stored. Requests continue
				// while it is at most the file sum, and once it passes the sum SyncSongListEnd
				// runs.
				mService.next_file_seq();
				if(mService.get_file_seq() <= mService.get_file_sum() ){
					DebugLogger.d(TAG,"send file name start: ");
					// Layout of the file-info request: bytes 5 and 6 are zero, bytes 7 and 8 carry
					// the sequence high then low (258 gives 0x01, 0x02), and byte 9 holds the
					// checksum.
					Constant.cmd_file_fileinfo[5] = 0;
					Constant.cmd_file_fileinfo[6] = 0;
					Constant.cmd_file_fileinfo[7] = (byte)((mService.get_file_seq()>>8)&0xff);
					Constant.cmd_file_fileinfo[8] = (byte)((mService.get_file_seq())&0xff);
					Constant.cmd_file_fileinfo[9] = CheckSum(Constant.cmd_file_fileinfo);
					sendHex(Constant.cmd_file_fileinfo);
					for (int i=0; i<Constant.cmd_file_fileinfo.length; i++) {
						DebugLogger.d(TAG,"send file name "+i+": "+Constant.cmd_file_fileinfo[i]);
					}			
				}
				else
				{
					SyncSongListEnd();
				}
				break;
			case 9:
				// start requesting file names from the first one
				mService.set_file_seq(0);
				// With a file sum of zero nothing is requested, so the list stays empty after the
				// wipe in SyncSongListReady.
				if(mService.get_file_seq() < mService.get_file_sum()){
					mService.next_file_seq();
					Constant.cmd_file_fileinfo[5] = 0;
					Constant.cmd_file_fileinfo[6] = 0;
					Constant.cmd_file_fileinfo[7] = (byte)((mService.get_file_seq()>>8)&0xff);
					Constant.cmd_file_fileinfo[8] = (byte)((mService.get_file_seq())&0xff);
					Constant.cmd_file_fileinfo[9] = CheckSum(Constant.cmd_file_fileinfo);
					sendHex(Constant.cmd_file_fileinfo);	
				}
 
				break;					
			default:
				break;
			}
		};
	};
	
	void SyncSongListEnd()
	{

	}
	
	void SyncSongListReady()
	{
		
		// The adapter and this source's records are emptied before requesting, so a new sync
		// replaces the list instead of appending to it.
		mMyAdapter.clearListView();
		//clear data in database
		SongInfoRecordDBManager mDBManger = new SongInfoRecordDBManager(mContext, device_ID);
		mDBManger.deleteAll();
		mDBManger.closeDB();
		
		// The counters are reset only while bound; when unbound, sendHex also drops the file-sum
		// command and the sync never starts.
		if (mService != null) {
			mService.set_folder_sum(0);
			mService.set_file_sum(0);
			mService.set_file_seq(0);
		}
		sendHex(Constant.cmd_file_filesum);
		
	}
	
	void SyncSongList(int nSonglistIndex, String strSongname)
	{
		// The service's file sequence becomes the song id and the duration is stored as 0. The row
		// is also appended to the adapter, so the list grows as each reply arrives.
		SongInfoData mySongInfo = new SongInfoData(nSonglistIndex, strSongname, 0);
		SongInfoRecordDBManager mDBManger = new SongInfoRecordDBManager(mContext, device_ID);
		mDBManger.saveSongInfo(mySongInfo);
		mDBManger.closeDB();
		
		DebugLogger.d(TAG, "addRecordedSongInfo id: "
				+ mySongInfo.getSongId());
		DebugLogger.d(TAG, "addRecordedSongInfo name: "
				+ mySongInfo.getSongName());
		DebugLogger.d(TAG, "addRecordedSongInfo duration: "
				+ mySongInfo.getSongDuration());
		mMyAdapter.addSongInfo(mySongInfo);	
		
	}
	
}
