/*
 * Builds the About screen: a header with a back action and a fixed title, a version label, and
 * rows that open settings, help, feedback and the license agreement. initContentView inflates the
 * layout, then initViews binds the views and attaches listeners, and then initData fills in the
 * version text. The three rows share click handling through ItemClickListener, which picks an
 * action by view id. The ARouter route annotation lets the screen be opened by path as well as
 * through launch.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.albetia.youguang.R;
import com.albetia.youguang.manager.AppInfo;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.SettingsNavigator;

@Route(path = "/app/about_activity")
public class AboutActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleText;
    private TextView rightText;
    private ViewGroup settingItem;
    private ViewGroup helpItem;
    private ViewGroup feedbackItem;
    private TextView versionText;
    private TextView protocolText;
    /**
     * Picks the action from the tapped view's id; any other id falls to default and does nothing.
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_about_setting:
                    SettingsNavigator.openSettings(AboutActivity.this);
                    break;
                case R.id.item_about_help:
                    HelpActivity.launch(AboutActivity.this, "https://apps.vendor.example/app-https/5.4.5/#/help", "help", "帮助");
                    break;
                case R.id.item_about_feedback:
                    FeedbackActivity.launch(AboutActivity.this);
                    break;
                default:
                    break;
            }
        }
    }

    private void initViews() {
        // initToolBar must run first because it assigns backButton, which initListener
        // dereferences; reversing the order would throw a NullPointerException.
        initToolBar();
        settingItem = (ViewGroup) findViewById(R.id.item_about_setting);
        helpItem = (ViewGroup) findViewById(R.id.item_about_help);
        feedbackItem = (ViewGroup) findViewById(R.id.item_about_feedback);
        versionText = (TextView) findViewById(R.id.VerName_tv);
        protocolText = (TextView) findViewById(R.id.tv_protocol);
        initListener();
    }

    private void initData() {
        // The label is the version name from AppInfo placed after a fixed prefix ending in "v".
        String version=AppInfo.getVersionName(this);
        String text="优管v" + version;
        versionText.setText(text);
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				finish();
            }
        });
        // Each row gets a new ItemClickListener; the class has no fields, so sharing one instance
        // would behave the same.
        helpItem.setOnClickListener(new ItemClickListener());
        feedbackItem.setOnClickListener(new ItemClickListener());

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PolicyActivity.launch(AboutActivity.this, "https://apps.vendor.example/app-https/5.4.5/#/permission", "permission", "优管软件许可及服务协议");
            }
        });
        settingItem.setOnClickListener(new ItemClickListener());
    }

    private void initToolBar() {
        backButton=(ImageButton)findViewById(R.id.head_back_action);
        titleText=(TextView)findViewById(R.id.head_text);
        titleText.setText("关于优管");
        rightText=(TextView)findViewById(R.id.head_right_view);
        // INVISIBLE rather than GONE keeps the right slot's space in the header layout.
        rightText.setVisibility(View.INVISIBLE);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a context that is not an Activity, such as the
        // application context, without the start failing.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_layout);
        initViews();
        initData();
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void handEventBus(EventBusData event) {

    }
}
