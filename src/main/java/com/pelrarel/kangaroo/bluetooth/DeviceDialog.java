package com.pelrarel.kangaroo.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.pelrarel.kangaroo.R;

import java.util.Set;

/**
 * A dialog box that lists the remote devices available to connect to.
 */
public class DeviceDialog extends Activity {

  /**
   * Set in onCreate. DeviceClickListener also uses it to stop discovery.
   */
  BluetoothAdapter bluetoothAdapter;
  /**
   * Rows are "name\naddress", and DeviceClickListener relies on this to cut the address from the
   * end.
   */
  ArrayAdapter<String> deviceAdapter;

  /**
   * Initiate device discovery; called as callback upon clicking scan button.
   */
  final void startDiscovery() {
    // Indicate scanning in the title.
    setProgressBarIndeterminateVisibility(true);
    setTitle(R.string.scanning);

    // If already discovering, stop it
    if (bluetoothAdapter.isDiscovering()) {
      // A running scan is cancelled first so that startDiscovery begins a fresh one.
      bluetoothAdapter.cancelDiscovery();
    }

    // Request discover from BluetoothAdapter
    bluetoothAdapter.startDiscovery();
  }

  /**
   * Called when the device dialog first starts.
   *
   * When the activity is first created, we
   * <ul>
   *   <li>Set the layout</li>
   *   <li>Initialize the result to Activity.RESULT_CANCELED</li>
   *   <li>Finds and sets up the scan button</li>
   *   <li>Initializes the array adapter for the connected devices and sets up the ListView</li>
   *   <li>Register for broadcasts when a device is discovered or discovery is finished</li>
   *   <li>Get the local Bluetooth adapter and query for paired devices</li>
   * </ul>
   *
   * @param savedInstanceState current state if the activity is re-initialized.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Setup the window
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    // requestWindowFeature must run before setContentView, or Android throws.
    setContentView(R.layout.bluetooth_device_list);

    // Set result CANCELED in case the user backs out.
    setResult(Activity.RESULT_CANCELED);
    setTitle(R.string.select_device_title);

    // Initialize the button to perform device discovery.
    Button scanButton = (Button) findViewById(R.id.scan_button);
    scanButton.setOnClickListener(new ScanButtonListener(this));

    // Initialize array adapter for connected devices and find, setup ListView.
    deviceAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
    ListView deviceListView = (ListView) findViewById(R.id.device_list);
    deviceListView.setAdapter(deviceAdapter);
    deviceListView.setOnItemClickListener(deviceClickListener);

    // Register for broadcast when a device is discovered.
    IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    this.registerReceiver(receiver, foundFilter);

    // Register for broadcast when discover finishes.
    IntentFilter discoverFinishedFilter =
        new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    // The same receiver handles both actions, and the single unregisterReceiver in onDestroy
    // removes both registrations.
    this.registerReceiver(receiver, discoverFinishedFilter);

    // Get the local Bluetooth adapter & query for paired devices.
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

    // Only bonded devices are listed at first. Discovered ones are added by the receiver.
    if (pairedDevices.size() > 0) {
      for (BluetoothDevice device : pairedDevices) {
        deviceAdapter.add(device.getName() + "\n" + device.getAddress());
      }
    }
  }

  /**
   * Called when the dialog is destroyed.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (bluetoothAdapter != null) {
      // Discovery keeps running after this activity closes unless it is cancelled here.
      bluetoothAdapter.cancelDiscovery();
    }
    this.unregisterReceiver(receiver);
  }

  /**
   * Called when device is given an address.
   */
  private final AdapterView.OnItemClickListener deviceClickListener =
      new DeviceClickListener(this);

  /**
   * Receiver that listens for discovered devices or when device discovery
   * finishes.
   */
  private final BroadcastReceiver receiver = new DeviceDiscoveryReceiver(this);
}
