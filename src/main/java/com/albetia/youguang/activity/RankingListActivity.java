/*
 * Shows one attendance ranking list. The AttendanceExtraBean from the intent picks the list type
 * and its query values, and doGetRankingList sends one GET request to the matching endpoint. The
 * parsed rows are appended to rankingList, which the adapter renders with rank badges and round
 * avatars. An empty result reveals the empty view, and response code 10 logs the user out. Setup
 * order matters: extraBean must be read before initView sets rankType, and rankingList and the
 * adapter must exist before the request whose callback fills them.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.model.AttendanceExtraBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.RankingListBaseBean;
import com.albetia.youguang.model.RankingListBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;
import com.yl.recyclerview.CommonAdapter;
import com.yl.recyclerview.MultiItemTypeAdapter;
import com.yl.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 打卡查询，排行榜页面
 */
public class RankingListActivity extends BaseActivity {

    @BindView(R.id.head_text)
    TextView headText;
    @BindView(R.id.tv_goto_list)
    TextView tvGotoList;
    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_empty_view)
    LinearLayout llEmptyView;
    private CommonAdapter adapter;
    /**
     * Null when the extra is absent; then no title is set and no request is sent.
     */
    private AttendanceExtraBean extraBean;
    /**
     * Shared with the adapter by reference; the callback appends to this list and notifies, so it
     * must not be reassigned after initAdapter.
     */
    private List<RankingListBean> rankingList;
    private int rankType; // 1：早到榜，2：周榜，其他：月榜

    /**
     * No NEW_TASK flag is set, so callers pass an activity context.
     */
    public static void launch(Context context, AttendanceExtraBean extraBean) {
        Intent intent = new Intent(context, RankingListActivity.class);
        intent.putExtra("AttendanceExtraBean", extraBean);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            extraBean = (AttendanceExtraBean) intent.getSerializableExtra("AttendanceExtraBean");
        }
    }

    @Override
    protected void handEventBus(EventBusData eventData) {

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // The status bar is styled before the layout is set.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.text_link);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
        setContentView(R.layout.activity_ranking_list);
        // Binding must follow setContentView so the annotated fields find their views.
        ButterKnife.bind(this);
        initView();//初始化view
        // The list must exist before initAdapter hands it to the adapter, and both must exist
        // before the request callback appends rows.
        rankingList = new ArrayList<>();
        initAdapter();
        doGetRankingList();
    }

    private void initView() {
        if (extraBean != null) {
            rankType = extraBean.getType();
            // Only type 1 gets the early-arrival title; weekly and monthly lists share the other
            // title.
            if (rankType == 1) {
                headText.setText("早到榜");
            } else {
                headText.setText("勤奋榜");
            }
        }
        tvGotoList.setVisibility(View.GONE);
        llEmptyView.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }


    private void initAdapter() {
        adapter = new CommonAdapter<RankingListBean>(mContext, R.layout.layout_ranking_list_item, rankingList) {
            @Override
            protected void convert(ViewHolder holder, RankingListBean item, int position) {
                TextView tvRank = (TextView) holder.getView(R.id.tv_rank);
                // Ranks are 1-based from the row position: position 0 shows "1" with the top1
                // badge, positions 1 and 2 get the next two badges, and rows from position 3 on
                // get the default badge.
                tvRank.setText(String.valueOf(position + 1));
                if (position + 1 == 1) {
                    tvRank.setBackgroundResource(R.drawable.ic_ranking_list_top1_bg);
                } else if (position + 1 == 2) {
                    tvRank.setBackgroundResource(R.drawable.ic_ranking_list_top2_bg);
                } else if (position + 1 == 3) {
                    tvRank.setBackgroundResource(R.drawable.ic_ranking_list_top3_bg);
                } else {
                    tvRank.setBackgroundResource(R.drawable.ic_ranking_list_default_bg);
                }
                holder.setText(R.id.tv_username, item.getUserName());
                holder.setText(R.id.tv_department, item.getOfficeName());
                // The early list shows sign-in time; the others show hours rounded to a whole
                // number, so 8.6 becomes "9 H".
                if (rankType == 1) {
                    holder.setText(R.id.tv_content, item.getSignTime());
                } else {
                    // 工作时长
                    holder.setText(R.id.tv_content, String.format("%.0f", item.getWorkingHours()) + " H");
                }
                ImageView portraitImage = (ImageView) holder.getView(R.id.iv_user);
                // Avatars are cropped to circles, and the default face shows while loading and
                // whenever the image fails to load.
                RequestOptions transformRequestOption = RequestOptions.bitmapTransform(new CircleCrop());
                RequestManager requestManager = Glide.with(mContext);
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.portrait_default_face)
                        .error(R.drawable.portrait_default_face);
                requestManager.setDefaultRequestOptions(requestOptions);
                RequestBuilder<Drawable> requestBuilder = requestManager.load(item.getUserImag());
                requestBuilder.apply(transformRequestOption);
                requestBuilder.into(portraitImage);

            }
        };
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @OnClick(R.id.head_back_action)
    public void onViewClicked() {
        finish();
    }

    public void doGetRankingList() {
        // Without a bean, neither the loading dialog nor the request happens.
        if (extraBean == null) return;
        showLoadingDialog();
        String urlUtil = null;
        Map params = new HashMap<>();
        // Example: type 2 sends startDay, endDay and rankType=hardWorking to the week path; any
        // type other than 1 or 2 sends checkDate as the month to the month path.
        if (rankType == 1) {// 早到榜
            params.put("checkDate", extraBean.getCheckDate()); // 查询时间
            urlUtil = "/static/report/daily/rank";
        } else if (rankType == 2) {// 周劳模
            params.put("startDay", extraBean.getStartDay()); // 开始日期
            params.put("endDay", extraBean.getEndDay()); // 结束日期
            params.put("rankType", "hardWorking"); // 排序类型
            urlUtil = "/static/attendance/week/rank";
        } else {
            params.put("month", extraBean.getCheckDate());	// 查询月份
            params.put("rankType", "hardWorking"); // 排序类型
            urlUtil = "/static/attendance/month/rank";
        }
        // companyId is added for every list type.
        params.put("companyId", extraBean.getCompanyId());	// 公司id
        mVolleyManager.get("https://apps.corp.example/member/v3" + urlUtil, params, "GET_DAILY_ATTENDANCE_RANKING_LIST", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                dismissLoadingDialog();
                ToastUtils.showShortToast(BaseApplication.getAppContext(), "数据获取失败，请检查网络");
            }

            @Override
            public void onSucceed(String result) {
                // The dialog is dismissed before parsing, so it closes whatever the outcome.
                dismissLoadingDialog();
                Gson gson = new Gson();
                try {
                    RankingListBaseBean baseBean = gson.fromJson(result, RankingListBaseBean.class);
                    if (baseBean != null && baseBean.getH() != null) {
                        // The header code arrives as a string; non-numeric text makes parseInt
                        // throw, and the catch below only prints the error.
                        int code = Integer.parseInt(baseBean.getH().getCode());
                        switch (code) {
                            case 200:
                                if (baseBean.getB() != null) {
                                    List<RankingListBean> rankingListBean = baseBean.getB();
                                    if (rankingListBean != null && rankingListBean.size() > 0) {
                                        // Rows are appended to the existing list rather than
                                        // replacing it.
                                        rankingList.addAll(rankingListBean);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // The empty view appears only for an empty list; a null
                                        // body leaves the screen unchanged.
                                        llEmptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                                break;
                            case 10:
                                LoginUtil.logout(mContext);
                                break;
                            default:
                                // Any other code shows the server's message as a toast.
                                ToastUtils.showShortToast(BaseApplication.getAppContext(), baseBean.getH().getMsg());
                                break;
                        }
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
