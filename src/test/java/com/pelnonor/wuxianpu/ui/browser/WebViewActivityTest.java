/*
 * Opens WebViewActivity the way the game does, through startProtocol, and checks it with
 * ShadowWebView. Each known protocol type loads its bundled raw HTML over a transparent status bar
 * with a white window background, and an unknown type loads nothing. The back key walks the
 * WebView history first and finishes the activity when there is none. The activity also finishes
 * through iv_back, and it destroys the WebView when it is destroyed.
 */
package com.pelnonor.wuxianpu.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.pelnonor.wuxianpu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private ActivityController<WebViewActivity> open(String type) {
        // The game opens the pages from its own activity.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.startProtocol(game, type);
        Intent started = shadowOf(game).getNextStartedActivity();
        // The activity is built from the Intent that startProtocol produced, so it reads the same
        // extras as on a device.
        return Robolectric.buildActivity(WebViewActivity.class, started).setup();
    }

    private static ShadowWebView webOf(WebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.lab_webview));
    }

    @Test
    public void protocolPagesLoadTheirBundledHtml() throws Exception {
        String[][] pages = {
                {"private_protocol", "privacy_policy", "隐私政策"},
                {"user_protocol", "service_agreement", "用户协议"}};
        for (String[] page : pages) {
            WebViewActivity activity = open(page[0]).get();
            String url = webOf(activity).getLastLoadedUrl();
            assertEquals("file:///android_res/raw/" + page[1] + ".html", url);
            int id = activity.getResources().getIdentifier(page[1], "raw", activity.getPackageName());
            try (InputStream in = activity.getResources().openRawResource(id)) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // The title proves the bundled file is the page the type asks for.
                assertTrue(html.contains("<title>" + page[2] + "</title>"));
            }
            // The status bar is transparent and the window background is white, so the white shows
            // behind it.
            assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
            ColorDrawable background =
                    (ColorDrawable) activity.getWindow().getDecorView().getBackground();
            assertEquals(Color.WHITE, background.getColor());
        }
        // An unknown type leaves the WebView without any load.
        assertNull(webOf(open("other").get()).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInHistoryThenCloses() {
        ActivityController<WebViewActivity> controller = open("user_protocol");
        WebViewActivity activity = controller.get();
        ShadowWebView web = webOf(activity);

        web.setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // While the WebView has history, back calls goBack once and the activity stays open.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With no history left, back finishes the activity.
        assertTrue(activity.isFinishing());
        controller.destroy();
        // Destroying the activity also destroys its WebView.
        assertTrue(web.wasDestroyCalled());

        WebViewActivity other = open("private_protocol").get();
        other.findViewById(R.id.iv_back).performClick();
        assertTrue(other.isFinishing());
    }
}
