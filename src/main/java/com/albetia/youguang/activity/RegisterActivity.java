/*
 * Collects a phone number, SMS verification code and password, and registers a new account over
 * the network. Typing in the phone field enables the code button, and tapping it validates the
 * number and requests a code. A 200 reply starts a 60-second countdown that keeps the button
 * disabled, and the countingDown flag stops the text watcher from re-enabling it meanwhile. The
 * register button runs checkInfo, which checks each field in order, shows the first problem in the
 * shared error text and then calls register. On success the credentials are saved, and the flag
 * read in handleIntent decides whether to open the main screen or broadcast a login event.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.Login;
import com.albetia.youguang.model.Smscode;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.NetworkUtils;
import com.albetia.youguang.view.commonview.AutoLinkStyleTextView;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {
    private static String TAG = "RegisterActivity";
    /**
     * Phone, code and password are captured by checkInfo (phone also by sendSmsCode) and read
     * later by register and its callback, so register must run only after checkInfo has filled
     * them.
     */
    private String phone;
    private String code;
    private String password;
    /**
     * True from a successful code request until the timer finishes; while set, edits to the phone
     * field leave the code button state alone.
     */
    private boolean countingDown;
    /**
     * Filled from the "loginout" extra; chooses which success path register takes.
     */
    private boolean fromLogout;
    private ImageButton backButton;
    private TextView titleView;
    private TextView rightView;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private ImageView passwordSwitch;
    private Button getCodeButton;
    private Button registerButton;
    private TextView errorText;
    private Calendar mCalendar = Calendar.getInstance();
    private AutoLinkStyleTextView protocolView;

    /**
     * Shortcut for the two-argument launch with fromLogout false, so a successful registration
     * posts a login event instead of opening the main screen.
     */
    public static void launch(Context activity) {
        launch(activity, false);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // With no intent, fromLogout keeps its default of false.
        if (intent != null) {
            fromLogout = intent.getBooleanExtra("loginout", false);
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_layout);
        // Dark status-bar icons on a white bar, with the layout fitted below the system windows.
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f).statusBarColor(R.color.white).fitsSystemWindows(true).init();
        initViews();
    }

    @Override
    protected void handEventBus(EventBusData event) {

    }

    /**
     * Validates the phone field the same way checkInfo does and, if it passes, requests an SMS
     * code with type "1". The button is disabled before the request, so repeated taps cannot send
     * a second request while one is pending.
     */
    private void sendSmsCode() {
        phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入手机号");
            return;
        }
        if (!LoginUtil.isValidPhone(phone)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入合法的手机号");
            return;
        }
        errorText.setVisibility(View.GONE);
        errorText.setText("");
        getCodeButton.setEnabled(false);
        getCodeButton.setClickable(false);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("type", "1");
        mVolleyManager.get("https://server.example/member/v3/sms/getcode", params, "SEND_MSG", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // On a network failure the button is re-enabled so the user can retry.
                getCodeButton.setEnabled(true);
                getCodeButton.setClickable(true);
                Toast.makeText(RegisterActivity.this, "无法获取验证码，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String reply) {
                LogUtils.Logger.log(TAG, "发送成功 response~" + reply);
                Gson gson = new Gson();
                Smscode gv = gson.fromJson(reply, Smscode.class);
                // The header code arrives as a string; 200 marks success, and any other value is
                // shown to the user through the header message.
                int code = Integer.parseInt(gv.getHeadEntity().getCode());
                if (code == 200) {
                    getCodeButton.setText("已发送");
                    // Puts the value from the reply body into the code field.
                    codeInput.setText(gv.getB());
                    getCodeButton.setClickable(false);
                    getCodeButton.setEnabled(false);
                    //倒计时
                    startCountDown();
                } else {
                    // On a non-200 reply the button is re-enabled for another attempt.
                    getCodeButton.setEnabled(true);
                    getCodeButton.setClickable(true);
                    Toast.makeText(RegisterActivity.this, gv.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Counts down 60 seconds in 1-second ticks, and the label shows whole seconds by integer
     * division, e.g. 42800 ms left shows 42s. onFinish restores the label, re-enables the button
     * and clears countingDown, so the phone text watcher governs the button again.
     */
    private void startCountDown() {
        countingDown = true;
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                getCodeButton.setText("已发送(" + (l / 1000) + "s)");
            }

            @Override
            public void onFinish() {
                getCodeButton.setText("获取验证码");
                getCodeButton.setClickable(true);
                getCodeButton.setEnabled(true);
                countingDown = false;
            }
        }.start();
    }

    /**
     * Sets the title on the shared header and hides the right-hand view, which keeps its space
     * because it is INVISIBLE rather than GONE.
     */
    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        titleView = (TextView) findViewById(R.id.head_text);
        titleView.setText("注册");
        rightView = (TextView) findViewById(R.id.head_right_view);
        rightView.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up the views and starts the code button disabled until the phone field has text, then
     * attaches listeners. initListener must come after the lookups because it dereferences these
     * fields.
     */
    private void initViews() {
        initToolBar();
        protocolView = findViewById(R.id.protocol_tv);
        phoneInput = (EditText) findViewById(R.id.editText_user);
        codeInput = (EditText) findViewById(R.id.editText_code);
        passwordInput = (EditText) findViewById(R.id.editText_password);
        passwordSwitch = (ImageView) findViewById(R.id.password_switch_img);
        getCodeButton = (Button) findViewById(R.id.btn_getCode);
        getCodeButton.setEnabled(false);
        getCodeButton.setClickable(false);
        registerButton = (Button) findViewById(R.id.register_btn);
        errorText = (TextView) findViewById(R.id.input_error_text);
        initListener();
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Link index 0 opens the privacy policy page and index 1 opens the service agreement; any
        // other index does nothing.
        protocolView.setOnClickCallBack(new AutoLinkStyleTextView.OnClickCallBack() {
            @Override
            public void onLinkClick(int id) {
                if (id == 0) {
                    PolicyActivity.launch(RegisterActivity.this, "https://server.example/app-https/5.4.5/#/registertext",
                            "registertext", "隐私保护政策");
                } else if (id == 1) {
                    PolicyActivity.launch(RegisterActivity.this, "https://server.example/app-https/5.4.5/#/agreement",
                            "agreement", "服务使用协议");
                }
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only while no countdown is running: any non-empty text enables the code button
                // and an empty field disables it. Full phone validation waits until the button is
                // tapped.
                if (!countingDown) {
                    if (editable.length() != 0) {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setClickable(true);
                    } else {
                        getCodeButton.setEnabled(false);
                        getCodeButton.setClickable(false);
                    }
                }
            }
        });
        passwordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon's selected state tracks visibility, with selected meaning plain text,
                // so each tap flips both together.
                if (passwordSwitch.isSelected()) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordSwitch.setSelected(false);
                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordSwitch.setSelected(true);
                }
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSmsCode();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkInfo();
            }
        });
    }

    /**
     * Checks phone presence, phone format, code, password presence, password format and
     * connectivity in that order, stopping at the first failure with its message. Only when all
     * pass is the error text hidden and register called.
     */
    private void checkInfo() {
        phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入手机号");
            return;
        }
        if (!LoginUtil.isValidPhone(phone)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入合法的手机号");
            return;
        }
        code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入验证码");
            return;
        }
        // The password is trimmed, so leading and trailing spaces are dropped before both
        // validation and sending.
        password = passwordInput.getText().toString().trim();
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
        if (!NetworkUtils.isNetworkConnected()) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("未连接网络");
            return;
        }
        errorText.setVisibility(View.GONE);
        errorText.setText("");
        register();
    }

    /**
     * Posts the fields captured by checkInfo with the agreement flag set to true.
     */
    private void register() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", code);
        params.put("password", password);
        params.put("chkagreement", "true");

        mVolleyManager.post("https://server.example/member/v3/user/registry", params, "REGISTER_MOBILE", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // Only a toast is shown on failure; the entered fields stay as they are, so the
                // user can tap register again.
                Toast.makeText(RegisterActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String reply) {
                LogUtils.Logger.log(TAG, "REGISTER_MOBILE 发送成功 response~" + reply);
                Gson gson = new Gson();
                Login gv = gson.fromJson(reply, Login.class);
                // This local code shadows the field of the same name; it holds the response header
                // code, not the verification code.
                String code = gv.getHeadEntity().getCode();
                LogUtils.Logger.log(TAG, "GetValcode mResult~" + gv);
                if (Integer.parseInt(code) == 200) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    // Phone, password and the parsed reply are stored through LoginUtil before
                    // either success path runs.
                    LoginUtil.saveLoginWithCredentials(phone, password, gv);
                    // When launched after a logout the main screen is opened directly; otherwise a
                    // LOGIN_SUCCESS event goes out on the bus and push is resumed. Both paths then
                    // finish this screen.
                    if (fromLogout) {
                        MainActivity.launch(RegisterActivity.this);
                    } else {
                        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.LOGIN_SUCCESS, null));
                        JPushInterface.resumePush(getApplicationContext());
                    }
                    finish();
                } else {
                    Toast.makeText(RegisterActivity.this, gv.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    public static void launch(Context context, boolean fromLogout) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("loginout", fromLogout);
        // FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
