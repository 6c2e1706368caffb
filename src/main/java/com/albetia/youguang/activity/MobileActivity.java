/*
 * Shows whether the user has a mobile number bound and offers a button to bind or change it. The
 * number arrives either as the "mobile" intent extra or through an EDITMOBILE event, and both
 * paths set the mobile field. initData then picks the bound or unbound look from whether that
 * field is empty. Views must be looked up in initViews before initData runs, because
 * updateBindState writes to them.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;

public class MobileActivity extends BaseActivity {
    private ImageButton backButton;
    private ImageView hasPhoneImage;
    private TextView titleView;
    private TextView rightView;
    private TextView phoneTipView;
    private TextView phoneNumberView;
    private Button bindButton;
    /**
     * Current number; null or empty means no number is bound, for example after the launch
     * overload that passes no number.
     */
    private String mobile;
    @Override
    protected void handEventBus(EventBusData eventBusData) {
        // An EDITMOBILE event replaces the number and redraws at once, so an edit made in another
        // screen shows without restarting this one; other actions are ignored.
        if (eventBusData.getAction()== EventBusData.EventAction.EDITMOBILE){
            mobile = (String) eventBusData.getMsg();
            initData();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent!=null){
            mobile = intent.getStringExtra("mobile");
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mobile_layout);
        initViews();
        initData();
    }

    private void initViews() {
         initToolBar();
         hasPhoneImage = findViewById(R.id.phone_has_img);
         phoneTipView = findViewById(R.id.phone_has_tip);
         phoneNumberView = findViewById(R.id.phone_has_number);
        bindButton = findViewById(R.id.bindmoblie_btn);
        initListener();
    }

    private void initData() {
        if (TextUtils.isEmpty(mobile)){
            updateBindState(false);
        }else {
            updateBindState(true);
        }
    }
    private void initToolBar(){
        backButton =  findViewById(R.id.head_back_action);
        titleView =  findViewById(R.id.head_text);
        titleView.setText("手机号码");
        rightView =  findViewById(R.id.head_right_view);
        rightView.setVisibility(View.INVISIBLE);
    }
    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the current number along, which is null or empty in the unbound state.
                BindMobileActivity.launch(MobileActivity.this,mobile);

            }
        });
    }
    /**
     * Starts the screen with no "mobile" extra, so getStringExtra yields null and the unbound
     * state is shown; NEW_TASK lets a non-activity context start it.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MobileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The number travels as the "mobile" extra that handleIntent reads.
     */
    public static void launch(Context context,String mobile) {
        Intent intent = new Intent(context, MobileActivity.class);
        intent.putExtra("mobile",mobile);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void updateBindState(boolean bind) {
        hasPhoneImage.setImageResource(bind?R.drawable.phone_yes_img: R.drawable.phone_no_img);
        phoneTipView.setText(bind?"您的手机号码:":"您尚未绑定手机号码");
        phoneNumberView.setVisibility(bind?View.VISIBLE:View.GONE);
        // initData only passes true for a non-empty number, so this check matters only for other
        // callers; false hides the number view instead of clearing it.
        if (bind&&!TextUtils.isEmpty(mobile)){
            phoneNumberView.setText(mobile);
        }
        bindButton.setText(bind?"修改手机号":"绑定手机号");
    }

}
