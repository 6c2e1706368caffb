/*
 * Start-up router with no layout. It asks AdGetHelper to fetch an advertisement, opens the
 * advertisement screen when the helper already holds an image url and the main screen otherwise,
 * then closes itself so back does not return here.
 */
package com.albetia.youguang.activity;

import android.app.Activity;
import android.os.Bundle;

import com.albetia.youguang.helper.AdGetHelper;

/**
 * The launcher: refreshes the splash advertisement for the next start, then shows the one already
 * kept (ADShowActivity) or goes straight to MainActivity.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdGetHelper adGetHelper = AdGetHelper.getInstance();
        adGetHelper.fetchAd();
        if (adGetHelper.hasImageUrl()) {
            ADShowActivity.launch(this);
        } else {
            MainActivity.launch(this);
        }
        finish();
    }
}
