package com.pelrarel.kangaroo.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class DeviceClickListener implements AdapterView.OnItemClickListener {

  final DeviceDialog dialog;

  DeviceClickListener(DeviceDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // Cancel discovery to save on CPU resources.
    dialog.bluetoothAdapter.cancelDiscovery();

    // Get the device MAC address
    String info = ((TextView) view).getText().toString();
    // The address is the final 17 characters, six two-digit hex pairs and five colons. This relies
    // on the "name\naddress" row format from DeviceDialog.
    String address = info.substring(info.length() - 17);

    // Create the result Intent and include the MAC address
    Intent intent = new Intent();
    // The key must match the one read in BluetoothStudyActivity.connectToDevice.
    intent.putExtra("device_address", address);

    // Set result and finish this activity
    dialog.setResult(Activity.RESULT_OK, intent);
    dialog.finish();
  }
}
