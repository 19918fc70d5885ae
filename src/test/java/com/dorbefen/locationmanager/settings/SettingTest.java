/*
 * Checks that setValue keeps the initial value, and how the seven-argument Setting constructor
 * treats null flags and a null default.
 */
package com.dorbefen.locationmanager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingTest {
    @Test
    public void setValueChangesValueAndKeepsInitialValue() {
        Setting setting = new Setting("distanceFilter", Setting.TYPE_INT, 10);
        assertEquals(10, setting.getValue());

        // Only value changes here, while initialValue keeps the constructor's 10.
        setting.setValue(50);

        assertEquals(50, setting.getValue());
        assertEquals(10, setting.initialValue);
    }

    @Test
    public void nullFlagsAndDefaultKeepTheirDefaults() {
        // Null readOnly and secret become false, and a null default stays null.
        Setting plain = new Setting("url", Setting.TYPE_STRING, "", null, null, null, null);
        assertFalse(plain.readOnly);
        assertFalse(plain.secret);
        assertNull(plain.defaultValue);

        // Given flags, default and label are kept as passed.
        Setting given = new Setting("password", Setting.TYPE_STRING, "", "none", "Password", true, true);
        assertTrue(given.readOnly);
        assertTrue(given.secret);
        assertEquals("none", given.defaultValue);
        assertEquals("Password", given.label);
    }
}
