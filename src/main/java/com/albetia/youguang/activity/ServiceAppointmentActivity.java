/*
 * Collects a service appointment request (phone, company, contact person and a question), checks
 * it on the device and posts it to the reservation endpoint. checkInfo reads and trims each input
 * into a field in a fixed order, stops at the first problem with a short toast, and only then
 * calls submitAppointment, which sends those stored values. The code in the reply's "h" header
 * decides whether the screen closes, the user is logged out, or the server's message is shown.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.NetworkUtils;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.view.commonview.CutomerlimitEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAppointmentActivity extends BaseActivity {


    private ImageButton backButton;
    private TextView titleText;
    private EditText phoneInput;
    private CutomerlimitEditText remarkInput;
    private EditText contactInput;
    private EditText companyInput;
    private LinearLayout submitLayout;
    /**
     * Filled by checkInfo and read by submitAppointment, so they hold current input only after a
     * checkInfo pass that reached the submit call.
     */
    private String phone;
    private String company;
    private String contactPerson;
    private String remark;

    public static void launch(Context context) {
        Intent it = new Intent(context, ServiceAppointmentActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sevice_appointment);
        initViews();
    }

    private void initViews() {
        initToolBar();
        remarkInput = (CutomerlimitEditText) findViewById(R.id.limitedittext);
        phoneInput = (EditText) findViewById(R.id.editText_phone);
        companyInput = (EditText) findViewById(R.id.editText_company);
        contactInput = (EditText) findViewById(R.id.editText_user);
        phoneInput = (EditText) findViewById(R.id.editText_phone);
        submitLayout = (LinearLayout) findViewById(R.id.ll_sumbit);

        remarkInput.setHint("填写您所要了解的问题，我们将尽快与您联系~");
        initListener();
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The whole submit row is the click target, and each tap runs the full validation again
        // before sending.
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfo();
            }
        });
    }

    private void checkInfo() {
        phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(this, "请输入手机号");
            return;
        }
        // Emptiness is checked first so an empty phone gets its own message before
        // LoginUtil.isValidPhone runs.
        if (!LoginUtil.isValidPhone(phone)) {
            ToastUtils.showShortToast(this, "请输入合法的手机号");
            return;
        }
        company = companyInput.getText().toString().trim();
        if (TextUtils.isEmpty(company)) {
            ToastUtils.showShortToast(this, "请输入公司信息");
            return;
        }
        contactPerson = contactInput.getText().toString().trim();
        if (TextUtils.isEmpty(contactPerson)) {
            ToastUtils.showShortToast(this, "请输入联系人信息");
            return;
        }
        remark = remarkInput.getText().toString().trim();
        if (TextUtils.isEmpty(remark)) {
            ToastUtils.showShortToast(this, "请输入问题描述");
            return;
        }
        // Network availability is checked last, after every input error has been reported.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showShortToast(this, "未连接网络");
            return;
        }
        // 基本校验通过，提交预约信息
        submitAppointment();

    }

    private void submitAppointment() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("companyName", company);
        params.put("contactPerson", contactPerson);
        params.put("contactPhone", phone);
        params.put("contactRemark", remark);
        final String url = "https://apps.company.example/member/v3/user/reservation";
        final String tag = "SERVICE_APPOINTMENT";
        // Sent as a POST with the four trimmed values; tag labels this request in the Volley
        // manager.
        mVolleyManager.post(url, params, tag, new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // On a transport failure the screen stays open with the input intact, so the user
                // can tap submit again.
                Toast.makeText(ServiceAppointmentActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String result) {
                LogUtils.Logger.debug("dev", tag + " 发送成功 response~" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The header is read as a string and parsed again as its own object; it must
                    // hold an int code, and msg is read only on the default branch.
                    JSONObject hobject = new JSONObject(jsonObject.getString("h"));
                    int code = hobject.getInt("code");
                    // 200 confirms and closes the screen, 10 logs out, and any other code shows
                    // the server's msg while keeping the form open.
                    switch (code) {
                        case 200:
                            Toast.makeText(ServiceAppointmentActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case 10:
                            LoginUtil.logout(ServiceAppointmentActivity.this);
                            break;
                        default:
                            Toast.makeText(ServiceAppointmentActivity.this, hobject.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON is only logged; the user sees no toast
                    // and the form stays open.
                    LogUtils.Logger.debug("dev", " 发送成功 JSONException ~" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Assigns backButton, which initListener uses, so initViews calls this before initListener.
     */
    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        titleText = (TextView) findViewById(R.id.head_text);
        titleText.setText("填写预约信息");
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {

    }
}
