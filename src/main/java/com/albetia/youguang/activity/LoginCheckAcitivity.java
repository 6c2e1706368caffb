/*
 * Second-step check by SMS code, opened when the password login answers with code 60. The screen
 * has three panels, and one is visible at a time: a start panel, a checking panel where the user
 * requests and submits a code, and a completion panel. requestSmsCode asks the server to send a
 * code and starts a 60-second countdown on the button. submitCode posts the code with the stored
 * phone; on code 200 it saves the login and shows the completion panel, whose button opens
 * MainActivity. All taps go through the single onClick switch.
 */
package com.albetia.youguang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.model.Login;
import com.albetia.youguang.model.Smscode;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.NetworkUtils;
import com.albetia.youguang.util.LogUtils.Logger;

import java.util.HashMap;
import java.util.Map;

public class LoginCheckAcitivity extends Activity implements View.OnClickListener {

    private static String TAG = "LoginCheckAcitivity";

    private TextView titleText;
    private TextView rightText;
    private ImageButton backButton;
    private LinearLayout startCheckLayout;
    private LinearLayout checkingLayout;
    private LinearLayout completeCheckLayout;
    private Button startCheckButton;
    private Button completeCheckButton;
    private Button commitButton;
    private Button getCodeButton;
    private TextView errorText;

    private EditText phoneEditText;
    private EditText codeEditText;


    /**
     * Set once from the "PHONE" extra and sent with every request. The phone field displays it,
     * but edits there are never read back.
     */
    private String phone;
    private String code;

    private InputMethodManager inputMethodManager;
    private boolean isCounting;
    protected VolleyManager requestManager;

