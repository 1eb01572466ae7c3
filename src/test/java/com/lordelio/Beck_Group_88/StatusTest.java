/*
 * Checks the status screen's card of live readings and its list of boards, and how the numbers
 * read while connecting spread to other screens as static fields. It sends hand-built reply frames
 * straight to the activity's uiHandler to see which ones are stored. It also scans the actuator's
 * received frames to see which items a refresh asked for. In a frame, byte 0 is the destination,
 * byte 3 the flags, bytes 4 and 5 the item with the low byte first, byte 6 the number, bytes 7 to
 * 10 a little-endian float and byte 11 the CRC.
 */
package com.lordelio.Beck_Group_88;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.ControlAdapter;
import app.ui.ControlFragment;
import app.ui.SettingsFragment;
import app.ui.StatusChildFragment;
import app.ui.StatusFragment2;
import host.Actuator;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    /**
     * Reads a TextView from a board row; the holder exists only once the row is laid out, so
     * callers switch to tab 1 and wait first.
     */
    private static String pcb(StatusFragment2 status, int row, int id) {
        RecyclerView list = status.listFragment.recyclerView;
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /**
     * True when any received frame has this command, item and number; Actuator.command and
     * Actuator.item give the first two, and the number is byte 6.
     */
    private static boolean asked(Actuator actuator, int command, int item, int number) {
        for (byte[] frame : actuator.received) {
            if (Actuator.command(frame) == command && Actuator.item(frame) == item && frame[6] == number) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void afterTheRightPinBothTabsShowTheActuatorAndTheFirmwareSpreads() {
        App app = App.start();
        // Firmware 165 is set before connecting, so the series after the PIN reads it.
        app.actuator.setInt(6, 4120, 3, 165);
        app.connectWithPin();
        app.navigate(R.id.nav_status);
        StatusChildFragment card = app.activity.statusFragment.cardFragment;
        // Card values carry their units: one decimal for turns, a percent sign, and ℃ for
        // temperatures.
        assertEquals("3.4", card.positionTurns.getText().toString());
        assertEquals("42.5%", card.positionPercent.getText().toString());
        assertEquals("Open", card.locStatus.getText().toString());
        assertEquals("31.5\u2103", card.internalTemp.getText().toString());
        assertEquals("36.0\u2103", card.motorTemp.getText().toString());
        assertEquals("On", card.heaterStatus.getText().toString());
        assertEquals("45%", card.humidity.getText().toString());
        // The series after the PIN skips the rail voltage row; a refresh reads it.
        assertEquals("N/A", card.railVoltage.getText().toString());

        app.activity.statusFragment.viewPager.setCurrentItem(1);
        App.run(200);
        assertEquals("Main Control Board", pcb(app.activity.statusFragment, 0, R.id.pcb_name));
        assertEquals("1024001", pcb(app.activity.statusFragment, 0, R.id.pcb_serial_number));
        assertEquals("165", pcb(app.activity.statusFragment, 0, R.id.pcb_software_ver));
        assertEquals("2048002", pcb(app.activity.statusFragment, 2, R.id.pcb_serial_number));
        assertEquals("8", pcb(app.activity.statusFragment, 2, R.id.pcb_software_ver));

        // The firmware number read while connecting is copied into static fields of the control
        // adapter, the control fragment and the settings fragment.
        assertEquals(165, ControlAdapter.firmwareVersion);
        assertEquals(165, ControlFragment.firmwareVersion);
        assertEquals(165, SettingsFragment.modeCode);
    }

    @Test
    public void refreshButtonReadsAgainOnlyWhenConnected() {
        App app = App.start();
        app.navigate(R.id.nav_status);
        app.activity.findViewById(R.id.fab_status_refresh).performClick();
        // Without a connection, refresh only shows a toast.
        assertEquals("Not connected to an actuator", ShadowToast.getTextOfLatestToast());

        app.connectWithPin();
        // Humidity is changed, so the refresh's read shows up as 50%.
        app.actuator.set(6, 9218, 2, 50.0f);
        app.activity.findViewById(R.id.fab_status_refresh).performClick();
        // While refreshing, the container is dimmed to 0.2; it returns to 1 when the refresh
        // completes.
        assertEquals(0.2f, app.activity.findViewById(R.id.main_fragment_container).getAlpha(), 0.001f);
        App.run(5000);
        assertEquals("Refresh complete", ShadowToast.getTextOfLatestToast());
        assertEquals("50%", app.activity.statusFragment.cardFragment.humidity.getText().toString());
        assertEquals("24.1", app.activity.statusFragment.cardFragment.railVoltage.getText().toString());
        assertEquals(1f, app.activity.findViewById(R.id.main_fragment_container).getAlpha(), 0.001f);
    }

    /**
     * Builds a reply frame and posts it to uiHandler as message 2, with the bytes stored under
     * "read_message".
     */
    private static void frame(MainActivity activity, byte destination, int flags, float value, boolean goodCrc) {
        // Reply of command 6 (address 1414) for item 9217 number 2, the internal temperature.
        byte[] frame = {destination, (byte) 0xB0, (byte) 0xC0, (byte) flags, 0x01, 0x24, 2, 0, 0, 0, 0, 0};
        int bits = Float.floatToIntBits(value);
        // Stores the float's bits low byte first, e.g. 73f is 0x42920000 and is stored as 00 00 92
        // 42.
        for (int i = 0; i < 4; i++) {
            frame[7 + i] = (byte) (bits >> (8 * i));
        }
        // crc8 of the frame goes in byte 11; adding 1 makes the frame fail its CRC.
        frame[11] = (byte) (Actuator.crc8(frame, 11) + (goodCrc ? 0 : 1));
        Message msg = activity.uiHandler.obtainMessage(2);
        Bundle bundle = new Bundle();
        bundle.putByteArray("read_message", frame);
        msg.setData(bundle);
        msg.sendToTarget();
        App.run(20);
    }

    @Test
    public void onlyFramesToTheAppWithAGoodCrcAndTheReadFlagAreStored() {
        App app = App.start();
        StatusFragment2 status = app.activity.statusFragment;
        // awaitingReply is set by hand because no request was sent.
        status.awaitingReply = true;
        // Each of the first three frames breaks one condition: a bad CRC, destination 0x5B instead
        // of 0x5A, and flags 0x20 instead of 0x40; none reaches values[5].
        frame(app.activity, (byte) 0x5A, 0x40, 70f, false);
        frame(app.activity, (byte) 0x5B, 0x40, 71f, true);
        frame(app.activity, (byte) 0x5A, 0x20, 72f, true);
        assertEquals(null, status.values[5]);
        // Only the frame that meets all three is stored, formatted as "73.0".
        frame(app.activity, (byte) 0x5A, 0x40, 73f, true);
        assertEquals("73.0", status.values[5]);
    }

    @Test
    public void protocolVersionPicksTheStatusTableAndTheRailVoltageItem() {
        App app = App.start();
        // The protocol version is item 4120 number 3 on command 20; at 7, a refresh asks for item
        // 8964 number 3.
        app.actuator.setInt(20, 4120, 3, 7);
        app.connectWithPin();
        assertEquals(7, StatusFragment2.protocolVersion);
        app.actuator.received.clear();
        app.activity.findViewById(R.id.fab_status_refresh).performClick();
        App.run(5000);
        assertTrue(asked(app.actuator, 20, 8964, 3));

        // At 8, the first refresh only picks up the new version; the log is cleared after it, so
        // the second refresh's frames alone show number 2 and not 3.
        app.actuator.setInt(20, 4120, 3, 8);
        app.activity.findViewById(R.id.fab_status_refresh).performClick();
        App.run(5000);
        app.actuator.received.clear();
        app.activity.findViewById(R.id.fab_status_refresh).performClick();
        App.run(5000);
        assertEquals(8, StatusFragment2.protocolVersion);
        assertTrue(asked(app.actuator, 20, 8964, 2));
        assertTrue(!asked(app.actuator, 20, 8964, 3));
    }
}
