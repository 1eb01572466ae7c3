/*
 * Test driver that runs MainActivity under Robolectric against a simulated actuator set up by
 * Phone. The constructor resets static state, sets up the actuator, starts the activity and lets
 * the launch run. run advances the main looper's clock in steps and gives the link's real threads
 * time whenever a frame is parked. The remaining helpers tap rows and dialog buttons, find views
 * in dialogs, and combine connecting with entering the PIN.
 */
package com.lordelio.Beck_Group_88;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.ui.ControlAdapter;
import app.ui.ControlFragment;
import app.ui.SettingsFragment;
import app.ui.StatusFragment2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import host.Actuator;
import host.Phone;

/** Drives the app as a user would, on the Phone with its Actuator. */
public final class App {
    public final Actuator actuator;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private App() {
        // The statics a run changes start as a new process has them.
        ControlAdapter.firmwareVersion = 168;
        ControlFragment.firmwareVersion = 168;
        ControlFragment.showRefreshed = false;
        SettingsFragment.modeCode = 168;
        StatusFragment2.pointCount = 168;
        StatusFragment2.protocolVersion = 8;
        // Called before the activity is built, so the simulated actuator exists when the app first
        // looks for it.
        actuator = Phone.setUp(RuntimeEnvironment.getApplication());
        // A link left from an earlier run ends now, before this run's activity starts.
        run(300);
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        run(3000);
    }

    /** Starts the app and lets its launch run. */
    public static App start() {
        return new App();
    }

    /**
     * Lets the given time pass. The actuator answers only between the main thread's steps, so an
     * answer never overtakes the step that sent the command. A frame the app parks is taken by the
     * link, and the answer to a read is handled before the clock moves on, as a phone handles it
     * long before the app's fallback timers run out.
     */
    public static void run(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; ) {
            // Holding BETWEEN_STEPS while the looper runs keeps the actuator from answering in the
            // middle of a main-thread step.
            synchronized (Actuator.BETWEEN_STEPS) {
                looper.idle();
            }
            long step = 10;
            // A parked frame means the app has just sent something, so the link threads need real
            // time.
            byte[] frame = BtService.pendingWrite;
            if (frame != null) {
                // A 14-byte frame with 0x40 at index 3 is treated as a read, which must wait for
                // its answer.
                boolean read = frame.length == 14 && frame[3] == 0x40;
                // Waits up to 1000 pauses for the writer thread to take the frame.
                for (int wait = 0; wait < 1000 && BtService.pendingWrite != null; wait++) {
                    pause();
                }
                // Waits up to 4000 pauses for the reader to post the answer as message 2.
                for (int wait = 0; wait < 4000 && read && !MainActivity.btService.handler.hasMessages(2); wait++) {
                    pause();
                }
                // Loops again without moving the clock, so the answer is handled at the same
                // virtual time the read was sent.
                if (read && MainActivity.btService.handler.hasMessages(2)) {
                    continue;
                }
                // After a send, the clock moves only 1 ms, so further traffic gets its real time
                // soon.
                step = 1;
            }
            synchronized (Actuator.BETWEEN_STEPS) {
                looper.idleFor(Duration.ofMillis(step));
            }
            t += step;
            pause();
        }
    }

    /** A quarter of a millisecond of real time for the link's threads. */
    private static void pause() {
        try {
            // Sleeps 0 ms plus 250000 ns, letting the link's real threads run.
            Thread.sleep(0, 250_000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Lets 100 ms pass, so whatever the button started gets handled before the caller checks.
        run(100);
    }

    /** Picks the drawer item with the given id. */
    public void navigate(int itemId) {
        activity.onNavigationItemSelected(
                ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.nav_view))
                        .getMenu().findItem(itemId));
        run(100);
    }

    /** Taps Connect, picks the actuator in the device list and waits for the PIN dialog. */
    public AlertDialog connect() {
        // Row 0 is the connect row.
        BtConnFragment.deviceList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, actuator.address);
        // Hands the simulated actuator's address back as the device list's result. BtConnFragment
        // then calls connect.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, picked);
        // 300 ms covers the link setup and the PIN dialog that follows it.
        run(300);
        return dialog();
    }

    /** Types the PIN into the PIN dialog and taps Send. */
    public static void enterPin(AlertDialog pinDialog, String pin) {
        pinField(pinDialog).setText(pin);
        click(pinDialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The first view of the given type in the dialog. */
    public static <T extends View> T find(AlertDialog dialog, Class<T> type) {
        return find(dialog.getWindow().getDecorView(), type);
    }

    /**
     * Depth-first in child order, so the first match wins. Returns null when nothing matches.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static EditText pinField(AlertDialog pinDialog) {
        return find(pinDialog, EditText.class);
    }

    /** Connects and sends the right PIN, then waits out the PIN check and the status reads. */
    public void connectWithPin() {
        enterPin(connect(), Phone.ACTUATOR_PIN);
        run(12000);
    }
}
