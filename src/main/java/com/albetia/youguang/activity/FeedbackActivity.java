/*
 * Collects free-text feedback and posts it to the feedback service. initViews binds the header and
 * the limited text box, then initListener wires the back button to finish and the header's right
 * view to submitFeedback. submitFeedback sends the trimmed text as the "content" form field
 * through mVolleyManager and acts on the response header code. Success closes the screen, code 10
 * logs the user out, and any other code shows the server message.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.view.commonview.CutomerlimitEditText;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

    private static String logTag = "FeedbackActivity";

    private ImageButton backButton;

    private TextView titleView;

    private CutomerlimitEditText editText;

    private TextView saveView;

    private void initViews() {
        initToolBar();
        editText = (CutomerlimitEditText) findViewById(R.id.limitedittext);
        initListener();
    }

    /**
     * Empty or whitespace-only text is rejected locally, so no request is sent.
     */
    private void submitFeedback() {
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入反馈信息", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("content", content);
        // "BIND_FEEDBACK" is passed to the manager as the request tag, alongside the URL and form
        // parameters.
        mVolleyManager.post("https://apps.backend.example/member/v3/user/feedback", param, "BIND_FEEDBACK",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        // A failure leaves the screen open with the text intact, so it can be
                        // submitted again.
                        Toast.makeText(FeedbackActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSucceed(String result) {
                        LogUtils.i(logTag, new Object[]{"BIND_FEEDBACK 发送成功 response~" + result});
                        Gson gson = new Gson();
                        GetValcode model = gson.fromJson(result, GetValcode.class);
                        // The header code arrives as a string; a non-numeric value makes parseInt
                        // throw NumberFormatException here.
                        int code = Integer.parseInt(model.getHeadEntity().getCode());
                        switch (code) {
                            case 200://返回成功
                                Toast.makeText(FeedbackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                            case 10:
                                // Code 10 ends the session through LoginUtil.logout instead of
                                // showing a message; this screen is not finished here.
                                LoginUtil.logout(FeedbackActivity.this);
                                break;
                            default:
                                // Any other code shows the server's message and keeps the screen
                                // open.
                                Toast.makeText(FeedbackActivity.this, model.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
    }

    private void initListener() {
        // 后退
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 提交
        saveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        titleView = (TextView) findViewById(R.id.head_text);
        titleView.setText("意见反馈");
        saveView = (TextView) findViewById(R.id.head_right_view);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText("提交");
    }

    /**
     * 意见反馈
     *
     * @param context
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback_layout);
        initViews();
    }

    @Override
    protected void handEventBus(EventBusData data) {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

}
