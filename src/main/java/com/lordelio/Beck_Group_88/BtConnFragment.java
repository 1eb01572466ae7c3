/*
 * Runs the Bluetooth screen. Its list shows three rows built by refreshDisplay from the static
 * connection state, the device name and the stored nickname, all handed to BtOptionsAdapter.
 * Activity results drive the connection. Request 3 (Bluetooth switched on) opens
 * DeviceListActivity under request 2, and the address returned for request 2 is passed to the
 * activity's BtService, which connects on its own thread. The statics are written here and by
 * other code that reads or updates the link.
 */
package com.lordelio.Beck_Group_88;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.SettingsFragment;

/** The Bluetooth connection screen: connect, disconnect and the device's nickname. The statics
 * are shared with the dialogs and listeners that act on the link.
 */
public class BtConnFragment extends Fragment implements BtOptionsAdapter.BtOptionListener
{
  /**
   * Static, so refreshDisplay and the rest of the app read the same activity, state and device
   * name that the link's handler updates.
   */
  public static MainActivity mainActivity;
  public static String deviceName;
  public static int connectionState;
  public static BtService btService;
  public static BluetoothAdapter bluetoothAdapter;
  public static Intent deviceListIntent;
  public static RecyclerView deviceList;

  public String deviceAddress;
  public Context context;
  public boolean darkTheme;
  public BtOptionsAdapter optionsAdapter;
  // The text of the connect, disconnect and nickname rows
  public final String[] deviceItems = new String[3];
  public String pendingMessage;
  public byte[] writeBuffer;
  // The PIN frame: 0x5A, six PIN bytes, CRC-8
  public final byte[] readBuffer = new byte[8];

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mainActivity = (MainActivity) getActivity();
    context = getContext();
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    deviceListIntent = new Intent(context, DeviceListActivity.class);
    // Built once per fragment, before onCreateView attaches it to the list, so it keeps its rows
    // across view rebuilds.
    optionsAdapter = new BtOptionsAdapter(this);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_bt_conn, container, false);
    deviceList = view.findViewById(R.id.bt_conn_rv);
    deviceList.setLayoutManager(new LinearLayoutManager(context));
    // deviceList must be assigned before this call, because refreshDisplay sets the adapter on it.
    refreshDisplay();
    return view;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Read again on resume, so the static points at the activity that is showing now.
    mainActivity = (MainActivity) getActivity();
    // Falls back to a dark theme when the preference has never been stored.
    darkTheme = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(getString(R.string.key_dark_theme), true);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu)
  {
    // This screen has no options.
    menu.clear();
  }

  /** Redraws the rows from the connection state, the device and its stored nickname. */
  public void refreshDisplay()
  {
    // While not connected, optionsAdapter.update writes the connect and disconnect rows.
    deviceItems[0] = getString(R.string.bt_state_connected, deviceName, deviceAddress);
    // With no device known (deviceName null), the disconnect row shows the no-device text.
    deviceItems[1] = deviceName == null ? getString(R.string.bt_state_none) : deviceName;
    // Both a null key and a key with nothing stored give the no-nickname text.
    deviceItems[2] = SettingsFragment.nicknameKey == null ? getString(R.string.no_nickname)
            : MainActivity.preferences.getString(SettingsFragment.nicknameKey, getString(R.string.no_nickname));
    // update writes into this same array, so rows 0 and 1 can be replaced here before they are
    // shown.
    optionsAdapter.update(connectionState, deviceItems);
    // Setting the adapter again rebinds every row with the new texts.
    deviceList.setAdapter(optionsAdapter);
  }

  public void showToast(String text)
  {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }

  /** Request 2: the address picked in DeviceListActivity, to connect to. Request 3: Bluetooth was
   * switched on, so the device list opens.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // A canceled result ends here for both requests, for example when the user backs out of the
    // device list.
    if (resultCode != Activity.RESULT_OK)
      return;
    if (requestCode == 2)
    {
      String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
      btService = MainActivity.btService;
      // connect returns at once. The outcome arrives later as handler messages.
      btService.connect(bluetoothAdapter.getRemoteDevice(address));
    }
    else if (requestCode == 3)
    {
      // Uses request 2, so the address picked in the list comes back to this method.
      startActivityForResult(deviceListIntent, 2);
    }
  }
}
