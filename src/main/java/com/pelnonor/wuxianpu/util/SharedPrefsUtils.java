/*
 * Reads and writes single keys in one private preferences file named "wxp_sp". Each write uses
 * commit, which blocks until the data is stored and returns whether it succeeded. A missing key
 * reads as null for strings and false for booleans.
 */
package com.pelnonor.wuxianpu.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {

    public static String getString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("wxp_sp", Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * A null Boolean throws NullPointerException when it is unboxed for the editor.
     */
    public static boolean putBoolean(Context context, String key, Boolean value) {
        SharedPreferences.Editor edit =
                context.getSharedPreferences("wxp_sp", Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor edit =
                context.getSharedPreferences("wxp_sp", Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        return edit.commit();

    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("wxp_sp", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Returns true even when the key was absent, because commit reports whether the write
     * succeeded, not whether anything was removed.
     */
    public static boolean remove(Context context, String key) {
        SharedPreferences.Editor edit =
                context.getSharedPreferences("wxp_sp", Context.MODE_PRIVATE).edit();
        edit.remove(key);
        return edit.commit();
    }
}
