/*
 * Drives the control screen against the simulated actuator. Each test connects (or deliberately
 * doesn't), switches tabs and fills rows. It then checks both what the tab adapters show and what
 * values ended up on the actuator's items. The helpers keep one order: move the view pager to the
 * tab, scroll its list, wait, and only then look up the row's view holder. Refreshes and typed
 * edits go through the real refresh button and editor-action paths, and each is followed by
 * App.run with a wait sized to the work: 8000 for a whole table, 2000 for a single write.
 */
package com.lordelio.Beck_Group_88;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.ui.ControlAdapter;
import app.ui.ControlChildFragment;
import app.ui.ControlFragment;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    /**
     * findViewHolderForAdapterPosition gives null for rows that are not laid out, so the pager is
     * switched to the tab's tabNumber and the list scrolled before App.run(200) and the lookup.
     */
    private static ControlAdapter.ControlViewHolder row(App app, ControlChildFragment tab, int position) {
        app.activity.controlFragment.viewPager.setCurrentItem(tab.tabNumber);
        tab.recyclerView.scrollToPosition(position);
        App.run(200);
        return (ControlAdapter.ControlViewHolder) tab.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * The PIN connection is made before navigating, so the control screen is entered already
     * connected.
     */
    private static App connectedOnControl() {
        App app = App.start();
        app.connectWithPin();
        app.navigate(R.id.nav_control);
        return app;
    }

    /**
     * Clicks the refresh button and waits long enough for a whole table of read frames.
     */
    private static void refresh(App app) {
        app.activity.findViewById(R.id.fab_control_refresh).performClick();
        App.run(8000);
    }

    /**
     * Setting the text alone sends nothing; onEditorAction with IME_ACTION_SEND runs the
     * validation and the write, as when the user presses send.
     */
    private static void type(ControlAdapter.ControlViewHolder row, String text) {
        row.editText.setText(text);
        row.editText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        App.run(2000);
    }

    @Test
    public void refreshReadsEveryTabFromTheActuator() {
        App app = connectedOnControl();
        // Seeds three items on command 6, then clears the received log so only the refresh's own
        // frames are counted.
        app.actuator.set(6, 16640, 0, 1500);
        app.actuator.set(6, 17409, 0, 9);
        app.actuator.set(6, 16401, 0, 3);
        app.actuator.received.clear();
        refresh(app);
        ControlFragment control = app.activity.controlFragment;
        // Firmware 168 reads table C, one frame per row.
        assertEquals(app.activity.commandTableC.length, app.actuator.received.size());
        // defaultValues holds the refreshed display strings per row: plain numbers come back as
        // floats (1500 seeded, "1500.0" shown) and coded values come back as their labels.
        assertEquals("1500.0", control.limitsTab.adapter.defaultValues[0]);
        assertEquals("Discrete Open/Close", control.remoteTab.adapter.defaultValues[0]);
        assertEquals("20.0", control.analogTab.adapter.defaultValues[2]);
        assertEquals("Enabled", control.localTab.adapter.defaultValues[2]);
        assertEquals("40", control.torTab.adapter.defaultValues[3]);
        assertEquals("Motor Moving", control.indicatorsTab.adapter.defaultValues[1]);
        assertEquals("5.0", control.alarmTab.adapter.defaultValues[3]);
        assertEquals("March", control.systemTab.adapter.defaultValues[6]);
        // The visible row shows the same refreshed value, and the container's alpha is back to 1
        // once the refresh is over.
        assertEquals("1500.0", row(app, control.limitsTab, 0).refreshedView.getText().toString());
        assertEquals(1f, app.activity.findViewById(R.id.main_fragment_container).getAlpha(), 0.001f);
        assertEquals("Refresh complete", ShadowToast.getTextOfLatestToast());
        // A second refresh that finds nothing changed on the actuator says so.
        refresh(app);
        assertTrue(ShadowToast.showedToast("No values have changed"));
    }

    @Test
    public void typedValueInRangeIsWrittenAndReadBackOutOfRangeIsRefused() {
        App app = connectedOnControl();
        ControlFragment control = app.activity.controlFragment;
        // In this test, row 2 of the limits tab writes item 16642; 5 is below the range named in
        // the toast, so the item keeps its 50.
        type(row(app, control.limitsTab, 2), "5");
        assertEquals("Speed must be between 10 and 100 %", ShadowToast.getTextOfLatestToast());
        assertEquals(50f, app.actuator.get(6, 16642, 0), 0f);

        // 75 is inside the range, so it reaches the item.
        type(row(app, control.limitsTab, 2), "75");
        assertEquals(75f, app.actuator.get(6, 16642, 0), 0f);
        // The save command follows the write.
        assertEquals(1f, app.actuator.get(6, 0x4030, 0), 0f);
        refresh(app);
        // The refresh reads the written value back into the row, shown as "75".
        assertEquals("75", control.limitsTab.adapter.defaultValues[2]);

        // Empty text gets its own message rather than the range message.
        type(row(app, control.limitsTab, 2), "");
        assertEquals("Please enter a value", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spinnerPickIsWrittenWithItsCode() {
        App app = connectedOnControl();
        ControlAdapter.ControlViewHolder source = row(app, app.activity.controlFragment.remoteTab, 0);
        // This row shows a spinner instead of a text field.
        assertEquals(View.VISIBLE, source.spinner.getVisibility());
        // Position 2 writes 1 to item 16896, so what is sent is the entry's code and not its
        // position; on the system tab's row 6, position 5 writes 5.
        source.spinner.setSelection(2);
        App.run(2000);
        assertEquals(1f, app.actuator.get(6, 16896, 0), 0f);
        ControlAdapter.ControlViewHolder month = row(app, app.activity.controlFragment.systemTab, 6);
        month.spinner.setSelection(5);
        App.run(2000);
        assertEquals(5f, app.actuator.get(6, 16401, 0), 0f);
    }

    @Test
    public void notConnectedOrMissingOnTheFirmwareIsRefused() {
        App app = App.start();
        app.navigate(R.id.nav_control);
        ControlFragment control = app.activity.controlFragment;
        // No PIN connection here, so the tab fragments are created by hand with
        // ensureTabFragments.
        control.ensureTabFragments();
        ControlAdapter.ControlViewHolder source = row(app, control.remoteTab, 0);
        source.spinner.setSelection(2);
        App.run(200);
        assertEquals("Not connected to an actuator", ShadowToast.getTextOfLatestToast());
        // A refused pick also puts the spinner back to position 0.
        assertEquals(0, source.spinner.getSelectedItemPosition());
        app.activity.findViewById(R.id.fab_control_refresh).performClick();
        assertEquals("Not connected to an actuator", ShadowToast.getTextOfLatestToast());

        // Setting item 4120 number 3 before connecting makes the app read firmware 164; analog row
        // 1 is then refused for that firmware, and item 16928 keeps its 4.
        app.actuator.setInt(6, 4120, 3, 164);
        app.connectWithPin();
        app.navigate(R.id.nav_control);
        type(row(app, control.analogTab, 1), "10");
        assertEquals("This parameter is not available on this actuator's firmware",
                ShadowToast.getTextOfLatestToast());
        assertEquals(4f, app.actuator.get(6, 16928, 0), 0f);
    }

    @Test
    public void overflowSwitchesToFactoryDefaultsAndOpensRangesAndHelp() {
        App app = App.start();
        app.navigate(R.id.nav_control);
        ControlFragment control = app.activity.controlFragment;
        control.ensureTabFragments();
        // The first selection turns showDefault on, fills defaultValues with factory strings and
        // swaps the header from refreshed to default; no connection is needed.
        control.onOptionsItemSelected(new RoboMenuItem(R.id.overflow_factory_defaults));
        App.run(100);
        assertTrue(control.limitsTab.adapter.showDefault);
        assertEquals("2025.0", control.limitsTab.adapter.defaultValues[0]);
        assertEquals("Close to Position", control.torTab.adapter.defaultValues[0]);
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.can_obj_default_value_header).getVisibility());
        assertEquals(View.GONE, app.activity.findViewById(R.id.can_obj_refreshed_value_header).getVisibility());
        // A second selection switches back.
        control.onOptionsItemSelected(new RoboMenuItem(R.id.overflow_factory_defaults));
        App.run(100);
        assertFalse(control.limitsTab.adapter.showDefault);
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.can_obj_refreshed_value_header).getVisibility());

        // Ranges and help each open a dialog that the positive button closes.
        control.onOptionsItemSelected(new RoboMenuItem(R.id.overflow_ranges));
        assertTrue(App.dialog().isShowing());
        App.click(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(App.dialog().isShowing());
        control.onOptionsItemSelected(new RoboMenuItem(R.id.overflow_help));
        assertTrue(App.dialog().isShowing());
        App.click(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(App.dialog().isShowing());
    }
}