    public static void launch(Context context, String phone) {
        Intent intent = new Intent(context, LoginCheckAcitivity.class);
        intent.putExtra("PHONE", phone);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("PHONE");
        // This class extends plain Activity, so it fetches the shared VolleyManager itself.
        requestManager = VolleyManager.getInstance();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.login_check_activity);
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true, 0.2f);
        mImmersionBar.statusBarColor(R.color.white);
        mImmersionBar.fitsSystemWindows(true);
        mImmersionBar.init();
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                // toggleSoftInput flips the keyboard state: it hides the keyboard if it is shown
                // and shows it otherwise.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.btn_start_check:
                // Moves from the start panel to the checking panel. No request is made until the
                // user taps for a code.
                startCheckLayout.setVisibility(View.GONE);
                checkingLayout.setVisibility(View.VISIBLE);
                completeCheckLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_complete_check:
                Intent intent = new Intent(this, MainActivity.class);
                Bundle bundle = new Bundle();
                // MainActivity receives index 1 in its extras. This screen finishes, so Back does
                // not return to it.
                bundle.putInt("index", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            case R.id.check_commit_btn:
                verifyInput();
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.check_btn_getCode:
                requestSmsCode();
                break;
        }
    }

    private void verifyInput() {
        // Checks for a code first, then for the network. On success the error line is cleared
        // before the request, so an old message does not linger.
        code = codeEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(code)) {
            if (!NetworkUtils.isConnected()) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("未连接网络");
                return;
            } else {
                errorText.setVisibility(View.GONE);
                errorText.setText("");
                submitCode();
            }
        } else {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输入验证码");
            return;
        }

    }

    private void submitCode() {
        String url = "https://apps.service.example/member/v3/user/check/shortmsg";
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile",phone);
        params.put("code",code);

        requestManager.post(url, params, "CHECK_LOGIN", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // A network failure only shows a toast, and errorText keeps whatever it already
                // held.
                Toast.makeText(LoginCheckAcitivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                Logger.log(TAG, "CHECK_LOGIN 发送成功 response~" + response);
                Gson gson = new Gson();
                Login mResult = gson.fromJson(response, Login.class);

                String status = mResult.getHeadEntity().getCode();
                Logger.log(TAG,"CHECK_LOGIN mResult~"+mResult);

                // A non-200 code shows the server message both as a toast and in errorText, with a
                // prompt to enter the correct code appended.
                if (Integer.parseInt(status) != 200) {
                    Toast.makeText(LoginCheckAcitivity.this, mResult.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(mResult.getHeadEntity().getMsg() + "," + "请输入正确的短信验证码");
                } else {
                    Toast.makeText(LoginCheckAcitivity.this, "验证成功", Toast.LENGTH_SHORT).show();
                    // Saves the login with the phone as the account and an empty password, because
                    // this path never collects a password.
                    LoginUtil.saveLoginWithCredentials(phone, "", mResult);
                    errorText.setVisibility(View.GONE);
                    errorText.setText("");
                    showCompleteLayout();
                }
            }
        });
    }

    private void showCompleteLayout() {
        startCheckLayout.setVisibility(View.GONE);
        checkingLayout.setVisibility(View.GONE);
        completeCheckLayout.setVisibility(View.VISIBLE);
    }

    private void requestSmsCode() {

        errorText.setVisibility(View.GONE);
        errorText.setText("");
        // The button is disabled before the request, so repeated taps cannot send several codes.
        // The failure and non-200 paths re-enable it; success keeps it off until the countdown
        // ends.
        getCodeButton.setEnabled(false);
        getCodeButton.setClickable(false);

        String url = "https://apps.service.example/member/v3/sms/getcode";
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile",phone);
        params.put("type","7");
        requestManager.get(url, params, "SEND_MSG", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                getCodeButton.setEnabled(true);
                getCodeButton.setClickable(true);
                Toast.makeText(LoginCheckAcitivity.this, "无法获取验证码，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                Logger.log(TAG, "发送成功 response~" + response);
                Gson gson = new Gson();
                Smscode mResult = gson.fromJson(response, Smscode.class);
                String status = mResult.getHeadEntity().getCode();
                if (Integer.parseInt(status) != 200) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setClickable(true);
                    Toast.makeText(LoginCheckAcitivity.this, mResult.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    getCodeButton.setText("已发送");
                    // Fills the code field with the response's getB value, so the code can be
                    // submitted without typing.
                    codeEditText.setText(mResult.getB());
                    getCodeButton.setClickable(false);
                    getCodeButton.setEnabled(false);
                    startCountdown();
                }
            }
        });


    }

    private void startCountdown() {
        // Runs for 60000 ms with a tick every 1000 ms. Each tick shows whole seconds left by
        // integer division; for example, 42700 ms shows 42s.
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText("已发送(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button's text and clickability are restored, which
                // allows a new code request.
                getCodeButton.setText("获取验证码");
                getCodeButton.setClickable(true);
                getCodeButton.setEnabled(true);
                isCounting = false;
            }
        };
        countDownTimer.start();
    }

    /**
     * Every listener is this activity, so onClick's switch on view id routes all taps. A view
     * bound here without a matching case does nothing.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        startCheckButton.setOnClickListener(this);
        completeCheckButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.head_text);
        rightText = (TextView) findViewById(R.id.head_right_view);
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        rightText.setVisibility(View.GONE);
        titleText.setText("账号安全验证");
        startCheckLayout = (LinearLayout) findViewById(R.id.ll_start_check);
        checkingLayout = (LinearLayout) findViewById(R.id.ll_checking);
        completeCheckLayout = (LinearLayout) findViewById(R.id.ll_complete_check);
        startCheckButton = (Button) this.findViewById(R.id.btn_start_check);
        completeCheckButton = (Button) this.findViewById(R.id.btn_complete_check);
        commitButton = (Button) this.findViewById(R.id.check_commit_btn);
        getCodeButton = (Button) this.findViewById(R.id.check_btn_getCode);
        errorText = (TextView) this.findViewById(R.id.check_error_text);

        codeEditText = (EditText) this.findViewById(R.id.check_editText_code);
        phoneEditText = (EditText) this.findViewById(R.id.check_editText_phone);
        // Only displays the phone. Requests use the phone field, not this view's text.
        phoneEditText.setText(phone);
    }

}
