/*
 * Checks the device picker activity, built on the phone simulated by Phone.setUp. Picking a paired
 * entry returns its address to the caller. The scan button passes the permission check and then
 * the location-services check before discovery starts. Each check that fails shows an explanation
 * dialog whose positive button leads on to the next step. Entries in both lists are the device
 * name and address joined by a newline. Found devices arrive as ACTION_FOUND broadcasts.
 */
package com.lordelio.Beck_Group_88;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    private static DeviceListActivity open() {
        // Phone.setUp runs before the activity is built, so the activity starts against the
        // simulated phone.
        Phone.setUp(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(DeviceListActivity.class).setup().get();
    }

    /**
     * Returns the adapter's entry at a position as text.
     */
    private static String row(ListView list, int position) {
        return list.getAdapter().getItem(position).toString();
    }

    @Test
    public void pickedPairedDeviceReturnsItsAddress() {
        DeviceListActivity activity = open();
        ListView paired = activity.findViewById(R.id.paired_devices);
        assertEquals(Phone.ACTUATOR_NAME + "\n" + Phone.ACTUATOR_ADDRESS, row(paired, 0));

        TextView item = new TextView(activity);
        // The click is given a TextView holding the row text, as a real list row would be.
        item.setText(row(paired, 0));
        paired.performItemClick(item, 0, 0);
        // Picking finishes the activity with RESULT_OK and puts the address under
        // EXTRA_DEVICE_ADDRESS.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Phone.ACTUATOR_ADDRESS,
                shadowOf(activity).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void scanWithoutPermissionExplainsAndAsksForIt() {
        DeviceListActivity activity = open();
        // Without the location permission the scan button explains first; the positive button then
        // requests fine location, and discovery is not started.
        activity.findViewById(R.id.button_scan).performClick();
        App.run(100);
        AlertDialog dialog = App.dialog();
        assertEquals("Scanning for Bluetooth devices needs the location permission.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        App.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void scanWithPermissionAndLocationOnListsAFoundDevice() {
        // Both scan conditions are met before the activity is built: the permission is granted and
        // location services are on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLocationEnabled(true);
        DeviceListActivity activity = open();
        activity.findViewById(R.id.button_scan).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(found).setName("EVA-S2048");
        // A found device is sent as an ACTION_FOUND broadcast carrying the device in EXTRA_DEVICE.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        App.run(100);
        ListView others = activity.findViewById(R.id.new_devices);
        // Exactly one entry appears, formatted like the paired list.
        assertEquals(1, others.getAdapter().getCount());
        assertEquals("EVA-S2048\n66:77:88:99:AA:BB", row(others, 0));
    }

    @Test
    public void locationOffAsksThenRunsTheLocationSettingsCheck() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceListActivity activity = open();
        // Permission is granted but location is switched off after start, so the scan stops at the
        // location dialog.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        activity.findViewById(R.id.button_scan).performClick();
        App.run(100);
        AlertDialog dialog = App.dialog();
        assertEquals("Scanning for Bluetooth devices needs location services to be on.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Accepting starts the location settings check; discovery stays off after it fails.
        App.click(dialog, DialogInterface.BUTTON_POSITIVE);
        App.run(3000);
        // This phone has no Google Play services: the check fails and the library says so.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("Google Play services"));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }
}
