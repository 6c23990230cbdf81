// Stand-in for the WeChat app (package com.tencent.mm), a host that can't be had here; for the
// tests only. It installs com.tencent.mm in Robolectric's package manager with the signature the
// WeChat SDK checks (read from the SDK) and the SDK version meta-data the SDK reads, answers the
// SDK's content provider so that mini-program launches can be read, and builds replies the way
// WeChat sends them to the app's wxapi.WXEntryActivity.
package wechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WeChatStandIn {

    public static final String PACKAGE = "com.tencent.mm";

    /** The selectionArgs of each mini-program launch the SDK asked for. */
    public final List<String[]> miniProgramLaunches = new ArrayList<>();

    private final Application app;

    private WeChatStandIn(Application app) {
        this.app = app;
    }

    public static WeChatStandIn install(Application app, int supportApi) throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", supportApi);
        shadowOf(app.getPackageManager()).installPackage(info);

        WeChatStandIn weChat = new WeChatStandIn(app);
        Robolectric.setupContentProvider(Provider.class, "com.tencent.mm.sdk.comm.provider").weChat = weChat;
        return weChat;
    }

    /** The next request the SDK sent to WeChat's entry activity, or null. */
    public Intent nextSendRequest() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Started activities for other packages are consumed and dropped here, so a later call
        // never sees them.
        while (intent != null && (intent.getComponent() == null
                || !PACKAGE.equals(intent.getComponent().getPackageName()))) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    /** The intent WeChat starts the app's wxapi.WXEntryActivity with to deliver resp. */
    public Intent reply(BaseResp resp) throws Exception {
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity");
        intent.putExtras(extras);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", Build.SDK_INT);
        intent.putExtra("_mmessage_appPackage", PACKAGE);
        intent.putExtra("_mmessage_checksum", (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.a")
                .getMethod("a", String.class, int.class, String.class)
                .invoke(null, content, Build.SDK_INT, PACKAGE));
        return intent;
    }

    /** WeChat's provider: records mini-program launches and answers nothing else. */
    public static class Provider extends ContentProvider {
        WeChatStandIn weChat;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            if ("launchWXMiniprogram".equals(uri.getLastPathSegment())) {
                weChat.miniProgramLaunches.add(selectionArgs);
            }
            // Every query returns null, launch queries included, so the SDK never gets a cursor
            // back from this provider.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
