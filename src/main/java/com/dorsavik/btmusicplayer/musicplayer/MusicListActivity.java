/*
 * Lists the phone's songs held by MusicService and plays the one the user taps. Each onResume
 * starts and binds the service, but only while a Bluetooth adapter exists and is enabled, and each
 * onPause unbinds it. Rows are filled in onServiceConnected, and mService stays null until then,
 * so taps are ignored while the screen is unbound. A tap passes the row's song id to
 * playLocalMusic and closes the screen.
 */
package com.dorsavik.btmusicplayer.musicplayer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorsavik.btmusicplayer.R;
import com.dorsavik.btmusicplayer.db.SongInfoData;
import com.dorsavik.btmusicplayer.musicservice.MusicService;
import com.dorsavik.btmusicplayer.mvplayer.MyAdapter;
import com.dorsavik.btmusicplayer.utility.Constant;
import com.dorsavik.btmusicplayer.utility.DebugLogger;

import java.util.ArrayList;

/**
 * Lists the phone's songs that MusicService holds; the song picked plays, and the BT player shows
 * it again.
 */
public class MusicListActivity extends Activity {

	static final String TAG = "MusicListActivity";

	/**
	 * Null whenever the service is not bound. onPause, onServiceDisconnected and the click guard
	 * all depend on this.
	 */
	private MusicService mService = null;
	private ListView mListView;
	private MyAdapter mMyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLogger.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_list);

		mListView = (ListView) findViewById(R.id.local_music_list);
		// The list starts empty; rows are added only once the service connects.
		mMyAdapter = new MyAdapter(this, new ArrayList<SongInfoData>());
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mService != null) {
					// Rows are built with the service's list index as the first SongInfoData
					// argument, and playLocalMusic uses its argument as that index.
					mService.playLocalMusic(((SongInfoData) mMyAdapter.getItem(position)).getSongId());
					// Closes the list after the song starts, so the screen that opened it comes
					// back.
					finish();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		if (mService != null) {
			// Unbinding does not stop the service, because setupService also started it.
			unbindService(mServiceConnection);
			mService = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupService();
	}

	private void setupService() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The mService == null test stops a second bind while one is already live. With Bluetooth
		// off nothing binds, so the list stays empty.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mService == null) {
			Intent ServiceIntent = new Intent();
			ServiceIntent.putExtra(Constant.BUTTON_TYPE, Constant.DEFAULT_BUTTON);
			ServiceIntent.setClass(this, MusicService.class);
			// bindService with flags 0 does not create the service, so startService has to come
			// first.
			startService(ServiceIntent);
			bindService(ServiceIntent, mServiceConnection, 0);
		}
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			DebugLogger.d(TAG, "onServiceConnected");
			mService = ((MusicService.LocalBinder) service).getService();
			// Clearing first stops rows from doubling, since the service connects again after
			// every resume.
			mMyAdapter.clearListView();
			// With two songs, this adds rows 0 and 1, each with its name from getSongName.
			for (int i = 0; i < mService.getSongListLength(); i++) {
				mMyAdapter.addSongInfo(new SongInfoData(i, mService.getSongName(i), 0));
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			DebugLogger.d(TAG, "onServiceDisconnected");
			mService = null;
		}
	};
}
