/*
 * Shows the names of the people who liked one step record. The record id arrives as the "stepId"
 * extra. onCreate sets up the title bar, then sends a GET request with that id, and the response
 * callback fills a plain text list. A code of 10 logs the user out, and any other code that is not
 * 200 shows the server's message as a toast. A network failure shows a fixed toast instead.
 */
package com.albetia.youguang.step;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.R;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.LoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点赞列表：给这条步数记录（extra stepId）点赞的人。
 */
public class DianzanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dianzan);
        ((TextView) findViewById(R.id.head_text)).setText("点赞");
        ((ImageButton) findViewById(R.id.head_back_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ListView listView = (ListView) findViewById(R.id.lv_dianzan);
        Map<String, String> params = new HashMap<>();
        // getStringExtra returns null when the extra is missing, so the request then goes out with
        // a null stepId.
        params.put("stepId", getIntent().getStringExtra("stepId"));
        VolleyManager.getInstance().get("https://apps.steprank.example/member/v3/health/step/zan/list", params, "ZAN_LIST", new ResponseCallback<String>() {
            @Override
            public void onSucceed(String response) {
                RankListBean bean = new Gson().fromJson(response, RankListBean.class);
                // The status code arrives as text inside the reply header and is turned into a
                // number before the branches below compare it.
                int code = Integer.parseInt(bean.getH().getCode());
                // The code 10 is checked before the general check for anything other than 200, so
                // this case logs the user out instead of just showing a toast.
                if (code == 10) {
                    LoginUtil.logout(DianzanActivity.this);
                } else if (code != 200) {
                    Toast.makeText(DianzanActivity.this, bean.getH().getMsg(), Toast.LENGTH_SHORT).show();
                } else if (bean.getB().getData() != null) {
                    List<String> names = new ArrayList<>();
                    // Only each entry's userName is kept. A null name is still added to the list.
                    for (RankListBean.BBean.DataBean item : bean.getB().getData()) {
                        names.add(item.getUserName());
                    }
                    // The adapter is built once from the collected names, with one row per liker
                    // in reply order.
                    listView.setAdapter(new ArrayAdapter<>(DianzanActivity.this, android.R.layout.simple_list_item_1, names));
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                Toast.makeText(DianzanActivity.this, "无法获取点赞列表，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
