/*
 * Activity that shows one web page in the WebView of its own layout.
 */
package com.cylevel.zenergy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylevel.zenergy.R;

/**
 * Shows the page named by the "weburl" extra.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("weburl"));
    }
}
