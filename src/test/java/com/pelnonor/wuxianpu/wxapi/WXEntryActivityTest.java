/*
 * Feeds WXEntryActivity the reply Intents made by WeChatStandIn.reply and checks the result. A
 * mini-program reply logs its extMsg under the "wx" tag, and the activity finishes after handling
 * a reply. A second reply reaches the running activity through onNewIntent. A share reply also
 * finishes it, while an Intent that did not come from WeChat leaves it open.
 */
package com.pelnonor.wuxianpu.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import wechat.WeChatStandIn;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private static long extMsgLogs(String extMsg) {
        // Counts the "--extra:" log lines for one extMsg, so each mini-program reply handled adds
        // exactly one.
        return ShadowLog.getLogsForTag("wx").stream()
                .filter(log -> log.msg.equals("--extra:" + extMsg)).count();
    }

    @Test
    public void repliesAreHandledAndTheActivityCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeChatStandIn weChat = WeChatStandIn.install(app, 654314752);

        WXLaunchMiniProgram.Resp launched = new WXLaunchMiniProgram.Resp();
        launched.extMsg = "{\"from\":\"mini\"}";
        ActivityController<WXEntryActivity> controller =
                Robolectric.buildActivity(WXEntryActivity.class, weChat.reply(launched)).create();
        // create() alone handles the reply and finishes the activity.
        assertEquals(1, extMsgLogs(launched.extMsg));
        assertTrue(controller.get().isFinishing());

        // a second reply reaches the running activity through onNewIntent
        WXLaunchMiniProgram.Resp again = new WXLaunchMiniProgram.Resp();
        again.extMsg = "again";
        controller.newIntent(weChat.reply(again));
        // The reply sent through newIntent is logged once, just like the first.
        assertEquals(1, extMsgLogs("again"));

        WXEntryActivity shared = Robolectric.buildActivity(WXEntryActivity.class,
                weChat.reply(new SendMessageToWX.Resp())).create().get();
        assertTrue(shared.isFinishing());
        // an intent that is not from WeChat is not handled
        assertFalse(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
    }
}
