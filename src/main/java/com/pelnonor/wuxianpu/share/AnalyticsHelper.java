/*
 * Wraps the Sensors Analytics SDK. initSensors configures and starts it when the application
 * starts and registers properties attached to every later event; track and trackAppInstall then
 * send events through the shared SDK instance. Setup and install tracking print and drop any
 * exception, so a failed start does not stop the app.
 */
package com.pelnonor.wuxianpu.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsHelper {

    /**
     * Reports the install event with a fixed download-channel property. Errors are printed and
     * dropped.
     */
    public static void trackAppInstall() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("DownloadChannel", "xiaomi");
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initSensors(Context context) {
        try {
            SAConfigOptions configOptions = new SAConfigOptions("https://analytics.example/sa?project=YOUR_PROJECT");
            // 开启全埋点
            configOptions.setAutoTrackEventType(3);
            configOptions.enableTrackAppCrash();
            // 初始化SDK
            SensorsDataAPI.startWithConfigOptions(context, configOptions);
            configOptions.enableLog(false);

            // Super properties are merged into every event tracked afterwards.
            JSONObject superProperties = new JSONObject();
            // 服务端环境
            superProperties.put("server_env", 1);
            // Uses the label from the package manager, or an empty string when it cannot be read.
            superProperties.put("app_name", getAppName(context));
            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns an empty string for a null context, a missing package manager or any lookup failure,
     * so the property value is never null.
     */
    private static CharSequence getAppName(Context context) {
        if (context == null) {
            return "";
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return "";
            }
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            return applicationInfo.loadLabel(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Null or empty extras send the bare event. Otherwise extras must be the text of a JSON
     * object; malformed text is printed and the event goes out with an empty property set instead
     * of failing.
     */
    public static void track(String eventName, String extras) {
        if (TextUtils.isEmpty(extras)) {
            SensorsDataAPI.sharedInstance().track(eventName);
        } else {
            JSONObject json = parseJson(extras);
            SensorsDataAPI.sharedInstance().track(eventName, json);
        }
    }

    private static JSONObject parseJson(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }
}
