/*
 * Launcher screen that shows its layout for SPLASH_TIME milliseconds, then starts DiscoverActivity
 * and finishes itself so that Back does not return to the splash.
 */
package com.cylevel.zenergy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cylevel.zenergy.R;

/**
 * The launcher: shows the splash, then opens DiscoverActivity.
 */
public class SplashActivity extends Activity {
    private static final long SPLASH_TIME = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The delayed post is not cancelled if the user leaves early, so the next screen still
        // opens after 1.5 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, DiscoverActivity.class));
                finish();
            }
        }, SPLASH_TIME);
    }
}
