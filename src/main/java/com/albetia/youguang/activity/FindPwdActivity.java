/*
 * Drives a password-reset screen: the user enters a phone number, requests an SMS code from the
 * server, then submits phone, code and new password. Taps on the code button go through
 * requestSmsCode, which checks the phone, sends a GET and, on a 200 head code, starts a 60-second
 * countdown. Taps on the commit button go through checkInfo, which checks every field and the
 * network before resetPassword posts them. The mobile, code and password fields are shared:
 * checkInfo fills them and resetPassword only reads them, so resetPassword must run after
 * checkInfo.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.GetValcode;
import com.albetia.youguang.model.Smscode;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.NetworkUtils;
import com.albetia.youguang.util.LogUtils.Logger;

import java.util.HashMap;
import java.util.Map;

public class FindPwdActivity extends BaseActivity {

    private static String TAG = "FindPwdActivity";
    private ImageButton backButton;
    private TextView titleView;
    private TextView rightView;

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button getCodeButton;
    private Button commitButton;
    private TextView errorText;

    /**
     * True from startCountDown until the timer's onFinish. While it is set, the phone text watcher
     * leaves the code button alone, so typing cannot re-enable it mid-countdown.
     */
    private boolean isCounting;

    /**
     * Last values read from the inputs; resetPassword sends these rather than reading the views
     * again.
     */
    private String mobile;
    private String code;
    private String password;

    /**
     * Checks run in a fixed order and stop at the first failure, showing a single message in
     * errorText: empty phone, invalid phone, empty code, empty password, invalid password, then no
     * network. Only when all of them pass is the error hidden and resetPassword called. Fields are
     * assigned as they are checked, so an early failure leaves the later fields holding earlier
     * values.
     */
    private void checkInfo() {
        mobile = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入手机号");
            return;
        }
        if (!LoginUtil.isValidPhone(mobile)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入合法的手机号");
            return;
        }
        code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入验证码");
            return;
        }
        password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入密码");
            return;
        }
        if (!LoginUtil.isValidPassword(password)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("密码格式错误,请输入6~20字母数字，特殊字符除外");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("未连接网络");
            return;
        } else {
            errorText.setVisibility(View.GONE);
            errorText.setText("");
        }
        resetPassword();
    }


    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Outside a countdown, the code button is enabled only while the phone field is
                // non-empty: clearing the field disables it, and typing one digit enables it.
                // Whether the number is valid is checked later, in requestSmsCode.
                if (!isCounting) {
                    if (s.length() == 0) {
                        getCodeButton.setEnabled(false);
                        getCodeButton.setClickable(false);
                    } else {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setClickable(true);
                    }
                }
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfo();
            }
        });
    }

    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        titleView = (TextView) findViewById(R.id.head_text);
        titleView.setText("找回密码");
        rightView = (TextView) findViewById(R.id.head_right_view);
        rightView.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // The layout must be set before initViews, because every view lookup there depends on it.
        setContentView(R.layout.activity_findpwd_layout);
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true, 0.2f);
        mImmersionBar.statusBarColor(R.color.white);
        mImmersionBar.fitsSystemWindows(true);
        mImmersionBar.init();

        initViews();
    }

    /**
     * Repeats the phone checks from checkInfo because a code can be requested before the form is
     * submitted. The button is disabled before the request so repeated taps don't send duplicates.
     * It is re-enabled on a network failure or a non-200 head code, and stays disabled after
     * success until the countdown ends.
     */
    private void requestSmsCode() {
        mobile = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入手机号");
            return;
        }
        if (!LoginUtil.isValidPhone(mobile)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入合法的手机号");
            return;
        }
        errorText.setVisibility(View.GONE);
        errorText.setText("");
        getCodeButton.setEnabled(false);
        getCodeButton.setClickable(false);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", "4");
        mVolleyManager.get("https://apps.service.example/member/v3/sms/getcode", params, "SEND_MSG", new ResponseCallback<String>() {

            @Override
            public void onFailure(VolleyError error) {
                getCodeButton.setEnabled(true);
                getCodeButton.setClickable(true);
                Toast.makeText(FindPwdActivity.this, "无法获取验证码，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                Logger.log(TAG, new Object[]{"SEND_MSG 发送成功 response~" + response});

                Smscode protocolEntity = new Gson().fromJson(response, Smscode.class);
                // The head code arrives as a string and is parsed to compare it numerically with
                // 200.
                if (Integer.parseInt(protocolEntity.getHeadEntity().getCode()) != 200) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setClickable(true);
                    Toast.makeText(FindPwdActivity.this, protocolEntity.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    getCodeButton.setText("已发送");
                    // Copies getB() from the response into the code field.
                    codeEdit.setText(protocolEntity.getB());
                    getCodeButton.setClickable(false);
                    getCodeButton.setEnabled(false);
                    startCountDown();
                }
            }
        });
    }

    /**
     * Views are looked up before initListener runs, because the listeners use these fields. The
     * code button starts disabled because the phone field starts empty.
     */
    private void initViews() {
        initToolBar();
        phoneEdit = (EditText) findViewById(R.id.editText_user);
        codeEdit = (EditText) findViewById(R.id.editText_code);
        passwordEdit = (EditText) findViewById(R.id.editText_password);
        getCodeButton = (Button) findViewById(R.id.btn_getCode);
        getCodeButton.setEnabled(false);
        getCodeButton.setClickable(false);
        commitButton = (Button) findViewById(R.id.commit_btn);
        errorText = (TextView) findViewById(R.id.input_error_text);
        initListener();
    }

    /**
     * Runs for 60000 ms and ticks every 1000 ms. The label shows whole seconds by integer
     * division, so 59400 ms left shows 59s. onFinish restores the label, re-enables the button and
     * clears isCounting so the phone watcher takes control of the button again.
     */
    private void startCountDown() {
        isCounting = true;
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText("已发送(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                getCodeButton.setText("获取验证码");
                getCodeButton.setClickable(true);
                getCodeButton.setEnabled(true);
                isCounting = false;

            }
        };
        countDownTimer.start();
    }

    /**
     * Sends the mobile, code and password values set by checkInfo. On a 200 head code the activity
     * shows a success toast and finishes. Any other code shows the server's message and keeps the
     * screen open for another try.
     */
    private void resetPassword() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        mVolleyManager.post("https://apps.service.example/member/v3/user/find/password", params, "RESET_PASSWORD", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(FindPwdActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                Logger.log(TAG, new Object[]{"RESET_PASSWORD 发送成功 response~" + response});
                GetValcode protocolEntity = new Gson().fromJson(response, GetValcode.class);
                if (Integer.parseInt(protocolEntity.getHeadEntity().getCode()) != 200) {
                    Toast.makeText(FindPwdActivity.this, protocolEntity.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FindPwdActivity.this, "重置密码成功，请返回登录页登录", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
     * Activity.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, FindPwdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
