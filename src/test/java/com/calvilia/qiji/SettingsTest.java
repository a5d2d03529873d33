/*
 * Checks that Settings blocks payment by default, and that a stored false is still false after the
 * settings are loaded again from the application.
 */
package com.calvilia.qiji;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void paymentIsBlockedUntilLoginStoresOtherwise() {
        Settings.setSettings(RuntimeEnvironment.getApplication());
        assertTrue(Settings.getBlockPayment());

        Settings.setBlockPayment(false);
        // Loading again after the change shows the value was stored, not only held in memory.
        Settings.setSettings(RuntimeEnvironment.getApplication());
        assertFalse(Settings.getBlockPayment());
    }
}
