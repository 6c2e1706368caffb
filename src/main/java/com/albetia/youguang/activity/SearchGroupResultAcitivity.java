/*
 * Shows paged group search results for a keyword passed in the launch intent, building on a list
 * base class that calls getData with a page index. Each request asks for 12 groups whose name
 * matches the keyword. Code 200 hands the page to upDataListview; code 10 logs the user out; other
 * codes and network failures end loading through onComplete. Tapping a row opens that group's
 * chat.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.BaseListAdapter2;
import com.albetia.youguang.adapter.GroupListAdapter;
import com.albetia.youguang.im.model.ChatParamEntity;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.model.GroupListResultBean;
import com.albetia.youguang.model.SearchResultEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LoginUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchGroupResultAcitivity extends BaseMessageActivity<SearchResultEntity.GroupsBean> {

    private String keyword;

    @Override
    public void initDefaultToolBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarColor(R.color.text_link);
        bar.fitsSystemWindows(true);
        bar.init();
        // keyword comes from the "KEYWORD" extra that launch sets, and getData later sends it as
        // the search name.
        keyword = getIntent().getStringExtra("KEYWORD");
        headLayout.setBackgroundResource(R.color.text_link);
        titleView.setText("通讯录搜索");
    }

    @Override
    public BaseListAdapter2<SearchResultEntity.GroupsBean> onCreateAdapter() {
        return new GroupListAdapter(this);
    }

    @Override
    public BaseListAdapter2.OnItemClickListener initClickListener() {
        return new BaseListAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int position, long id) {
                // Opens the chat as type 2 straight away, with no joined check as the live search
                // screen makes.
                SearchResultEntity.GroupsBean enity = adapter.getItem(position);
                ChatActivity.launch(SearchGroupResultAcitivity.this,enity.getjId(),enity.getGroupName(),enity.getGroupId(),2);
            }
        };
    }

    @Override
    public BaseListAdapter2.ItemLongClickListener initLongClickListener() {
        return null;
    }

    @Override
    public void getData(int pageIndex) {
        loadResults(pageIndex,keyword);
    }

    private void loadResults(int pageIndex,String name){
        Map<String,String> params = new HashMap<>();
        // state is fixed at "1" and pageSize at "12"; only pageNo and retrieveName change between
        // requests.
        params.put("state","1");
        params.put("pageNo",pageIndex+"");
        params.put("pageSize","12");
        params.put("retrieveName",name);
        mVolleyManager.get("https://apps.service.example/member/v3/skim/group/retrieve", params, "SEARCH_RESULT_GROUP", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(BaseApplication.getAppContext(),"消息列表获取失败，请检查网络",Toast.LENGTH_SHORT).show();
                onComplete();
            }

            @Override
            public void onSucceed(String result) {
                GroupListResultBean bean = new Gson().fromJson(result,GroupListResultBean.class);
                // Unlike the live search, the head code here is already an integer, so it is
                // switched on directly.
                int code = bean.getH().getCode();
                switch (code) {
                    case 200:
                        List<SearchResultEntity.GroupsBean> list = bean.getB().getData();
                        // The 200 branch passes the body's data to upDataListview and makes no
                        // onComplete call itself.
                        upDataListview(list);
                        break;
                    case 10: //过期，退出重新登录
                        // Code 10 logs the user out through LoginUtil and still ends the loading
                        // state.
                        LoginUtil.logout(context);
                        onComplete();
                        break;
                    default:
                        onComplete();
                        Toast.makeText(BaseApplication.getAppContext(),bean.getH().getMsg(),Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    public static void launch(Context content,String key){
        Intent intent = new Intent(content,SearchGroupResultAcitivity.class);
        intent.putExtra("KEYWORD",key);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        content.startActivity(intent);
    }

}
