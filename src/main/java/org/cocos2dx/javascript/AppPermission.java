/*
 * Checks runtime permissions and maps permission names to tip strings shown to the user.
 * checkNormalPermission returns the permission name when it is not granted and an empty string
 * otherwise. checkNormalPermissions collects the non-empty results over the fixed
 * NORMAL_PERMISSIONS list. Below API 23 both methods report nothing missing, since runtime
 * permission checks start at that level. getPermissionTip is an instance method that does not
 * depend on the static checks.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.pelnonor.wuxianpu.R;

import java.util.ArrayList;
import java.util.List;

public class AppPermission {
    /**
     * 权限
     */
    private final static String[] NORMAL_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
    };

    public static String checkNormalPermission(Context context, String permission) {
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            // An empty string means "granted", and callers test the result with TextUtils.isEmpty.
            return "";
        }
        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return permission;
        } else {
            return "";
        }
    }

    /**
     * 检测所有的权限
     */
    public static List<String> checkNormalPermissions(Context context){
        List<String> permissions = new ArrayList<>();
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            return permissions;
        }
        for (String permission : NORMAL_PERMISSIONS) {
            String str = checkNormalPermission(context, permission);
            // For example, if READ_PHONE_STATE is denied and INTERNET is granted, the result is
            // the one-element list of READ_PHONE_STATE.
            if(!TextUtils.isEmpty(str)){
                permissions.add(str);
            }
        }
        return permissions;
    }
    public String getPermissionTip(Context context,String permission) {
        String strMsg = "";
        // A String switch throws NullPointerException when permission is null.
        switch (permission) {
            // Both storage permissions fall through to the same tip.
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                strMsg = context.getString(R.string.permission_tip_storage);
                break;
            case Manifest.permission.INTERNET:
                strMsg = context.getString(R.string.permission_tip_internet);
                break;
            case Manifest.permission.WRITE_SETTINGS:
                strMsg = context.getString(R.string.permission_tip_write_settings);
                break;
            case Manifest.permission.CAMERA:
                strMsg = context.getString(R.string.permission_tip_camera);
                break;
            // Any other permission, including READ_PHONE_STATE from NORMAL_PERMISSIONS, yields an
            // empty tip.
            default:
                break;
        }
        return strMsg;
    }
}
