/*
 * A screen that shows one web page. loadUrl puts the address and title into the intent, and
 * onCreate reads both back, fills the title bar, turns on JavaScript and loads the page. Back
 * first steps through the page history, and the WebView is destroyed together with the activity.
 */
package com.pelriren.moojiang.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.activity.BaseActivity;
import com.pelriren.moojiang.utils.TitleBarUtils;

/**
 * Shows a web page (the tutorials) under a title bar.
 */
public class WebViewActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    private WebView mWebView;

    /**
     * Opens url in a new WebViewActivity titled title.
     */
    public static void loadUrl(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // The third argument is passed as true.
        TitleBarUtils.init(this, getIntent().getStringExtra(EXTRA_TITLE), true);
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // canGoBack is true only after the user has moved to another page inside this view, so
        // pressing Back on the first page closes the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // destroy() runs before super.onDestroy(), and mWebView must not be used after this line.
        mWebView.destroy();
        super.onDestroy();
    }
}
