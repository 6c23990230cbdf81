/*
 * Checks that SharedPrefsUtils keeps strings and booleans in the private "wxp_sp" preferences
 * file, and that they stay until removed. A missing string reads as null and a missing boolean as
 * false, both before any write and after removal. The put and remove methods return true on
 * success.
 */
package com.pelnonor.wuxianpu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsUtilsTest {

    @Test
    public void stringsAndBooleansPersistInWxpSpUntilRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(SharedPrefsUtils.getString(app, "user"));
        assertFalse(SharedPrefsUtils.getBoolean(app, "agreed"));

        assertTrue(SharedPrefsUtils.putString(app, "user", "lin"));
        assertTrue(SharedPrefsUtils.putBoolean(app, "agreed", true));
        assertEquals("lin", SharedPrefsUtils.getString(app, "user"));
        assertTrue(SharedPrefsUtils.getBoolean(app, "agreed"));
        // Values land in the "wxp_sp" file, so code that opens that file directly sees them.
        assertEquals("lin", app.getSharedPreferences("wxp_sp", Context.MODE_PRIVATE)
                .getString("user", null));

        // remove returns true, and afterwards the getters give their missing-key values again.
        assertTrue(SharedPrefsUtils.remove(app, "user"));
        assertTrue(SharedPrefsUtils.remove(app, "agreed"));
        assertNull(SharedPrefsUtils.getString(app, "user"));
        assertFalse(SharedPrefsUtils.getBoolean(app, "agreed"));
    }
}
