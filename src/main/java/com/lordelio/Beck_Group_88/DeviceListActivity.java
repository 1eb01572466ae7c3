/*
 * Lets the user pick a Bluetooth device. Paired devices are listed on creation. A scan, started
 * from the button once location permission and location services allow it, fills a second list
 * through the broadcast receiver. Both lists share one click listener, which takes the address
 * from the end of the tapped row, stops the scan and returns that address as a RESULT_OK extra.
 * Any other way out leaves the default RESULT_CANCELED.
 */
package com.lordelio.Beck_Group_88;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.location.LocationManagerCompat;

import app.ui.ClickHandler;
import app.ui.ConfirmDialogListener;
import app.ui.DialogClickListener;
import app.ui.DialogClickListener2;

/** Lists the paired devices and the devices a scan finds; the tapped one's address goes back to
 * the caller under EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends AppCompatActivity
{
  public static final String EXTRA_DEVICE_ADDRESS = "device_address";
  /**
   * The request code under which onActivityResult starts the scan.
   */
  public static final int REQUEST_LOCATION_SETTINGS = 4;

  public static int sdkVersion;
  public DeviceListActivity activity;
  public boolean discoveryFinished, extraFlagOne, extraFlagTwo;
  public ArrayAdapter<String> newDevicesAdapter;
  public BluetoothAdapter bluetoothAdapter;

  // Adds each found device, and closes the list of found devices when discovery ends.
  public final BroadcastReceiver receiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // The scanning placeholder is removed once a device appears or the scan ends.
      String scanning = getString(R.string.scanning);
      if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction()))
      {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Bonded devices are already in the paired list, so they are skipped here.
        if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED)
        {
          newDevicesAdapter.remove(scanning);
          // Rows have the form "name\naddress", which lets the click listener take the address
          // from the end of the row.
          newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
        }
      }
      else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction()))
      {
        discoveryFinished = true;
        newDevicesAdapter.remove(scanning);
        // An empty scan leaves a placeholder row, which the click listener rejects because it is
        // not an address.
        if (newDevicesAdapter.getCount() == 0)
          newDevicesAdapter.add(getString(R.string.none_found));
      }
    }
  };

  // A tapped device ends the scan and returns its address, the last 17 characters of its row.
  public final AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener()
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      String row = ((TextView) view).getText().toString();
      // A Bluetooth address is 17 characters, for example AA:BB:CC:DD:EE:FF. Math.max keeps a
      // shorter row, such as a placeholder, from making substring throw, and checkBluetoothAddress
      // then rejects it.
      String address = row.substring(Math.max(0, row.length() - 17));
      if (!BluetoothAdapter.checkBluetoothAddress(address))
        return;
      bluetoothAdapter.cancelDiscovery();
      setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, address));
      finish();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_list);
    // The default result, so leaving without a tap reports a cancel.
    setResult(RESULT_CANCELED);
    sdkVersion = Build.VERSION.SDK_INT;
    activity = this;
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    findViewById(R.id.button_scan).setOnClickListener(new ClickHandler(this, 1));

    ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
    newDevicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
    ListView pairedList = findViewById(R.id.paired_devices);
    pairedList.setAdapter(pairedDevicesAdapter);
    pairedList.setOnItemClickListener(deviceClickListener);
    ListView newList = findViewById(R.id.new_devices);
    newList.setAdapter(newDevicesAdapter);
    newList.setOnItemClickListener(deviceClickListener);

    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    // Registered here and unregistered in onDestroy, so the receiver lives as long as the
    // activity.
    registerReceiver(receiver, filter);

    for (BluetoothDevice device : bluetoothAdapter.getBondedDevices())
      pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
    // Shows a placeholder row when no device is paired. The click listener ignores it.
    if (pairedDevicesAdapter.getCount() == 0)
      pairedDevicesAdapter.add(getString(R.string.none_paired));
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Discovery belongs to the adapter, not to this activity, so it is stopped here so that it
    // does not go on after the list closes.
    bluetoothAdapter.cancelDiscovery();
    unregisterReceiver(receiver);
  }

  /** Explains the location permission; its OK asks for it. */
  public void showLocationDialog()
  {
    // Not cancelable, so the dialog closes only through its button.
    AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.location_permission_title)
            .setMessage(R.string.location_permission_message)
            .setPositiveButton("OK", DialogClickListener.noopDeviceList)
            .setCancelable(false)
            .show();
    // Setting the listener on the button itself, after show(), stops the automatic dismiss.
    // ConfirmDialogListener gets the dialog and code 3 and decides what happens next.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ConfirmDialogListener(this, dialog, 3));
  }

  /** Scans when location services are on; otherwise asks to check the location settings. */
  public void ensureLocationThenScan()
  {
    LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    if (LocationManagerCompat.isLocationEnabled(locationManager))
    {
      startDiscovery();
    }
    else
    {
      new AlertDialog.Builder(this)
              .setTitle(R.string.location_services_title)
              .setMessage(R.string.location_services_message)
              .setPositiveButton("OK", new DialogClickListener2(this, 0))
              .show();
    }
  }

  public void startDiscovery()
  {
    // A scan that is already running is cancelled first, so each tap starts a fresh scan.
    if (bluetoothAdapter.isDiscovering())
      bluetoothAdapter.cancelDiscovery();
    bluetoothAdapter.startDiscovery();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // grantResults is empty when the request is interrupted. Only the first result is checked.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
      ensureLocationThenScan();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Location services were switched on from the settings check.
    if (requestCode == REQUEST_LOCATION_SETTINGS && resultCode == RESULT_OK)
      startDiscovery();
  }
}
