/*
 * Drives full connection flows through App against the simulated actuator. The tests check the PIN
 * outcomes, the PIN field's rules, disconnecting, the stored nickname, the device name prefix, and
 * the path that first asks to switch Bluetooth on. Assertions read the app's statics, the toolbar
 * icon, the row texts, toasts, dialogs and the frames the actuator received.
 */
package com.lordelio.Beck_Group_88;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.ui.SettingsFragment;

import host.Actuator;
import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {
    private static int iconRes(MainActivity activity) {
        // The toolbar icon's background, identified by the resource it was created from.
        return shadowOf(((ImageView) activity.findViewById(R.id.toolbar_bluetooth_icon)).getBackground())
                .getCreatedFromResId();
    }

    private static String row(int position) {
        // The text of the item view in the given row of the Bluetooth screen.
        return ((TextView) BtConnFragment.deviceList.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.bt_option_item)).getText().toString();
    }

    @Test
    public void rightPinKeepsTheLinkAndStartsTheStatusReads() {
        App app = App.start();
        assertEquals(R.drawable.ic_bluetooth_disconnected_yellow_24dp, iconRes(app.activity));
        AlertDialog pinDialog = app.connect();
        // The link is already in state 3 while the PIN dialog is still open.
        assertEquals(3, BtService.state);
        assertTrue(pinDialog.isShowing());

        App.enterPin(pinDialog, Phone.ACTUATOR_PIN);
        App.run(12000);
        assertEquals(3, MainActivity.connectionState);
        assertEquals(Phone.ACTUATOR_NAME, MainActivity.deviceName);
        assertEquals(R.drawable.ic_bluetooth_connected_green_24dp, iconRes(app.activity));
        // The status series asks the main board for its firmware version.
        boolean firmwareRead = false;
        // Looks in the actuator's received frames for one that matches by command, item and the
        // byte at index 6.
        for (byte[] frame : app.actuator.received) {
            firmwareRead |= Actuator.command(frame) == 6 && Actuator.item(frame) == 4120 && frame[6] == 3;
        }
        assertTrue(firmwareRead);
        assertEquals("Connected to EVA-S1024 (00:11:22:33:44:55)", row(0));
    }

    @Test
    public void nameWithoutAnSIsTakenWhole() {
        App app = App.start();
        // A name without an S is used in full as the device name prefix.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Phone.ACTUATOR_ADDRESS)).setName("EVA-1024");
        app.connectWithPin();
        assertEquals(3, MainActivity.connectionState);
        assertEquals("EVA-1024", SettingsFragment.deviceNamePrefix);
    }

    @Test
    public void wrongPinShowsIncorrectPin() {
        App app = App.start();
        App.enterPin(app.connect(), "654321");
        // Gives the refusal time to arrive and the error dialog time to appear.
        App.run(6000);
        AlertDialog dialog = App.dialog();
        assertEquals("The actuator refused the PIN and closed the connection.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, MainActivity.connectionState);
        App.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pinFieldRules() {
        App app = App.start();
        AlertDialog pinDialog = app.connect();
        EditText field = App.pinField(pinDialog);

        // Five digits keep Send disabled.
        field.setText("12345");
        assertFalse(pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        field.setText("");
        // The keyboard's send action on an empty field only shows a toast.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("Please enter the PIN", ShadowToast.getTextOfLatestToast());
        // Six characters enable Send, but the check on tap rejects the non-digit and keeps the
        // dialog open.
        field.setText("12345\u00e9");
        assertTrue(pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        App.click(pinDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("The PIN must be 6 digits", ShadowToast.getTextOfLatestToast());
        assertTrue(pinDialog.isShowing());

        // Cancelling the PIN dialog ends the link, so both state values fall to 0.
        App.click(pinDialog, DialogInterface.BUTTON_NEGATIVE);
        App.run(500);
        assertEquals("PIN entry canceled, disconnecting", ShadowToast.getTextOfLatestToast());
        assertEquals(0, BtService.state);
        assertEquals(0, MainActivity.connectionState);
    }

    @Test
    public void disconnectEndsTheLink() {
        App app = App.start();
        app.connectWithPin();
        // Row 1 is disconnect. Afterwards row 0 falls back to the not-connected text.
        BtConnFragment.deviceList.findViewHolderForAdapterPosition(1).itemView.performClick();
        App.run(500);
        assertEquals(0, BtService.state);
        assertEquals(0, MainActivity.connectionState);
        assertNull(MainActivity.deviceName);
        assertEquals(R.drawable.ic_bluetooth_disconnected_yellow_24dp, iconRes(app.activity));
        assertEquals("Not connected", row(0));
    }

    @Test
    public void nicknameIsStoredUnderTheDeviceAndShown() {
        App app = App.start();
        app.connectWithPin();
        // Row 2 opens the nickname dialog. The nickname is stored under the device name.
        BtConnFragment.deviceList.findViewHolderForAdapterPosition(2).itemView.performClick();
        AlertDialog dialog = App.dialog();
        App.find(dialog, EditText.class).setText("Pump 7");
        App.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Pump 7", MainActivity.preferences.getString(Phone.ACTUATOR_NAME, null));
        App.run(100);
        assertEquals("Pump 7", row(2));

        BtConnFragment.deviceList.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Tapping OK on the reopened dialog stores the no-nickname text under the device name.
        App.click(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("No nickname", MainActivity.preferences.getString(Phone.ACTUATOR_NAME, null));
    }

    @Test
    public void connectWithBluetoothOffAsksToSwitchItOnThenOpensTheList() {
        App app = App.start();
        // With Bluetooth off, tapping connect asks to enable it instead of opening the list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BtConnFragment.deviceList.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult request = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // The OK result for the enable request makes the fragment open the device list.
        shadowOf(app.activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(app.activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
