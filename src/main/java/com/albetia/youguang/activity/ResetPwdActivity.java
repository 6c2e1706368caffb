/*
 * Lets a signed-in user change their password. initContentView inflates the layout and wires the
 * views, and the commit button runs checkInfo. Only when every local check passes does
 * updatePassword post the old and new passwords to the server. Validation failures are written to
 * the single errorText view. The trimmed inputs are kept in fields, so the request sends exactly
 * the values just checked. The server's head code picks the outcome: success clears saved
 * credentials and closes the screen, and other codes log out or show a message.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.NetworkUtils;
import com.albetia.youguang.util.LogUtils.Logger;

import java.util.HashMap;
import java.util.Map;

public class ResetPwdActivity extends BaseActivity {

    private static String TAG = "ResetPwdActivity";

    private ImageButton backButton;
    private TextView titleView;
    private TextView rightView;

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button commitButton;
    private TextView errorText;

    /**
     * Filled by checkInfo from the trimmed edit texts; updatePassword reads oldPassword and
     * newPassword from here, so it must only run after checkInfo has set them.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    /**
     * initToolBar has to run before initListener, because initListener attaches a click handler to
     * backButton, which is only looked up inside initToolBar.
     */
    private void initView(){
        initToolBar();

        oldPasswordEdit = (EditText) findViewById(R.id.editText_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.editText_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.editText_confirm_password);
        commitButton = (Button) findViewById(R.id.commit_btn);
        errorText = (TextView) findViewById(R.id.input_error_text);

        initListener();
    }

    /**
     * Sends both passwords as form fields under the request tag "UPDATE_MOBILE". A network error
     * only shows a toast; a response body is parsed as GetValcode and its head code chooses the
     * action.
     */
    private void updatePassword(){
        Map<String,String> map = new HashMap<>();
        map.put("password",oldPassword);
        map.put("newpassword",newPassword);
        mVolleyManager.post("https://apps.server.example/member/v3/user/update/password", map, "UPDATE_MOBILE", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError volleyError) {
                Toast.makeText(ResetPwdActivity.this,"修改密码失败，请检查网络",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String result) {
                Logger.debug(TAG, "UPDATE_MOBILE 发送成功 response~" + result);


                GetValcode valcode = new Gson().fromJson(result, GetValcode.class);
                // Integer.parseInt throws NumberFormatException for a non-numeric head code;
                // nothing here catches it.
                switch (Integer.parseInt(valcode.getHeadEntity().getCode())) {
                    // 200 means the change was accepted: saved credentials are cleared before the
                    // screen closes.
                    case 200:
                        Toast.makeText(ResetPwdActivity.this, "更换密码成功，下次登录使用新密码", Toast.LENGTH_SHORT).show();
                        LoginUtil.clearSavedCredentials();
                        finish();
                        break;
                    // Code 10 hands control to LoginUtil.logout with no toast; 11 reports a wrong
                    // old password; any other code shows the server's own message text.
                    case 10:
                        LoginUtil.logout(ResetPwdActivity.this);
                        break;
                    case 11:
                        Toast toast = Toast.makeText(ResetPwdActivity.this, "旧密码验证失败，请输入正确密码", Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    default:
                        Toast.makeText(ResetPwdActivity.this,valcode.getHeadEntity().getMsg(),Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each writing one message to
     * errorText: empty old password, empty new password, new password rejected by
     * LoginUtil.isValidPassword, empty or different confirmation, then no network. Example: old
     * "abc", new "abc123", confirm "abc124" reaches the equality test, shows the mismatch message
     * and sends nothing. Inputs are trimmed, so " pass1 " and "pass1" count as equal.
     */
    private void checkInfo(){
        oldPassword = oldPasswordEdit.getText().toString().trim();
        if(TextUtils.isEmpty(oldPassword)){
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输旧密码");
            return;
        }
        newPassword = newPasswordEdit.getText().toString().trim();
        if(TextUtils.isEmpty(newPassword)){
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请输新密码");
            return;
        }
        if (!LoginUtil.isValidPassword(newPassword)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("密码格式错误,请输入6~20字母数字，特殊字符除外");
            return;
        }

        confirmPassword = confirmPasswordEdit.getText().toString().trim();
        if(TextUtils.isEmpty(confirmPassword)||!TextUtils.equals(newPassword,confirmPassword)){
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请确认两次密码输入是否一致");
            return;
        }

        // The network check comes last, so input mistakes are still reported while offline.
        if(!NetworkUtils.isNetworkAvailable()){
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("未连接网络");
            return;
        }

        updatePassword();
    }

    private void initListener(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkInfo();
            }
        });
    }

    /**
     * Fills the shared header: sets the title and hides the right-side view with INVISIBLE, which
     * keeps its layout space.
     */
    private void initToolBar(){
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        titleView = (TextView) findViewById(R.id.head_text);
        titleView.setText("修改密码");
        rightView = (TextView) findViewById(R.id.head_right_view);
        rightView.setVisibility(View.INVISIBLE);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting this screen from a context that is not an Activity.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ResetPwdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // The layout must be set before initView, since every findViewById in initView looks up
        // views in it.
        setContentView(R.layout.activity_reset_pwd_layout);

        initView();
    }

    /**
     * This screen reads no intent extras and reacts to no event bus events.
     */
    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void handEventBus(EventBusData data) {

    }
}
