/*
 * Small static helpers that activities call directly, with no shared state. They make the status
 * bar transparent over a window background drawable, hide the status bar, and convert dp to
 * pixels. They also report whether the active network is connected and whether the WeChat package
 * is installed.
 */
package com.pelnonor.wuxianpu.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar, screen and environment helpers for the activities.
 */
public class StatusBarHelper {

    /**
     * Lets the window draw the status bar's background itself (API 21+).
     */
    public static void initStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A translucent-status flag would override any color set with setStatusBarColor, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be on for that color to be drawn at all.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Shows the drawable behind a transparent status bar, as the window's background.
     */
    public static void setStatusBarDrawable(Activity activity, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The background is set on every API level, so below 21 only the window background changes
        // and the status bar keeps its system look.
        activity.getWindow().setBackgroundDrawable(drawable);
    }

    public static void hideStatusBar(Activity activity) {
        // setSystemUiVisibility replaces the whole flag set, so any other system UI flags set
        // earlier are cleared here.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWeChatInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the return means it is installed.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
