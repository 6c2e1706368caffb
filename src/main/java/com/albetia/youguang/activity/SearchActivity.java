/*
 * Live search screen over the organization address book and groups. Each non-empty change to
 * searchEdit calls searchAddressBook, and its response fills the contact and group lists and sets
 * which sections, "more" links and empty message are shown. searchAction, read from the launching
 * intent, decides whether tapping a row picks it (posting SELECT_CONTACTS on the EventBus and
 * closing) or opens a profile or group chat. contacts and groups are replaced by each successful
 * response, and row clicks index into them, so they match what the adapters show. The "more" links
 * hand the last keyword to full result screens.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.SearchContactsAdapter;
import com.albetia.youguang.adapter.SearchGroupAdapter;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.SearchResultBean;
import com.albetia.youguang.model.SearchResultEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.ActivityHelper;
import com.albetia.youguang.util.LogUtils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "SearchActivity";

    private LinearLayout groupsLayout;
    private LinearLayout groupsMoreView;
    private LinearLayout contactsLayout;
    private LinearLayout contactsMoreView;
    private EditText searchEdit;
    /**
     * Taken from the "search_action" extra; null when started through launch(Context). The code
     * compares it with "select_contacts" and "extra_select_contacts".
     */
    private String searchAction;
    private ListView groupList;
    private ListView contactList;
    private ImageButton backButton;
    private ImageView clearButton;
    private TextView emptyText;
    private InputMethodManager inputMethodManager;

    private SearchContactsAdapter contactAdapter;
    private SearchGroupAdapter groupAdapter;

    /**
     * Replaced, not appended to, when a response has rows; click positions index these lists,
     * which are the same lists the adapters were built from.
     */
    private List<SearchResultEntity.AddressbookBean> contacts = new ArrayList<>();
    private List<SearchResultEntity.GroupsBean> groups = new ArrayList<>();

    /**
     * Last non-empty text typed into searchEdit; clearing the field does not reset it.
     */
    private String keyword;

    private void initListener(){
        contactsMoreView.setOnClickListener(this);
        groupsMoreView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text returns early, so clearing the field sends no request and leaves the
                // current results and keyword in place.
                if (TextUtils.isEmpty(s)) {
                    return;
                }

                // A request is sent on every non-empty change, and each response is applied in the
                // order its callback arrives.
                keyword = s.toString();
                Logger.debug(TAG, keyword);
                searchAddressBook(keyword);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In either select mode a tapped contact is posted as SELECT_CONTACTS on the
                // EventBus, and the keyboard is hidden before the screen finishes; otherwise the
                // contact's profile opens.
                if (TextUtils.equals("select_contacts",searchAction)||
                        TextUtils.equals("extra_select_contacts",searchAction)) {
                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.SELECT_CONTACTS, contacts.get(i)));
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
                    }
                    finish();
                }else{
                    SearchResultEntity.AddressbookBean addressbookBean = contacts.get(i);
                    Log.e("devlog","搜索结果 查看个人资料 imUserid:"+addressbookBean.getImUserId());
                    PersonMaillistActivity.launch(SearchActivity.this, addressbookBean);


                }

            }
        });
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SearchResultEntity.GroupsBean  groupItem= groups.get(i);
                // Only extra_select_contacts lets a group be picked; in every other mode the row
                // opens a group chat with the group's jId, name and id, and the trailing 2 is
                // passed unchanged to ChatActivity.launch.
                if (TextUtils.equals("extra_select_contacts",searchAction)) {
                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.SELECT_CONTACTS, groupItem));
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
                    }
                    finish();
                }else {
                    ChatActivity.launch(mActivity, groupItem.getjId(), groupItem.getGroupName(),
                            groupItem.getGroupId(), 2);
                }
            }
        });
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void Destroy() {
        super.Destroy();
        ImmersionBar.with(this).destroy();
        ActivityHelper.release(this);
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void handEventBus(EventBusData data) {
        // A SELECT_CONTACTS event that reaches this screen closes it, whichever screen posted it.
        if (data.getAction() == EventBusData.EventAction.SELECT_CONTACTS) {
            finish();
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_layout);

        // Colors the status bar and makes the layout fit the system windows.
        ImmersionBar.with(this)
                .statusBarColor(R.color.text_link).fitsSystemWindows(true).init();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Read once here; the click listeners compare the stored value on each tap.
        searchAction = getIntent().getStringExtra("search_action");
        initView();

        initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Setting empty text reaches onTextChanged's early return, so the results on
                // screen stay as they were.
                searchEdit.setText("");
                break;

            case R.id.ib_search_back:
                finish();
                // The keyboard is toggled after finish is requested, so it changes state as this
                // screen goes away.
                inputMethodManager.toggleSoftInput(1, 2);
                break;
            case R.id.tv_tx_more:
                // Clearing the text fires onTextChanged with an empty string, which returns before
                // touching keyword, so the launch on the next line still receives the query typed
                // before.
                searchEdit.setText("");
                SearchResultAcitivity.launch(this, keyword, searchAction);
                inputMethodManager.toggleSoftInput(1, 2);
                break;
            case R.id.tv_qz_more:
                searchEdit.setText("");
                SearchGroupResultAcitivity.launch(this, keyword);
                inputMethodManager.toggleSoftInput(1, 2);
                break;
            default:
                break;
        }
    }

    private void initView() {

        backButton = (ImageButton) findViewById(R.id.ib_search_back);
        searchEdit = (EditText) findViewById(R.id.search_edit_content);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();

        // Show the keyboard shortly after the view is laid out
        Timer timer = new Timer();
        // The task runs on the Timer's own background thread, 200 ms after scheduling.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEdit, 0);
            }
        }, 200);

        clearButton = (ImageView) findViewById(R.id.iv_clear);
        contactList = (ListView) findViewById(R.id.lv_tongxunlu);
        groupList = (ListView) findViewById(R.id.lv_qunzu);

        contactsLayout = (LinearLayout) findViewById(R.id.ll_search_qiye);
        groupsLayout = (LinearLayout) findViewById(R.id.ll_search_qunzu);
        contactsMoreView = (LinearLayout) findViewById(R.id.tv_tx_more);
        groupsMoreView = (LinearLayout) findViewById(R.id.tv_qz_more);
        emptyText = (TextView) findViewById(R.id.tv_nodata);
        // Hint shown until a result arrives; searchAddressBook reuses the same view for the
        // no-results message.
        emptyText.setText("请输入搜索关键字");
    }

    /**
     * Variant that carries the search mode in the "search_action" extra read by initContentView.
     */
    public static void launch(Context context, String searchAction) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("search_action", searchAction);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends the keyword as retrieveName. The body is parsed once just to read the head code and
     * again inside case 200; a non-numeric code makes parseInt throw. Other codes show the
     * server's message. Network failures show a toast through the application context, so it does
     * not depend on this activity still being alive.
     */
    private void searchAddressBook(String keyword) {
        Map<String, String> map = new HashMap();
        map.put("retrieveName", keyword);
        mVolleyManager.get("https://apps.server.example/member/v3/organ/addressbook/retrieve", map, "SEARCH_ADDRESS_BOOK", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError volleyError) {
                Toast.makeText(BaseApplication.getAppContext(), "查询错误，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String result) {
                Logger.debug(TAG, "SEARCH_GROUP 发送成功 response~" + result);


                int code = Integer.parseInt(new Gson().fromJson(result, SearchResultBean.class).getH().getCode());
                switch (code) {
                    case 200:
                        SearchResultBean searchResultBean = new Gson().fromJson(result, SearchResultBean.class);

                        Logger.debug(TAG, String.valueOf(searchResultBean.getB()));
                        // A null body skips the section logic and falls through to the lines after
                        // this block, which show emptyText with its current text and hide both
                        // sections.
                        if (searchResultBean.getB() != null) {

                            emptyText.setVisibility(View.GONE);
                            // First pass: a section is shown only when its list has at least one
                            // row, and the list and adapter are rebuilt from that response.
                            if (searchResultBean.getB().getAddressbook() == null || searchResultBean.getB().getAddressbook().size() <= 0) {
                                contactsLayout.setVisibility(View.GONE);
                            } else {
                                contactsLayout.setVisibility(View.VISIBLE);
                                contacts = searchResultBean.getB().getAddressbook();
                                contactAdapter = new SearchContactsAdapter(SearchActivity.this, contacts);
                                contactList.setAdapter(contactAdapter);
                                contactAdapter.updateData(contacts, keyword);
                            }
                            if (searchResultBean.getB().getGroups() == null || searchResultBean.getB().getGroups().size() <= 0) {
                                groupsLayout.setVisibility(View.GONE);
                            } else {
                                groupsLayout.setVisibility(View.VISIBLE);
                                groups = searchResultBean.getB().getGroups();
                                groupAdapter = new SearchGroupAdapter(SearchActivity.this, groups);
                                groupList.setAdapter(groupAdapter);
                                groupAdapter.updateData(groups, keyword);

                                // In select_contacts mode the group adapter is still filled, but
                                // the section is hidden.
                                if (TextUtils.equals("select_contacts", searchAction)) {
                                    groupsLayout.setVisibility(View.GONE);
                                }else {
                                    groupsLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            // A more link appears only when the server's total exceeds 3: a total
                            // of 3 hides it with INVISIBLE, which keeps its space, and 4 shows it.
                            if (searchResultBean.getB().getAddressbookTotalNum() <= 3) {
                                contactsMoreView.setVisibility(View.INVISIBLE);
                            } else {
                                contactsMoreView.setVisibility(View.VISIBLE);
                            }
                            if (searchResultBean.getB().getGroupsTotalNum() <= 3) {
                                groupsMoreView.setVisibility(View.INVISIBLE);
                            } else {
                                groupsMoreView.setVisibility(View.VISIBLE);
                            }

                            // Either both lists are null or both totals are 0 before the empty
                            // message is shown. A non-empty result shows only the sections that
                            // have rows.
                            if ((searchResultBean.getB().getGroups() == null 
                                    && searchResultBean.getB().getAddressbook() == null) 
                                    || (searchResultBean.getB().getGroupsTotalNum() == 0 
                                    && searchResultBean.getB().getAddressbookTotalNum() == 0)) {
                                // Replaces the initial hint, so from here on any empty body also
                                // shows this text.
                                emptyText.setText("暂无相关搜索结果");
                                emptyText.setVisibility(View.VISIBLE);
                                groupsLayout.setVisibility(View.GONE);
                                contactsLayout.setVisibility(View.GONE);
                            } else {
                                // Second pass repeats the section choice: groups are shown only
                                // outside select_contacts and with at least one row; contacts with
                                // at least one row. Example: groups null, two contacts, totals 0
                                // and 2 fails both empty tests, so only the contacts section is
                                // shown.
                                emptyText.setVisibility(View.GONE);
                                if (TextUtils.equals("select_contacts", searchAction)
                                        || searchResultBean.getB().getGroups() == null
                                        || searchResultBean.getB().getGroups().size() <= 0) {
                                    groupsLayout.setVisibility(View.GONE);
                                }else {
                                    groupsLayout.setVisibility(View.VISIBLE);
                                }
                                if (searchResultBean.getB().getAddressbook() != null
                                        && searchResultBean.getB().getAddressbook().size() > 0) {
                                    contactsLayout.setVisibility(View.VISIBLE);
                                } else {
                                    contactsLayout.setVisibility(View.GONE);
                                }
                            }
                            // Returning here skips the null-body fallback that follows.
                            return;
                        }
                        emptyText.setVisibility(View.VISIBLE);
                        groupsLayout.setVisibility(View.GONE);
                        contactsLayout.setVisibility(View.GONE);

                        break;
                    default:
                        // Parses the body a third time to read the message text.
                        Toast.makeText(BaseApplication.getAppContext(), new Gson().fromJson(result, SearchResultBean.class).getH().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }
}
