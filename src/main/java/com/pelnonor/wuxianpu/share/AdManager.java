/*
 * Sends images, web pages and mini-program launches to WeChat through one lazily built singleton
 * that owns the IWXAPI handle. The constructor reads the shared application context, so
 * AppContext.setContext must run before the first getInstance call or that call fails. Each share
 * method checks the handle and that WeChat is installed, then builds a WXMediaMessage with a JPEG
 * thumbnail from BitmapUtils. It then stamps a time-based transaction, maps the caller's platform
 * code to a WeChat scene and sends the request. On Android 7 and later, when the installed WeChat
 * reports a high enough API level, images go as FileProvider URIs with read access granted to
 * WeChat rather than as raw paths.
 */
package com.pelnonor.wuxianpu.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelnonor.wuxianpu.R;
import com.pelnonor.wuxianpu.app.AppContext;
import com.pelnonor.wuxianpu.util.BitmapUtils;
import com.pelnonor.wuxianpu.util.StatusBarHelper;

import java.io.File;

public class AdManager {

    /**
     * Set once in the constructor and not reassigned in this class.
     */
    private IWXAPI wxApi;

    /**
     * Public and mutable: any non-empty value stored here replaces the built-in mini program id on
     * the next launchMiniProgram call.
     */
    public static String miniProgramUserName = "";

    /**
     * Holder-class idiom: the instance is built on the first call, and class initialisation
     * guarantees it is built once even across threads.
     */
    public static AdManager getInstance() {
        return AdManager.SingletonHolder.instance;
    }

