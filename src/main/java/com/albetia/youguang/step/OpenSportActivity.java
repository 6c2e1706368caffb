/*
 * Shows a single screen with an open button. Tapping the button saves "isOpenSport" as true in
 * preferences, starts StepActivity and closes this screen. The back button closes the screen
 * without saving anything.
 */
package com.albetia.youguang.step;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.albetia.youguang.R;
import com.albetia.youguang.util.SpUtil;

/**
 * 开启运动：用户同意后记下 isOpenSport，打开计步页面。
 */
public class OpenSportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_sport);
        ((TextView) findViewById(R.id.head_text)).setText("优管运动");
        ((ImageButton) findViewById(R.id.head_back_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button openButton = (Button) findViewById(R.id.btn_open_sport);
        openButton.setText("开启运动");
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before StepActivity starts, so it is already stored when the
                // next screen runs.
                SpUtil.put(OpenSportActivity.this, "isOpenSport", true);
                startActivity(new Intent(OpenSportActivity.this, StepActivity.class));
                // finish removes this screen from the stack, so pressing back on the step page
                // does not return here.
                finish();
            }
        });
    }
}
