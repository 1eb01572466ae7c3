/*
 * Builds the main activity on the simulated phone and checks that the layout is inflated: the
 * navigation view exists, and the toolbar field holds the layout's own toolbar view.
 */
package com.lordelio.Beck_Group_88;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void createsWithLayoutAndTheme() {
        Phone.setUp(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.nav_view));
        assertEquals(activity.toolbar, activity.findViewById(R.id.toolbar));
    }
}