    private AdManager() {
        // This runs inside the holder's static initialiser, so the exception reaches the first
        // getInstance caller as an ExceptionInInitializerError, and later calls fail with
        // NoClassDefFoundError.
        if(AppContext.getContext() == null){
            throw new IllegalArgumentException("the application context not init");
        }

        // The third argument asks the SDK to check the WeChat app signature.
        wxApi = WXAPIFactory.createWXAPI(AppContext.getContext(), "YOUR_WX_APP_ID", true);
        // 微信刷新时重新注册应用
        AppContext.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-registers the same app id each time WeChat broadcasts its refresh action.
                if (wxApi != null) {
                    wxApi.registerApp("YOUR_WX_APP_ID");
                }
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Loaded only when getInstance first reads instance, which defers the constructor and its
     * context check until then.
     */
    private static class SingletonHolder {
        private static AdManager instance = new AdManager();
    }

    /**
     * Only platforms 1 and 2 pass through unchanged (timeline and favourites); any other value
     * falls to the chat session, scene 0.
     */
    private int toWxScene(int platform) {
        int scene = SendMessageToWX.Req.WXSceneSession;
        switch (platform) {
            case 1:
                scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 2:
                scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
        }
        return scene;
    }

    /**
     * Wraps the file in a content URI under the app's FileProvider authority and grants the WeChat
     * package read access, so WeChat can open a file it could not read by path. The file must lie
     * under a path the provider is set up to share, or getUriForFile throws.
     */
    private String getFileUri(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, "com.pelnonor.wuxianpu.fileprovider", file);
        context.grantUriPermission("com.tencent.mm", uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

    /**
     * Produces the prefix followed by the millisecond clock, such as "img" plus the digits. A null
     * prefix gives the digits alone, and two calls in the same millisecond produce the same id.
     */
    private String createTransaction(String pre) {
        return pre == null ? String.valueOf(System.currentTimeMillis())
                : pre + System.currentTimeMillis();
    }

    /**
     * Compares the API level reported by the installed WeChat with a fixed threshold. The context
     * argument is not used.
     */
    private boolean isWxSupportFileUri(Context context) {
        return wxApi.getWXAppSupportAPI() >= 654314752;
    }

    /**
     * A null or empty override falls back to the built-in id.
     */
    private String getMiniProgramUserName() {
        if (!TextUtils.isEmpty(miniProgramUserName)) {
            return miniProgramUserName;
        }

        return "YOUR_MINI_PROGRAM_ID";
    }

    /**
     * Returns the same fixed file name under the app's external pictures directory each time, and
     * deletes any earlier copy first so the next save starts fresh.
     */
    private String getSharePicturePath(Context context) {
        String path = context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/share_board.jpg";
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public void shareImage(Context context, int platform, Bitmap bitmap) {
        if (bitmap == null || wxApi == null) {
            return;
        }

        if (!isWxInstalled(context)) {
            Toast.makeText(context, context.getString(R.string.weixin_not_installed), Toast.LENGTH_SHORT).show();
            return;
        }

        // The file route returns right after delegating, so on that branch the caller's bitmap is
        // not recycled. If the save fails, the code falls through and embeds the bitmap directly.
        if (isWxSupportFileUri(context) && isAndroidNougatOrAbove()) {
            String path = getSharePicturePath(context);
            Boolean saved = BitmapUtils.saveBitmapToFile(bitmap, path);
            if (saved) {
                shareImage(context, platform, path);
                return;
            }
        }
        WXImageObject imageObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;

        // Scaling must happen before the source is recycled, because a recycled bitmap cannot be
        // read. On this branch the caller's bitmap must not be used after the call.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        // With needRecycle true, compressToThumbData also recycles the 150x150 thumbnail.
        msg.thumbData = BitmapUtils.compressToThumbData(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("img");
        req.message = msg;
        req.scene = toWxScene(platform);
        wxApi.sendReq(req);
    }

    /**
     * Shares an image that is already on disk. A missing file shows a toast and sends nothing.
     */
    public void shareImage(Context context, int platform, String imagePath) {
        if (wxApi == null) {
            return;
        }
        if (!isWxInstalled(context)) {
            Toast.makeText(context, context.getString(R.string.weixin_not_installed), Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(imagePath);
        if (!file.exists()) {
            Toast.makeText(context, context.getString(R.string.share_file_not_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        WXImageObject imageObj = new WXImageObject();
        WXMediaMessage msg = new WXMediaMessage();

        // Newer WeChat on Android 7 and later receives a content URI with read permission.
        // Otherwise the raw path is passed, and WeChat must be able to read it directly.
        if (isWxSupportFileUri(context) && isAndroidNougatOrAbove()) {
            imageObj.setImagePath(getFileUri(context, file));
        } else {
            imageObj.setImagePath(imagePath);
        }

        msg.mediaObject = imageObj;
        // The thumbnail is decoded from the file itself and scaled to 150x150, and both bitmaps
        // are recycled, the thumbnail inside compressToThumbData.
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = BitmapUtils.compressToThumbData(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("img");
        req.message = msg;
        req.scene = toWxScene(platform);
        // The send result is only logged and is not returned.
        boolean ret = wxApi.sendReq(req);
        Log.e("fxz", "-senReq---" + ret);
    }

    public void shareWebpage(Context context, int platform, String title, String text, String webpageUrl, int thumbResId) {
        if (wxApi == null) {
            return;
        }

        if (!isWxInstalled(context)) {
            Toast.makeText(context, context.getString(R.string.weixin_not_installed), Toast.LENGTH_SHORT).show();
            return;
        }

        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        msg.title = title;
        msg.description = text;
        // Decodes the thumbnail from a resource id through the shared application context, not
        // through the context passed in.
        Bitmap thumb =
                BitmapFactory.decodeResource(AppContext.getContext().getResources(), thumbResId);
        msg.thumbData = BitmapUtils.compressToThumbData(thumb, true);

        SendMessageToWX.Req sendMessageToWXReq = new SendMessageToWX.Req();
        sendMessageToWXReq.transaction = createTransaction("webpage");
        sendMessageToWXReq.message = msg;
        sendMessageToWXReq.scene = toWxScene(platform);
        wxApi.sendReq(sendMessageToWXReq);
    }

    /**
     * Asks the SDK when the handle exists, and otherwise falls back to the package check in
     * StatusBarHelper.
     */
    public boolean isWxInstalled(Context context) {
        if (wxApi != null) {
            return wxApi.isWXAppInstalled();
        } else {
            return StatusBarHelper.isWeChatInstalled(context);
        }
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }


    public void launchMiniProgram(Context context) {
        // Returns silently when WeChat is missing, unlike the share methods, which show a toast.
        if (!isWxInstalled(context)) {
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //gh_ 开头小程序的原始Id
        req.userName = getMiniProgramUserName();
        //具体二跳页面的路径
        req.path = "pages/welcome/welcome";
        //可选打开 开发版，体验版和正式版
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

        wxApi.sendReq(req);
    }

    /**
     * True from API 24 on. Together with isWxSupportFileUri it decides whether images go as
     * content URIs.
     */
    public boolean isAndroidNougatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

}
