/*
 * Lists the paired Bluetooth devices as "name\naddress" rows and returns the tapped row to the
 * caller. The list is rebuilt in onStart; with no paired devices it holds a single "No Devices"
 * row and isNoDevFlag is set. Tapping a device row puts its full text under EXTRA_DEVICE_MAC with
 * RESULT_OK, and MainActivity cuts the address out of that text.
 */
package com.dorsavik.btmusicplayer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsavik.btmusicplayer.utility.DebugLogger;

import java.util.Set;

public class PairedDevicesList extends Activity {

	private static final String TAG = "PairedDevicesList";
	
	BluetoothClass btClass;
	private static int SPP_DeviceClass = 7936;
	
	 // return Intent extra  
    public static String EXTRA_DEVICE_MAC = "device_mac";
    
    /**
     * Static, so it outlives this activity. It is false while devices are listed, and true while
     * the list holds only the placeholder row.
     */
    public static boolean isNoDevFlag = true;
    
	// Member fields
    private ArrayAdapter<String> bondedAdapter = null;

    private ListView listViewPairedDevices = null;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);
	}

	 
	@Override
	protected void onStart() {
		super.onStart();
		// Any exception, such as the one thrown when there is no adapter and getBondedDevices is
		// called on null, is only logged; the list keeps whatever rows were added before it.
		try 
		{
			BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			
			// A new adapter on each onStart, so coming back to this screen does not repeat rows.
			bondedAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
			listViewPairedDevices = (ListView)findViewById(R.id.paired_devices);
			listViewPairedDevices.setAdapter(bondedAdapter);
				
				listViewPairedDevices.setOnItemClickListener(mDeviceClickListener);
				
				// Get a set of currently paired devices
				Set<BluetoothDevice> bondedSet = mBtAdapter.getBondedDevices();
				DebugLogger.v(TAG, "BluetoothDemo : bondedSet: " + bondedSet);
				if (bondedSet.size() > 0) {
					for (BluetoothDevice tDevice : bondedSet) {
						findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
						btClass=tDevice.getBluetoothClass();
						DebugLogger.d(TAG, "deviceclass: "+btClass.getDeviceClass());
						bondedAdapter.add(tDevice.getName() + "\n" + tDevice.getAddress());
						isNoDevFlag=false;
					}
				} else {
					isNoDevFlag = true;
					bondedAdapter.add("No Devices");
				}
				listViewPairedDevices.setAdapter(bondedAdapter);
			
				
			
		} catch (Exception e) {
			DebugLogger.i(TAG, e.toString() + e.fillInStackTrace());
		}
		
	}
	
	@Override
	protected void onDestroy()
	{		super.onDestroy();
	}
	
	private AdapterView.OnItemClickListener mDeviceClickListener = 
			new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Create the result Intent and include the MAC address
					String info = ((TextView) view).getText().toString();
					DebugLogger.d(TAG, "get mac"+info);
					// With only the placeholder row, the tap closes the list and no address
					// reaches MainActivity, since "No Devices" has no colon for it to cut from.
					if(isNoDevFlag==true)finish();
					Intent intent = new Intent();
					intent.putExtra(EXTRA_DEVICE_MAC, info);
					
					// Set result and finish 
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			};
}
