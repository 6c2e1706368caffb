/*
 * Lets the user pick one of two sex options and returns the choice through EventBus rather than an
 * activity result: the current value arrives as the "sex" extra and preselects the matching radio
 * button, and a click on either button posts an EDITSEX event carrying "1" or "2" and closes the
 * screen.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.LogUtils;

import de.greenrobot.event.EventBus;

public class SelectSexActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleText;
    private TextView rightText;
    private RadioButton radio0, radio1;
    /**
     * "1" maps to radio0 and "2" to radio1; the default "0", or a null value, leaves both
     * unchecked.
     */
    private String sex = "0";

    private void initViews() {
        initToolBar();
        radio0 = (RadioButton) findViewById(R.id.radio0);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        LogUtils.Logger.debug("SelectSexActivity", " currentSex=" + sex);
        // Preselection only marks the current value; the result is sent by the click listener, so
        // tapping the already-checked option still posts it.
        if (TextUtils.equals("1", sex)) {
            radio0.setChecked(true);
        } else if (TextUtils.equals("2", sex)) {
            radio1.setChecked(true);
        }
        initListener();
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        radio0.setOnClickListener(new SexOptionListener());
        radio1.setOnClickListener(new SexOptionListener());
    }

    /**
     * One class serves both buttons by switching on the clicked view's id; the posted value is
     * fixed per button rather than read from the checked state.
     */
    private class SexOptionListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.radio0:
                    LogUtils.Logger.debug("SelectSexActivity", "男");
                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITSEX, "1"));
                    finish();
                    break;
                case R.id.radio1:
                    LogUtils.Logger.debug("SelectSexActivity", "女");
                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITSEX, "2"));
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        titleText = (TextView) findViewById(R.id.head_text);
        titleText.setText("性别");
        rightText = (TextView) findViewById(R.id.head_right_view);
        // INVISIBLE hides the right-hand header view while keeping its space in the layout.
        rightText.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds no "sex" extra, so if handleIntent reads this intent, getStringExtra returns null and
     * nothing is preselected.
     */
    public static void launch(Context context) {
        Intent it = new Intent(context, SelectSexActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    public static void launch(Context context, String currentSex) {
        Intent it = new Intent(context, SelectSexActivity.class);
        it.putExtra("sex", currentSex);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            // Overwrites the "0" default whenever an intent is given, with null when the extra is
            // absent.
            sex = intent.getStringExtra("sex");
        }
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_selectsex_layout);
        initViews();
    }
}
