/*
 * Shows the user's own step count, rank and like count, plus a ranking list. On create it finds
 * the views, binds and starts StepService only when running in the app's main process, and wires
 * the click listeners. When the service connects, its current step count is posted to the server;
 * whether that post succeeds or fails, the activity then requests the user's own record and the
 * ranking list and fills the views from them. The own-record reply sets stepId and zanNum, which
 * the like-area click depends on, and isBind decides whether onDestroy unbinds.
 */
package com.albetia.youguang.step;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.manager.AppInfo;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.ActivityUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.LogUtils;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StepActivity extends AppCompatActivity {

    private ImageButton headBackAction;
    private TextView headText;
    private RecyclerView rvRankList;
    private TextView tvTopName;
    private ImageView ivTopHead;
    private ImageView ivStepBg;
    private ImageView ivCenterHead;
    private ImageView ivDzHeart;
    private TextView tvCenterName;
    private TextView tvDianzanNum;
    private TextView tvCurrentRank;
    private TextView tvCurrentStep;
    private SharedPreferencesUtils sp;
    private RankListAdapter rankListAdapter;
    /**
     * Like count from the user's own record; zero disables the like area.
     */
    private int zanNum;
    /**
     * Id of the user's own step record. It stays null until getSelfData succeeds and is passed to
     * DianzanActivity as the "stepId" extra.
     */
    private String stepId;
    /**
     * Result of bindService. It stays false when not in the main process or when binding fails, so
     * onDestroy skips unbinding.
     */
    private boolean isBind = false;
    private AutoLinearLayout rlDianzan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step);
        ImmersionBar.with(this).statusBarColor(R.color.text_link).init();
        // initView must run before initEvent because the listeners attach to views found there.
        initView();
        initData();
        initEvent();
    }

    private void initData() {
        sp = new SharedPreferencesUtils(this);
        String processName = ActivityUtils.getProcessName(this, android.os.Process.myPid());
        LogUtils.log("TAG","进程名称" + processName);
        // Outside the main process no service is bound, so no step push or data requests happen
        // and the screen keeps its layout defaults.
        if (TextUtils.equals(processName, AppInfo.getMainProcessName())){
            setupService();
        }
    }

    private void setupService() {
        Intent intent = new Intent(this, StepService.class);
        // BIND_AUTO_CREATE creates the service if needed. The added startService keeps it running
        // as a started service after this activity unbinds.
        isBind = this.bindService(intent,conn, Context.BIND_AUTO_CREATE);
        startService(intent);
    }

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder comes from StepService, the only service bound here.
            StepService.StepBinder stepBinder = (StepService.StepBinder) service;
            //获取StepService中服务信息
            StepService stepService = stepBinder.getService();
            LogUtils.log("StepActivityPushStepCount", stepService.getStepCount()+"");
            Map<String, String> maps = new HashMap<>();
            // The step count is sent as a string, with source fixed to "0".
            maps.put("steps", stepService.getStepCount()+"");
            maps.put("source","0");
            VolleyManager.getInstance().post("https://apps.steprank.example/member/v3/health/step/push", maps, "POST_STEPS", new ResponseCallback<String>() {
                @Override
                public void onFailure(VolleyError error) {
                    // Both callbacks reload the same data, so the screen fills even when the push
                    // fails; on success the fetched figures can include the new count.
                    getSelfData();
                    getRankList();
                }

                @Override
                public void onSucceed(String response) {
                    getSelfData();
                    getRankList();
                }
            });
            // This callback only logs each new count; the views are not refreshed from it.
            stepService.registerCallback(new UpdateUiCallBack() {
                @Override
                public void updateUi(int stepCount) {
                    LogUtils.log("StepActivityPushStepCount", stepCount);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void initEvent() {
        // 返回
        headBackAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rlDianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StepActivity.this, DianzanActivity.class)
                        .putExtra("stepId",stepId));

            }
        });
    }

    private void initView() {
        headBackAction = findViewById(R.id.head_back_action);
        headText = findViewById(R.id.head_text);
        headText.setText("优管运动");
        rlDianzan = findViewById(R.id.rl_dianzan);
        rvRankList = findViewById(R.id.rv_rank_list);
        tvTopName = findViewById(R.id.tv_top_name);
        ivTopHead = findViewById(R.id.iv_top_head);
        ivStepBg = findViewById(R.id.iv_step_bg);
        ivCenterHead = findViewById(R.id.iv_center_head);
        ivDzHeart = findViewById(R.id.iv_dz_heart);
        tvCenterName = findViewById(R.id.tv_center_name);
        tvDianzanNum = findViewById(R.id.tv_dianzan_num);
        tvCurrentRank = findViewById(R.id.tv_current_rank);
        tvCurrentStep = findViewById(R.id.tv_current_step);
    }

    /*获取排行榜列表*/
    private void getRankList() {
        Map<String, String> maps = new HashMap<>();
        // Empty checkDate, page 1 and size 200, so one request returns at most 200 ranking
        // entries.
        maps.put("checkDate","");
        maps.put("pageNo","1");
        maps.put("pageSize","200");
        VolleyManager.getInstance().get("https://apps.steprank.example/member/v3/health/step/rank", maps, "RANK", new ResponseCallback<String>() {
            @Override
            public void onSucceed(String response) {
                LogUtils.log("DianzanActivity","GET_RANK_LIST 发送成功 response~" + response);
                RankListBean rankListBean = new Gson().fromJson(response, RankListBean.class);
                // The header code picks the outcome: 200 renders the list, 10 logs the user out,
                // and any other code shows the header message as a toast.
                int code = Integer.parseInt(rankListBean.getH().getCode());
                switch (code) {
                    case 200:
                        RankListBean.BBean bBean = rankListBean.getB();
                        List<RankListBean.BBean.DataBean> data = bBean.getData();
                        // A null or empty list leaves the ranking views unchanged, which also
                        // keeps setDate's get(0) within range.
                        if (data != null && data.size() > 0) {
                            setDate(data);
                        }
                        break;
                    case 10:
                        LoginUtil.logout(StepActivity.this);
                        break;
                    default:
                        Toast.makeText(StepActivity.this, rankListBean.getH().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(VolleyError error) {

            }
        });
    }

    /*获取个人数据*/
    private void getSelfData() {
        // The request sends no parameters; the record returned belongs to the current session's
        // user.
        VolleyManager.getInstance().get("https://apps.steprank.example/member/v3/health/step/myself", null, "SELF_RANK", new ResponseCallback<String>() {
            @Override
            public void onSucceed(String response) {
                LogUtils.log("DianzanActivity","GET_SELF_RANK 发送成功 response~" + response);
                SelfStepBean selfStepBean = new Gson().fromJson(response, SelfStepBean.class);
                int code = Integer.parseInt(selfStepBean.getH().getCode());
                switch (code) {
                    case 200:
                        SelfStepBean.BBean bBean = selfStepBean.getB();
                        stepId = bBean.getId();
                        zanNum = bBean.getZan();
                        // With no likes the like area cannot open DianzanActivity.
                        if (zanNum == 0) {
                            rlDianzan.setEnabled(false);
                        }
                        // Zero steps hides the rank label instead of showing a rank for no
                        // activity.
                        if (bBean.getSteps() == 0) {
                            tvCurrentRank.setVisibility(View.INVISIBLE);
                        } else {
                            tvCurrentRank.setText("第" + bBean.getRank() + "名");
                            tvCurrentStep.setText(bBean.getSteps()+"");
                        }
                        tvDianzanNum.setText(bBean.getZan()+"");
                        tvCenterName.setText(bBean.getUserName());
                        tvCurrentStep.setText(bBean.getSteps()+"");
                        // Avatars are cropped to a circle; the placeholder and error image are the
                        // default face set on the request manager.
                        RequestOptions circleOptions = RequestOptions.bitmapTransform(new CircleCrop());
                        // ## 加载头像
                        RequestManager requestManager = Glide.with(StepActivity.this);
                        // .错误图片
                        requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.portrait_default_face).error(R.drawable.portrait_default_face));
                        RequestBuilder<Drawable> requestBuilder = requestManager.load(bBean.getImage());
                        requestBuilder.apply(circleOptions);
                        // .显示到imageView
                        requestBuilder.into(ivCenterHead);
                        break;
                    case 10:
                        LoginUtil.logout(StepActivity.this);
                        break;
                    default:
                        Toast.makeText(StepActivity.this, selfStepBean.getH().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(VolleyError error) {

            }
        });
    }

    /**
     * Treats the first entry as the leader: its name and avatar fill the top header, its
     * background field loads into the banner, and the full list goes to a new adapter. Each call
     * replaces the adapter and layout manager.
     */
    private void setDate(List<RankListBean.BBean.DataBean> data) {
        //第一名
        tvTopName.setText(data.get(0).getUserName() + "占领封面");
        //头像
        RequestOptions circleOptions = RequestOptions.bitmapTransform(new CircleCrop());
        RequestManager requestManager = Glide.with(StepActivity.this);
        // .错误图片
        requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.portrait_default_face).error(R.drawable.portrait_default_face));
        RequestBuilder<Drawable> requestBuilder = requestManager.load(data.get(0).getImage());
        requestBuilder.apply(circleOptions);
        // .显示到imageView
        requestBuilder.into(ivTopHead);

        // A separate request manager with its own defaults gives the banner the sport_head
        // placeholder rather than the default face.
        RequestManager secondRequestManager = Glide.with(StepActivity.this);
        // .错误图片
        secondRequestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.sport_head).error(R.drawable.sport_head));
        String extension = data.get(0).getBackground();
        RequestBuilder<Drawable> requestBuilder1 = secondRequestManager.load(extension);
        requestBuilder1.into(ivStepBg);

        rankListAdapter = new RankListAdapter(this, data);
        rvRankList.setLayoutManager(new LinearLayoutManager(this));
        rvRankList.setAdapter(rankListAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding only after a successful bind avoids the IllegalArgumentException that
        // unbindService throws for a connection that was never bound.
        if (isBind){
            this.unbindService(conn);
        }
    }
}
