/*
 * Shows a full-screen splash ad, then moves on in one of three ways: to the main screen after a
 * three-second countdown, to the main screen when the skip label is tapped, or to a detail page
 * when the ad image is tapped. onCreate loads the ad image through the shared AdGetHelper and
 * posts the first delayed countdown message. CountdownHandler then lowers the count once a second
 * and calls gotoMain when it reaches zero. onDestroy cancels any pending ticks and clears the
 * helper instance.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.albetia.youguang.R;
import com.albetia.youguang.helper.AdGetHelper;
import com.albetia.youguang.util.WeakHandler;
import com.albetia.youguang.util.LogUtils;

/**
 * Shows a splash advertisement with a visible fixed 3-second countdown.
 */
public class ADShowActivity extends AppCompatActivity {

    /**
     * Message code for one countdown tick; the handler acts only on messages carrying this code.
     */
    private static final int STATUS_COUNT_DOWN = 16;
    private static String TAG = "ADShowActivity";


    /**
     * Seconds left, shown on the skip label; it starts at 3 and reaches 0 on the third tick.
     */
    private int countdown = 3;
    private ImageView adImage;
    private TextView skipButton;
    private Handler handler;

    /**
     * On each tick the count drops by one and the label is updated, so from 3 the label reads 2, 1
     * and then 0 at one-second steps. The tick that reaches 0 calls gotoMain instead of posting
     * another tick.
     */
    private static class CountdownHandler extends WeakHandler<ADShowActivity> {

        public CountdownHandler(ADShowActivity owner) {
            super(owner);
        }

        @Override
        public void onMessage(ADShowActivity owner, Message msg) {
            // A null owner or a message with another code is ignored, so a tick that arrives
            // without an activity does nothing.
            if (owner != null && msg != null && msg.what == STATUS_COUNT_DOWN) {
                owner.countdown--;
                owner.skipButton.setText("跳过" + owner.countdown);
                if (owner.countdown > 0) {
                    sendEmptyMessageDelayed(STATUS_COUNT_DOWN, 1000);
                } else {
                    owner.gotoMain();
                }
            }
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, ADShowActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ad_layout);
        adImage = (ImageView) findViewById(R.id.ad_img);
        skipButton = (TextView) findViewById(R.id.skip_btn);
        skipButton.setText("跳过" + countdown);
        handler = new CountdownHandler(this);
        initListener();
        loadAd();
        startCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdGetHelper.clearInstance();
        // Removing pending ticks stops a queued message from calling gotoMain after the activity
        // is gone.
        handler.removeMessages(STATUS_COUNT_DOWN);
    }

    private void initListener() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending ticks are cancelled first so the countdown cannot trigger a second
                // navigation after the skip.
                handler.removeMessages(STATUS_COUNT_DOWN);
                gotoMain();
            }
        });

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewsDetail();
            }
        });
    }

    private void gotoMain() {
        LogUtils.d(TAG, "gotoMainActivity");
        // Guards against a double launch: if finish was already called, a late tick passes through
        // here without starting MainActivity again.
        if (!isFinishing()) {
            MainActivity.launch(this);
            finish();
        }
    }

    private void openNewsDetail() {
        String url = AdGetHelper.getInstance().getExternalUrl();
        String title = AdGetHelper.getInstance().getExternalTitle();
        LogUtils.d(TAG, "url=" + url + " title=" + title);

        // With an empty URL the tap is ignored and the countdown keeps running.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, MainActivity.class);
            Intent detailIntent = new Intent(this, NewsdetailActivity.class);
            detailIntent.putExtra("url", url);
            detailIntent.putExtra("mark", "newsdetail");
            detailIntent.putExtra("title", title);
            // Starting both intents in one call places MainActivity beneath the detail page, so
            // pressing back on the detail page lands on the main screen.
            startActivities(new Intent[]{intent, detailIntent});
            finish();
        }
    }

    private void startCountdown() {
        handler.sendEmptyMessageDelayed(STATUS_COUNT_DOWN, 1000);
    }

    private void loadAd() {
        AdGetHelper.getInstance().showAdToImageView(adImage);
    }
}
