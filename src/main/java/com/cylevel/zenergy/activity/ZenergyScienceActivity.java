/*
 * Shows one bundled image, scaled to full width, inside a WebView with a fixed background color,
 * built from an inline HTML string.
 */
package com.cylevel.zenergy.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.cylevel.zenergy.R;

public class ZenergyScienceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zenergy_science);
        WebView zenergyView = (WebView) findViewById(R.id.science_info_view);
        zenergyView.setBackgroundColor(Color.parseColor("#878b91"));
        zenergyView.getSettings().setJavaScriptEnabled(true);
        zenergyView.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport together with overview mode zooms the page out, so the image set to width
        // 100% fits the screen width.
        zenergyView.getSettings().setUseWideViewPort(true);
        String sHtmlTemplate = "<html><head></head><body><img src=\"file:///android_asset/zenergy_science.png\" width='100%'></body></html>";
        zenergyView.loadDataWithBaseURL(null, sHtmlTemplate, "text/html", "utf-8", null);
    }
}
