/*
 * Exercises the settings and documentation screens against the simulated actuator. Saved
 * configurations live in MainActivity.preferences under keys that start with "config-", then the
 * firmware number, and end with the name the user typed. Each saved value is a list separated by a
 * comma and a space, with one entry for each row of the command table that the firmware uses.
 * Restoring writes those entries back row by row, so a configuration lands on that table's items.
 * Saving is disabled until a PIN connection exists.
 */
package com.lordelio.Beck_Group_88;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Finds a preference on the settings screen by the string resource holding its key.
     */
    private static Preference pref(App app, int keyId) {
        return app.activity.settingsFragment.findPreference(app.activity.getString(keyId));
    }

    /**
     * Clicks the preference and waits for the dialog or action it starts.
     */
    private static void tap(App app, int keyId) {
        pref(app, keyId).performClick();
        App.run(300);
    }

    /** Taps a saved-configuration list and picks its first entry. */
    private static void pickFirst(App app, int keyId) {
        tap(app, keyId);
        ListView list = App.dialog().getListView();
        // The click is given the adapter's own view for entry 0, which is what the list's click
        // listener receives.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        App.run(300);
    }

    /**
     * Returns the first key starting with "config-", or null when none exists; getAll is a map
     * with no set order, so this is only meaningful while at most one configuration is saved.
     */
    private static String savedKey() {
        for (Map.Entry<String, ?> entry : MainActivity.preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith("config-")) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static App connectedOnSettings(int firmware) {
        App app = App.start();
        // The firmware number is set before connecting, because it is read during the PIN
        // connection.
        app.actuator.setInt(6, 4120, 3, firmware);
        app.navigate(R.id.nav_settings);
        assertFalse(pref(app, R.string.key_config_save).isEnabled());
        app.connectWithPin();
        assertTrue(pref(app, R.string.key_config_save).isEnabled());
        return app;
    }

    /**
     * Types the name into the save dialog's EditText, confirms, and waits 5000 for the save to
     * finish.
     */
    private static void save(App app, String name) {
        tap(app, R.string.key_config_save);
        AlertDialog dialog = App.dialog();
        App.find(dialog, EditText.class).setText(name);
        App.click(dialog, DialogInterface.BUTTON_POSITIVE);
        App.run(5000);
    }

    @Test
    public void savedConfigurationOfFirmware165IsRestoredWithTableB() {
        App app = connectedOnSettings(165);
        app.actuator.set(6, 16928, 0, 7);
        save(app, "pumpA");
        assertEquals("Configuration saved", ShadowToast.getTextOfLatestToast());
        String key = savedKey();
        // The key starts with 165 and ends with the name; the value has one entry per table B row
        // because firmware 165 uses table B.
        assertTrue(key, key.startsWith("config-165-") && key.endsWith("-S1024-No nickname-pumpA"));
        assertEquals(app.activity.commandTableB.length, MainActivity.preferences.getString(key, "").split(", ").length);

        // Both items are moved after saving, so the restore has something to put back.
        app.actuator.set(6, 16928, 0, 12);
        app.actuator.set(6, 17152, 0, 1);
        pickFirst(app, R.string.key_config_restore_connected);
        // The restore list shows configurations for the connected actuator; the positive button
        // confirms the restore.
        App.click(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        App.run(8000);
        assertEquals("Configuration restored", ShadowToast.getTextOfLatestToast());
        // Table B row 17 is item 16928, where table A has item 17152.
        assertEquals(7f, app.actuator.get(6, 16928, 0), 0f);
        assertEquals(0f, app.actuator.get(6, 17152, 0), 0f);
    }

    @Test
    public void deleteRemovesTheSavedConfiguration() {
        App app = connectedOnSettings(168);
        // An empty name still produces a saved key.
        save(app, "");
        assertNotNull(savedKey());
        // Delete-any lists every saved configuration; deleting the only one leaves no "config-"
        // key.
        pickFirst(app, R.string.key_config_delete_any);
        App.click(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(savedKey());
        assertEquals("Configuration deleted", ShadowToast.getTextOfLatestToast());

        // The connected list holds this actuator's configurations alone, each under its own key.
        String own = "config-168-2026/01/01 10:00:00-S1024-No nickname-pumpA";
        String other = "config-168-2026/01/02 10:00:00-S2048-No nickname-pumpC";
        // Both keys are for firmware 168 but only the own key carries S1024, the field seen in
        // keys saved from this actuator; commit writes both before the list opens.
        MainActivity.preferences.edit().putString(own, "").putString(other, "").commit();
        pickFirst(app, R.string.key_config_delete_connected);
        App.click(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(MainActivity.preferences.contains(own));
        assertTrue(MainActivity.preferences.contains(other));
    }

    @Test
    public void factoryResetNeedsTheConfirmationTextAndSendsTheDefaults() {
        App app = connectedOnSettings(168);
        tap(app, R.string.key_factory_reset);
        AlertDialog dialog = App.dialog();
        // Cancelling only reports it with a toast.
        App.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Factory reset canceled", ShadowToast.getTextOfLatestToast());

        // Two items are moved off their defaults, so the reset's writes show.
        app.actuator.set(6, 16642, 0, 99);
        app.actuator.set(6, 17667, 0, 250);
        tap(app, R.string.key_factory_reset);
        dialog = App.dialog();
        EditText field = App.find(dialog, EditText.class);
        // The confirm button stays disabled for RESE, one letter short, and is enabled once the
        // full word RESET is typed.
        field.setText("RESE");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        field.setText("RESET");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        App.click(dialog, DialogInterface.BUTTON_POSITIVE);
        App.run(8000);
        assertEquals("Factory defaults restored", ShadowToast.getTextOfLatestToast());
        // After the reset, the items hold 50 and 5, the defaults sent for them.
        assertEquals(50f, app.actuator.get(6, 16642, 0), 0f);
        assertEquals(5f, app.actuator.get(6, 17667, 0), 0f);
    }

    @Test
    public void themeSwitchRecreatesTheAppOnSettings() {
        App app = App.start();
        app.navigate(R.id.nav_settings);
        // Tapping the dark-theme preference stores the new setting and recreates the activity.
        tap(app, R.string.key_dark_theme);
        App.run(500);
        MainActivity recreated = app.controller.get();
        assertTrue(recreated != app.activity);
        // getBoolean with a default of true returns false only if false was stored; the new
        // instance reopens on Settings.
        assertFalse(MainActivity.preferences.getBoolean(app.activity.getString(R.string.key_dark_theme), true));
        assertEquals("Settings", recreated.getTitle().toString());
        assertTrue(recreated.settingsFragment.isVisible());
    }

    @Test
    public void helpLinksPhoneAndVersion() {
        App app = App.start();
        app.navigate(R.id.nav_settings);
        // The website and phone preferences start VIEW and DIAL intents, taken from the shadow's
        // queue of started activities.
        assertEquals("1.0", pref(app, R.string.key_app_version).getSummary().toString());
        tap(app, R.string.key_website);
        Intent website = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://www.vendor.example", website.getDataString());
        tap(app, R.string.key_phone);
        Intent phone = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, phone.getAction());
        assertEquals("tel:555-0100", phone.getDataString());

        // The help entry of the overflow menu opens a dialog that the positive button closes.
        app.activity.settingsFragment.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.overflow_help));
        assertTrue(App.dialog().isShowing());
        App.click(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(App.dialog().isShowing());
    }

    @Test
    public void documentationOpensTheManualsAndTheWiringDiagrams() {
        App app = App.start();
        app.navigate(R.id.nav_documentation);
        // Each documentation preference starts a VIEW intent for its own page.
        app.activity.documentationFragment.findPreference(app.activity.getString(R.string.key_instruction_manuals)).performClick();
        assertEquals("https://www.vendor.example/manuals", shadowOf(app.activity).getNextStartedActivity().getDataString());
        app.activity.documentationFragment.findPreference(app.activity.getString(R.string.key_wiring_diagrams)).performClick();
        Intent wiring = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wiring.getAction());
        assertEquals("https://www.vendor.example/wiring", wiring.getDataString());
    }
}
