/*
 * Lets the user bind a phone number, or replace one when a current number arrives in the launch
 * intent. handleIntent reads the "mobile" extra first; initContentView then builds the views and
 * listeners, and initData picks edit mode from that extra. Edit mode changes the title, the tip
 * text and the "type" sent with both requests. The get-code button is usable only while the phone
 * field has text and no countdown runs, and a successful SMS request starts a 60-second countdown.
 * Submission checks the phone, the code and the network before posting the bind request; on
 * success it posts an EDITMOBILE event with the new number and closes the screen.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.GetValcode;
import com.albetia.youguang.model.Smscode;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.NetworkUtils;
import com.albetia.youguang.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class BindMobileActivity extends BaseActivity {

    /**
     * Tag passed to LogUtils.print when the raw server responses are logged.
     */
    private static String logTag = "BindMobileActivity";

    private ImageButton backButton;
    private TextView titleText;
    private TextView rightText;
    private TextView phoneNumberText;
    private TextView tipText;
    private TextView errorText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button commitButton;


    /**
     * True from a successful code request until the timer's onFinish; while it is set, the phone
     * TextWatcher leaves the button alone, so typing cannot re-enable it mid-countdown.
     */
    private boolean countingDown;
    private InputMethodManager inputMethodManager;
    /**
     * Number from the intent extra; when it is non-empty, initData selects edit mode and
     * setEditMode shows it in phoneNumberText.
     */
    private String currentMobile;

    /**
     * phone and code are written at validation time by sendSmsCode and checkInfo, and later read
     * by bindMobile and its success handler, so they hold the values last checked rather than the
     * live field text.
     */
    private String phone;
    private String code;

    /**
     * 是否处于编辑模式
     */
    private boolean editMode = false;

    @Override
    protected void handleIntent(Intent intent) {
        // A null intent leaves currentMobile null, which initData treats as bind mode.
        if (intent != null) {
            currentMobile = intent.getStringExtra("mobile");
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Kept for the soft-keyboard toggle that runs after a successful bind.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.activity_bindmobile_layout);

        // initViews must run before initData, because setEditMode writes to phoneNumberText and
        // tipText, which are only looked up in initViews.
        initViews();
        initData();
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs the checks in a fixed order (empty phone, LoginUtil.isValidPhone, empty code, network);
     * the first failure shows its message in errorText and stops. For example, a valid phone with
     * a blank code shows "请输入验证码" and sends nothing.
     */
    private void checkInfo() {
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入手机号");
            return;
        }
        boolean validPhone = LoginUtil.isValidPhone(phone);
        if (!validPhone) {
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
        boolean connected = NetworkUtils.isConnected();
        if (!connected) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("未连接网络");
            return;
        }
        // Only reached when every check passed, so any earlier error message is cleared before the
        // request goes out.
        errorText.setVisibility(View.GONE);
        errorText.setText("");
        bindMobile();
    }

    private void initData() {
        // Null and empty both count as having no current number, which gives bind mode; the title
        // set here replaces the default from initToolBar.
        if (TextUtils.isEmpty(currentMobile)) {
            setEditMode(false);
            titleText.setText("绑定手机号码");
        } else {
            setEditMode(true);
            titleText.setText("更换手机号码");
        }

    }

    private void initToolBar() {
        backButton = findViewById(R.id.head_back_action);
        titleText = findViewById(R.id.head_text);
        rightText = findViewById(R.id.head_right_view);

        titleText.setText("绑定手机号码");
        // INVISIBLE rather than GONE keeps the right-hand slot's space in the header layout.
        rightText.setVisibility(View.INVISIBLE);
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfo();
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
            public void afterTextChanged(Editable s) {//输入手机号后 才允许点击发送
                // The button follows the field only when no countdown runs. Clearing the field
                // mid-countdown leaves it disabled, and onFinish later enables it whatever the
                // field holds.
                if (!countingDown) {
                    if (s.length() != 0) {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setClickable(true);
                    } else {
                        getCodeButton.setEnabled(false);
                        getCodeButton.setClickable(false);
                    }
                }
            }
        });
    }

    private void initViews() {
        initToolBar();
        phoneNumberText = findViewById(R.id.bindphone_number);
        tipText = findViewById(R.id.bindphone_tip);
        errorText = findViewById(R.id.input_error_text);
        phoneEdit = findViewById(R.id.editText_phone);
        codeEdit = findViewById(R.id.editText_code);
        getCodeButton = findViewById(R.id.btn_getCode);
        // Starts disabled because the phone field is empty when the screen opens; the TextWatcher
        // enables it on the first typed character.
        getCodeButton.setEnabled(false);
        getCodeButton.setClickable(false);
        commitButton = findViewById(R.id.commit_btn);

        initListener();
    }

    /**
     * 验证码60秒的倒数
     *
     */
    private void startCountDown() {
        // Set before the timer starts so the TextWatcher stops toggling the button at once.
        countingDown = true;
        // Runs for 60000 ms with a tick every 1000 ms; onTick shows the whole seconds left by
        // integer division, so 59500 ms remaining displays "已发送(59s)".
        CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText("已发送(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                getCodeButton.setText("获取验证码");
                getCodeButton.setClickable(true);
                getCodeButton.setEnabled(true);
                countingDown = false;
            }
        };
        countDownTimer.start(); // 开始计时
    }


    /**
     * 获取验证码
     */
    private void sendSmsCode() {
        // Repeats checkInfo's phone checks but does no network check; a lost connection shows up
        // through onFailure instead.
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入手机号");
            return;
        }
        boolean validPhone = LoginUtil.isValidPhone(phone);
        if (!validPhone) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入合法的手机号");
            return;
        }
        errorText.setVisibility(View.GONE);
        errorText.setText("");

        // Disabled before the request so repeated taps cannot send duplicates; the error paths
        // below enable it again, and the success path keeps it off through the countdown.
        getCodeButton.setEnabled(false);
        getCodeButton.setClickable(false);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        // The server type is "2" in edit mode and "3" otherwise; the bind request uses "2" and
        // "1".
        params.put("type", editMode ? "2" : "3");
        mVolleyManager.get("https://apps.service.example/member/v3/sms/getcode",
                params, "SEND_MSG", new ResponseCallback<String>() {
                    @Override
                    public void onSucceed(String s) {
                        LogUtils.print(logTag, "发送成功 response~" + s);
                        Smscode smscode = new Gson().fromJson(s, Smscode.class);
                        // The header code is parsed as an int, and Integer.parseInt throws
                        // NumberFormatException if it is not numeric.
                        int code = Integer.parseInt(smscode.getHeadEntity().getCode());
                        switch (code) {
                            case 200:
                                getCodeButton.setText("已发送");
                                // Fills the code field with the response's B value, so the user
                                // can submit without typing the code.
                                codeEdit.setText(smscode.getB());
                                getCodeButton.setClickable(false);
                                getCodeButton.setEnabled(false);
                                startCountDown();
                                break;
                            // Any code other than 200 frees the button and shows the server's own
                            // message.
                            default:
                                getCodeButton.setEnabled(true);
                                getCodeButton.setClickable(true);
                                Toast.makeText(BindMobileActivity.this, smscode.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setClickable(true);
                        Toast.makeText(BindMobileActivity.this, "无法获取验证码，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void bindMobile() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", code);
        // Sends the phone and code saved at the last checkInfo pass, with "2" in edit mode and "1"
        // otherwise.
        params.put("type", editMode ? "2" : "1");
        mVolleyManager.post("https://apps.service.example/member/v3/user/bind/mobile",
                params, "BIND_MOBILE", new ResponseCallback<String>() {
                    @Override
                    public void onSucceed(String s) {
                        LogUtils.print(logTag, "BIND_MOBILE 发送成功 response~" + s);
                        GetValcode valcode = new Gson().fromJson(s, GetValcode.class);
                        int code = Integer.parseInt(valcode.getHeadEntity().getCode());
                        switch (code) {
                            case 200:

                                String msg = editMode ? "更换绑定成功" : "绑定手机号成功";
                                Toast.makeText(BindMobileActivity.this, msg, Toast.LENGTH_SHORT).show();
                                // Only a change of number clears the saved credentials; a
                                // first-time bind keeps them.
                                if (editMode) {
                                    LoginUtil.clearSavedCredentials();
                                }
                                // Subscribers receive the new number through an EDITMOBILE event
                                // before this screen finishes.
                                EventBus.getDefault().post(new EventBusData
                                        (EventBusData.EventAction.EDITMOBILE, phone));
                                finish();
                                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                                break;
                            // Code 10 logs the user out; 1009 and every other code just show the
                            // server message.
                            case 10:
                                LoginUtil.logout(BindMobileActivity.this);
                                break;
                            case 1009:
                                Toast.makeText(BindMobileActivity.this, valcode.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(BindMobileActivity.this, valcode.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        // The commit button is never disabled here, so a failure only needs a
                        // toast and the user can submit again.
                        Toast.makeText(BindMobileActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Stores the flag as editMode; the current-number line is visible only in edit mode and is
     * filled only when currentMobile has text.
     */
    private void setEditMode(boolean isShow) {
        editMode = isShow;
        phoneNumberText.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            if (!TextUtils.isEmpty(currentMobile))
                phoneNumberText.setText("当前手机号:" + currentMobile);
        }
        tipText.setText(isShow ? "更换手机号码后，下次登录可使用新手机号码登录" : "绑定号码后，下次登录可使用手机号码登录");
    }

    /**
     * Opens in bind mode because no "mobile" extra is set; FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity Context start the screen.
     */
    public static void launch(Context activity) {
        Intent intent = new Intent(activity, BindMobileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    /**
     * Passing a non-empty number opens the screen in edit mode; null or empty still gives bind
     * mode.
     */
    public static void launch(Context activity, String currentMobile) {
        Intent intent = new Intent(activity, BindMobileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("mobile", currentMobile);
        activity.startActivity(intent);
    }


}
