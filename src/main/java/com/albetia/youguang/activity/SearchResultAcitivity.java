/*
 * Runs a keyword search against a remote directory endpoint and shows the hits as a paged list,
 * using the list, paging and completion plumbing of BaseMessageActivity. The keyword and an
 * optional action string arrive as intent extras and are read in initDefaultToolBar. Each getData
 * call then turns a page number into a GET request with them. A tapped hit is either sent back to
 * the caller as an EventBus SELECT_CONTACTS event, when the action is one of two contact-picking
 * values, or opens that person's detail screen.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.AddressbookAdapter;
import com.albetia.youguang.adapter.BaseListAdapter2;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.MailListResultBean;
import com.albetia.youguang.model.SearchResultEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LoginUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultAcitivity extends BaseMessageActivity<SearchResultEntity.AddressbookBean> {
    private String keyword;
    private String searchAction;

    /**
     * Starts the screen with only a keyword, so searchAction stays null and taps open the detail
     * screen; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public static void launch(Context context, String keyword) {
        Intent intent = new Intent(context, SearchResultAcitivity.class);
        intent.putExtra("KEYWORD", keyword);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Also carries searchAction; passing "select_contacts" or "extra_select_contacts" turns item
     * taps into picks that are posted back and close this screen.
     */
    public static void launch(Context context, String keyword, String searchAction) {
        Intent intent = new Intent(context, SearchResultAcitivity.class);
        intent.putExtra("KEYWORD", keyword);
        intent.putExtra("search_action", searchAction);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void getData(int pageNo) {
        // Uses the keyword captured in initDefaultToolBar, so that method must have run before the
        // first page is requested, otherwise the keyword is still null.
        loadSearchResults(pageNo, keyword);
    }

    @Override
    public BaseListAdapter2.OnItemClickListener initClickListener() {
        return new BaseListAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int position, long id) {
                SearchResultEntity.AddressbookBean addressbookBean = adapter.getItem(position);
                // TextUtils.equals is null-safe, so a missing search_action extra falls through to
                // the detail-screen branch.
                if(TextUtils.equals("select_contacts",searchAction) || TextUtils.equals("extra_select_contacts", searchAction)) {
                    // The whole selected bean travels in the event, and the screen finishes right
                    // after, so the subscriber decides what to do with the pick.
                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.SELECT_CONTACTS, addressbookBean));
                    finish();
                }else {
                    PersonMaillistActivity.launch(SearchResultAcitivity.this, addressbookBean);
                }
            }
        };
    }

    @Override
    public BaseListAdapter2.ItemLongClickListener initLongClickListener() {
        return null;
    }

    @Override
    public void initDefaultToolBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.text_link);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
        // The intent extras are read here, inside the toolbar setup; getData and the click
        // listener both depend on these two fields being set.
        this.keyword = getIntent().getStringExtra("KEYWORD");
        this.searchAction = getIntent().getStringExtra("search_action");
        headLayout.setBackgroundResource(R.color.text_link);
        this.titleView.setText("通讯录搜索");
    }

    @Override
    public BaseListAdapter2<SearchResultEntity.AddressbookBean> onCreateAdapter() {
        return new AddressbookAdapter(this);
    }

    private void loadSearchResults(int pageNo, String keyword) {
        Map<String,String> params = new HashMap<>();
        // Page number and size are sent as strings; for example page 3 becomes pageNo=3 with 12
        // rows per page, and the keyword goes as retrieveName.
        params.put("state", "1");
        params.put("pageNo", pageNo + "");
        params.put("pageSize", "12");
        params.put("retrieveName", keyword);
        String url = "https://apps.server.example/member/v3/organ/user/retrieve";
        mVolleyManager.get(url, params, "SEARCH_RESULT_ADDRESS", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(BaseApplication.getAppContext(), "消息列表获取失败，请检查网络", Toast.LENGTH_SHORT).show();
                // Failure, the re-login code and unknown codes all call onComplete; only the 200
                // branch hands the rows to upDataListview instead.
                onComplete();
            }

            @Override
            public void onSucceed(String json) {
                Gson gson = new Gson();
                MailListResultBean maillist = gson.fromJson(json, MailListResultBean.class);
                // The response header code picks the branch: 200 carries the rows, 10 sends the
                // user to log in, and any other code shows the server's message as a toast.
                int code = maillist.getH().getCode();
                switch (code) {
                    case 200:
                        List<SearchResultEntity.AddressbookBean> addressbook = maillist.getB().getData();
                        upDataListview(addressbook);
                        break;
                    case 10:
                        LoginUtil.toLogin(context);
                        onComplete();
                        break;
                    default:
                        onComplete();
                        Toast.makeText(BaseApplication.getAppContext(), maillist.getH().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
