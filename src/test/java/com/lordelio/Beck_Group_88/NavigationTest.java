/*
 * Covers screen switching in the main activity. The five screens are fragments held as fields of
 * the activity, exactly one of them is visible at a time, and the title follows the drawer item
 * picked. It also checks the back-button order, where an open drawer closes first and then a
 * dialog asks before leaving. Finally, it checks that recreating the activity keeps the screen
 * that was chosen.
 */
package com.lordelio.Beck_Group_88;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Test
    public void freshStartEndsOnTheBluetoothScreen() {
        // A fresh start lands on the Bluetooth screen with the toolbar shown, the drawer unlocked
        // and no foreground over the fragment container.
        App app = App.start();
        MainActivity activity = app.activity;
        assertEquals("Bluetooth Connection", activity.getTitle().toString());
        assertTrue(activity.btConnectFragment.isVisible());
        assertFalse(activity.statusFragment.isVisible());
        assertFalse(activity.controlFragment.isVisible());
        assertFalse(activity.settingsFragment.isVisible());
        assertFalse(activity.documentationFragment.isVisible());
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawerLayout.getDrawerLockMode(Gravity.START));
        assertNull(activity.findViewById(R.id.main_fragment_container).getForeground());
    }

    @Test
    public void eachDrawerItemShowsItsScreenAndTitle() {
        App app = App.start();
        // The three arrays are parallel, so index i pairs a drawer item with its title and screen;
        // Bluetooth comes last, so the loop also checks returning to the start screen.
        int[] items = {R.id.nav_status, R.id.nav_control, R.id.nav_documentation, R.id.nav_settings, R.id.nav_bt_conn};
        String[] titles = {"Status", "Control", "Documentation", "Settings", "Bluetooth Connection"};
        Fragment[] screens = {app.activity.statusFragment, app.activity.controlFragment,
                app.activity.documentationFragment, app.activity.settingsFragment, app.activity.btConnectFragment};
        for (int i = 0; i < items.length; i++) {
            app.navigate(items[i]);
            assertEquals(titles[i], app.activity.getTitle().toString());
            for (Fragment screen : screens) {
                // Only the screen for item i may be visible; every other one must be hidden.
                assertEquals(screen == screens[i], screen.isVisible());
            }
        }
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeLeaving() {
        App app = App.start();
        app.activity.drawerLayout.openDrawer(Gravity.START);
        App.run(500);
        // With the drawer open, back only closes it.
        app.activity.onBackPressed();
        App.run(500);
        assertFalse(app.activity.drawerLayout.isDrawerOpen(Gravity.START));

        app.activity.onBackPressed();
        // The negative button keeps the activity; the positive one finishes it.
        App.click(App.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(App.dialog().isShowing());
        assertFalse(app.activity.isFinishing());

        app.activity.onBackPressed();
        App.click(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void recreateFindsTheScreensAgainAndKeepsTheTitle() {
        App app = App.start();
        app.navigate(R.id.nav_status);
        // recreate gives a new instance, so it is fetched from the controller; the new instance
        // shows Status again and has found the fragments by itself.
        app.controller.recreate();
        App.run(500);
        MainActivity recreated = app.controller.get();
        assertEquals("Status", recreated.getTitle().toString());
        assertTrue(recreated.statusFragment.isVisible());
        assertFalse(recreated.btConnectFragment.isVisible());
    }
}
