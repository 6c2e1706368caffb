package com.albetia.youguang.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A shared location (extras latitude, longitude, userName). Stand-in for the map screen: the Baidu map can't run
 * here, so the place is shown as text.
 */
public class EaseBaiduMapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView place = new TextView(this);
        place.setGravity(Gravity.CENTER);
        String name = getIntent().getStringExtra("userName");
        place.setText((name == null ? "" : name + "\n") + getIntent().getDoubleExtra("latitude", 0) + ", "
                + getIntent().getDoubleExtra("longitude", 0));
        setContentView(place);
    }
}
