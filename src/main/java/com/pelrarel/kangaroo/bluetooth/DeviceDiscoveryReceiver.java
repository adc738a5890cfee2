/*
 * Fills a DeviceDialog's list from Bluetooth discovery broadcasts. Each found device that is not
 * already bonded is added as a two-line entry of name and address. When discovery finishes, the
 * progress indicator is hidden and a snackbar appears if the list is still empty.
 */
package com.pelrarel.kangaroo.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;

import com.pelrarel.kangaroo.R;

class DeviceDiscoveryReceiver extends BroadcastReceiver {

    final DeviceDialog dialog;

    DeviceDiscoveryReceiver(final DeviceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Bonded devices are skipped, and a device reported twice gets two entries.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                this.dialog.deviceAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            this.dialog.setProgressBarIndeterminateVisibility(false);
            if (this.dialog.deviceAdapter.getCount() == 0) {
                Snackbar.make(this.dialog.findViewById(android.R.id.content), R.string.no_devices, Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
