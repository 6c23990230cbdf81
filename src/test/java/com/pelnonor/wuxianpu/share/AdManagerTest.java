/*
 * Drives AdManager's WeChat sharing and mini-program launching against WeChatStandIn. Each test
 * installs WeChatStandIn with a version value, calls AdManager, then reads the Intents sent to
 * WeChat through nextSendRequest, or the recorded miniProgramLaunches. The tests cover image
 * shares as a content URI, as in-memory bytes and by path; a webpage share; mini-program launches
 * with the default id and with the static override; and the toasts shown instead of sending when
 * WeChat is missing or a file is absent. AdManager is a singleton and miniProgramUserName is
 * static, so @After resets the override, and one test rebuilds the singleton.
 */
package com.pelnonor.wuxianpu.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;

import com.pelnonor.wuxianpu.R;
import com.pelnonor.wuxianpu.util.BitmapUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import wechat.WeChatStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdManagerTest {

    /**
     * Version values handed to WeChatStandIn.install. The tests show the effect: with FILE_URI_API
     * an image is sent as a FileProvider content URI, and with OLD_API as bytes or a plain path.
     */
    private static final int FILE_URI_API = 654314752;
    private static final int OLD_API = 620823808;

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // The override is static and outlives a test, so it goes back to empty so that later tests
        // launch the default mini-program id.
        AdManager.miniProgramUserName = "";
    }

    private static Bitmap image() {
        // A non-empty 400×300 bitmap, so AdManager has something to thumbnail and encode.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    private File savedImage() {
        File file = new File(app.getCacheDir(), "shot.jpg");
        // Gives a real file on disk for the by-path share overload.
        assertTrue(BitmapUtils.saveBitmapToFile(image(), file.getPath()));
        return file;
    }

    private static void assertImageSent(Intent sent, int scene) {
        assertEquals(2, sent.getIntExtra("_wxapi_command_type", 0));
        // The default of -1 makes a missing scene extra fail even when the expected scene is 0.
        assertEquals(scene, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // Every image share must carry a non-empty thumbnail, whichever way the image itself
        // travels.
        assertTrue(sent.getByteArrayExtra("_wxobject_thumbdata").length > 0);
    }

    @Test
    public void shareImageGoesToWeChatThroughTheFileProvider() throws Exception {
        WeChatStandIn weChat = WeChatStandIn.install(app, FILE_URI_API);
        AdManager.getInstance().shareImage(app, 1, image());

        Intent sent = weChat.nextSendRequest();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        assertImageSent(sent, 1);
        // The bitmap is written to share_board.jpg under the external pictures folder and offered
        // through the app's FileProvider authority, so WeChat reads it by content URI.
        assertEquals("content://com.pelnonor.wuxianpu.fileprovider/pictures/share_board.jpg",
                sent.getStringExtra("_wximageobject_imagePath"));
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_board.jpg").exists());
    }

    @Test
    public void oldWeChatOrOldAndroidGetTheImageInMemoryOrByPath() throws Exception {
        WeChatStandIn weChat = WeChatStandIn.install(app, OLD_API);
        // Scene 7 reaches WeChat as 0, as assertImageSent checks below.
        AdManager.getInstance().shareImage(app, 7, image());
        Intent sent = weChat.nextSendRequest();
        assertImageSent(sent, 0);
        // With OLD_API there is no path, and the encoded image travels in the Intent as bytes.
        assertNull(sent.getStringExtra("_wximageobject_imagePath"));
        assertTrue(sent.getByteArrayExtra("_wximageobject_imageData").length > 0);

        File file = savedImage();
        AdManager.getInstance().shareImage(app, 2, file.getPath());
        sent = weChat.nextSendRequest();
        assertImageSent(sent, 2);
        // A by-path share with OLD_API passes the file's own path, not a content URI.
        assertEquals(file.getPath(), sent.getStringExtra("_wximageobject_imagePath"));

        // WeChat is back at FILE_URI_API, so only the Android version decides the route in the
        // share below.
        WeChatStandIn.install(app, FILE_URI_API);
        // Before N the SDK starts WeChat through the context AdManager was made with; the singleton
        // may come from an earlier test's application, so this test makes it anew for its own.
        ReflectionHelpers.setStaticField(Class.forName(AdManager.class.getName() + "$SingletonHolder"),
                "instance", ReflectionHelpers.callConstructor(AdManager.class));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced below N and put back in finally, so later tests see the real value
        // even if the share throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            AdManager.getInstance().shareImage(app, 1, image());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        sent = weChat.nextSendRequest();
        // Before N the image goes as bytes even though WeChat could take a content URI.
        assertNull(sent.getStringExtra("_wximageobject_imagePath"));
        assertTrue(sent.getByteArrayExtra("_wximageobject_imageData").length > 0);
    }

    @Test
    public void shareImagePathTellsWhenTheFileIsMissing() throws Exception {
        WeChatStandIn weChat = WeChatStandIn.install(app, FILE_URI_API);
        AdManager.getInstance().shareImage(app, 1, "/no/such/image.jpg");
        // A missing file shows a toast and sends nothing to WeChat.
        assertEquals(app.getString(R.string.share_file_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(weChat.nextSendRequest());
    }

    @Test
    public void shareWebpage() throws Exception {
        WeChatStandIn weChat = WeChatStandIn.install(app, FILE_URI_API);
        AdManager.getInstance().shareWebpage(app, 2, "无限谱", "一起来练琴", "https://example.org/s/1",
                R.mipmap.ic_ad_volume_on);

        Intent sent = weChat.nextSendRequest();
        assertEquals(2, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("https://example.org/s/1", sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("无限谱", sent.getStringExtra("_wxobject_title"));
        assertEquals("一起来练琴", sent.getStringExtra("_wxobject_description"));
        // The thumbnail comes from the given mipmap resource id.
        assertTrue(sent.getByteArrayExtra("_wxobject_thumbdata").length > 0);
    }

    @Test
    public void launchMiniProgramOpensTheOverrideOrTheDefaultId() throws Exception {
        WeChatStandIn weChat = WeChatStandIn.install(app, FILE_URI_API);
        AdManager.getInstance().launchMiniProgram(app);
        AdManager.miniProgramUserName = "gh_from_server";
        AdManager.getInstance().launchMiniProgram(app);

        assertEquals(2, weChat.miniProgramLaunches.size());
        // The first launch, with an empty override, uses the default app id, mini-program id and
        // page path, and "0" as its fourth field.
        assertArrayEquals(new String[]{"YOUR_WX_APP_ID", "YOUR_MINI_PROGRAM_ID", "pages/welcome/welcome", "0"},
                Arrays.copyOf(weChat.miniProgramLaunches.get(0), 4));
        // The override replaces only the mini-program id.
        assertEquals("gh_from_server", weChat.miniProgramLaunches.get(1)[1]);
    }

    @Test
    public void withoutWeChatNothingIsSent() {
        AdManager manager = AdManager.getInstance();
        // No WeChatStandIn.install here, so the package is absent.
        assertFalse(manager.isWxInstalled(app));
        manager.shareImage(app, 1, image());
        assertEquals(app.getString(R.string.weixin_not_installed), ShadowToast.getTextOfLatestToast());
        // Clears the toast record, so the count below covers only the next two calls.
        ShadowToast.reset();
        manager.shareImage(app, 1, savedImage().getPath());
        manager.shareWebpage(app, 1, "t", "d", "https://example.org", R.mipmap.ic_ad_volume_on);
        assertEquals(2, ShadowToast.shownToastCount());
        manager.launchMiniProgram(app);
        // Launching the mini-program without WeChat starts no activity.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
