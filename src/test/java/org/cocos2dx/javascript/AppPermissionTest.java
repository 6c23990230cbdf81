/*
 * Robolectric tests of AppPermission that cover two things: the static checks report only the
 * permissions not yet granted, and getPermissionTip maps certain permissions to fixed Chinese
 * prompt texts. checkNormalPermission returns the permission's own name while it is missing and an
 * empty string once it is granted.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppPermissionTest {

    /**
     * This is Robolectric's test application. It starts with neither INTERNET nor READ_PHONE_STATE
     * granted, so the first assertions expect both to be missing.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyMissingPermissionsAreListed() {
        assertEquals(Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE),
                AppPermission.checkNormalPermissions(app));
        assertEquals(Manifest.permission.INTERNET,
                AppPermission.checkNormalPermission(app, Manifest.permission.INTERNET));

        // Granting through the shadow changes what the permission check sees. INTERNET drops out,
        // and READ_PHONE_STATE is left alone in the list.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        assertEquals("", AppPermission.checkNormalPermission(app, Manifest.permission.INTERNET));
        assertEquals(Collections.singletonList(Manifest.permission.READ_PHONE_STATE),
                AppPermission.checkNormalPermissions(app));
    }

    @Test
    public void namedPermissionsHaveTheirTipAndOthersNone() {
        // Unlike the two static checks, getPermissionTip needs an AppPermission instance.
        AppPermission permission = new AppPermission();
        String storage = permission.getPermissionTip(app, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("需要存储权限，用于保存和分享图片", storage);
        // The read and write storage permissions share one tip.
        assertEquals(storage, permission.getPermissionTip(app, Manifest.permission.READ_EXTERNAL_STORAGE));
        assertEquals("需要网络权限，用于加载内容", permission.getPermissionTip(app, Manifest.permission.INTERNET));
        assertEquals("需要修改系统设置权限", permission.getPermissionTip(app, Manifest.permission.WRITE_SETTINGS));
        assertEquals("需要相机权限", permission.getPermissionTip(app, Manifest.permission.CAMERA));
        // A permission with no tip gives an empty string, not null.
        assertEquals("", permission.getPermissionTip(app, Manifest.permission.READ_PHONE_STATE));
    }
}
