/*
 * Receives WeChat Open SDK callback intents and passes them to the API object held by AdManager.
 * onCreate handles the launching intent and onNewIntent handles later ones. Both call handleIntent
 * with this activity as the handler, and the SDK then calls back onReq or onResp. A response is
 * logged, its extMsg is also logged for mini-program launches, and the activity then finishes.
 */
package com.pelnonor.wuxianpu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.pelnonor.wuxianpu.share.AdManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no API object exists, nothing is dispatched and the activity stays open, because only
        // onResp calls finish.
        if (AdManager.getInstance().getWxApi() != null) {
            AdManager.getInstance().getWxApi().handleIntent(getIntent(),this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent on the next line returns the new intent,
        // not the one that first created the activity.
        setIntent(intent);
        if (AdManager.getInstance().getWxApi() != null) {
            AdManager.getInstance().getWxApi().handleIntent(getIntent(),this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i("dev", "--onReq--"+baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("dev","-----onResp----");
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extra = launchMiniProResp.extMsg;
            Log.i("wx","--extra:"+extra);
        }
        // Runs for every response type, so the activity closes after any reply; requests arriving
        // in onReq leave it open.
        finish();
    }
}
