/*
 * Shows one of two bundled HTML agreement pages in a WebView, chosen by the "protocol_type" extra
 * that startProtocol puts on the launching Intent. onCreate sets up the status bar and layout,
 * wires the back icon to finish, and then calls loadProtocolPage, which configures the WebView and
 * loads the page. The hardware back key first walks back through the WebView history and closes
 * the screen only when there is no earlier page. onDestroy destroys the WebView and clears the
 * field, so the null checks elsewhere keep later calls away from it.
 */
package com.pelnonor.wuxianpu.ui.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.wuxianpu.R;
import com.pelnonor.wuxianpu.util.StatusBarHelper;

public class WebViewActivity extends Activity {
    private WebView webView;

    private void loadProtocolPage() {
        // The client only logs page events; shouldOverrideUrlLoading returns the superclass
        // result, so links followed inside the page open in this same WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("wb", "onPageFinished: " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("wb", "shouldOverrideUrlLoading: " + url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true); // 是否可访问Content Provider的资源
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true); //是否允许通过file url加载的Javascript访问任意来源的资源(包括http,https)
        webView.getSettings().setAllowFileAccess(true);// 是否允许访问文件
        webView.getSettings().setAllowFileAccessFromFileURLs(true); //是否允许通过file url加载的Javascript读取其他的本地文件
        webView.getSettings().setDomStorageEnabled(true);
        // setMixedContentMode only exists from Lollipop (API 21), so older devices skip it and
        // keep their default mixed-content handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // url stays empty only for an unknown or missing type, and that branch returns early, so
        // the WebView stays blank and the analytics call below is never reached.
        String url = "";
        String type = getIntent().getStringExtra("protocol_type");
        if ("private_protocol".equals(type)) {
            //隐私协议
            url = "file:///android_res/raw/privacy_policy.html";
            webView.loadUrl(url);
        } else if ("user_protocol".equals(type)) {
            //用户协议
            url = "file:///android_res/raw/service_agreement.html";
            webView.loadUrl(url);
        } else {
            return;
        }
        // The analytics helper gets the same url that was just loaded, only on the two known
        // types.
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }

    /**
     * type is expected to be "private_protocol" or "user_protocol"; any other value opens an empty
     * page.
     */
    public static void startProtocol(Context context, String type) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("protocol_type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.initStatusBar(this);
        StatusBarHelper.setStatusBarDrawable(this, getResources().getDrawable(R.drawable.bg_white));
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.lab_webview);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {

                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Must run after findViewById above, because loadProtocolPage uses webView.
        loadProtocolPage();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and the field is nulled, so a key event arriving afterwards
        // fails the null check in onKeyDown; any exception is ignored so that super.onDestroy in
        // finally always runs.
        try {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {

        }finally {
            super.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回按钮判断WebView是否有上一个界面，有则返回上一个界面，否则关闭页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Every back-key branch returns false without calling the superclass, so going back in
            // history or finishing happens only here.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return false;
            } else {
                if (!isFinishing()) {
                    finish();
                    return false;
                }
            }
            // Reached when there is no history and the activity is already finishing.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
