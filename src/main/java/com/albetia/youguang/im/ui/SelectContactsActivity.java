/*
 * Shows a contact picker that hosts an OrganizationFragment, configured from an action string and
 * a ChatMessage taken from the launching intent. In "forward" mode the search box is hidden and a
 * group row opens SelectGroupActivity with the same message. A RESULT_OK from that screen is
 * passed back to this screen's caller, and this screen closes. It also closes when an event-bus
 * SELECT_CONTACTS event arrives. initView reads the fields set in handleIntent, so handleIntent
 * has to run before initContentView.
 */
package com.albetia.youguang.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.BaseActivity;
import com.albetia.youguang.activity.SearchActivity;
import com.albetia.youguang.fragments.OrganizationFragment;
import com.albetia.youguang.util.AppConstants;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.model.EventBusData;
import com.zhy.autolayout.AutoLinearLayout;

public class SelectContactsActivity extends BaseActivity {


    /**
     * Extra key that handleIntent reads and launch(Context, String) writes. Both launch methods
     * omit the message extra.
     */
    public static final String INTENT_ACTION = "action";
    private String action;
    /**
     * Passed on to the fragment and to SelectGroupActivity. It is null when the screen was started
     * by either launch method, because getParcelableExtra returns null for an absent extra.
     */
    private ChatMessage instantMessage;


    private OrganizationFragment mFragment;
    private ViewGroup rl_head;

    private AutoLinearLayout addressSearch;
    private LinearLayout ll_choose_group;

    /**
     * Has to run after initView, because every view used here is looked up there and would still
     * be null before that.
     */
    private void initEvent() {
        head_back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addressSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.launch(mContext,"select_contacts");
            }
        });
        // Only forward mode makes this row visible. It hands the same message on so the group
        // picker can use it.
        ll_choose_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectGroupActivity.class);
                intent.putExtra(AppConstants.INSTANT_MESSAGE_KEY, instantMessage);
                // The reply is matched in onActivityResult by this request code.
                startActivityForResult(intent, INSTANT_MESSAGE_REQUEST_CODE);
            }
        });
    }

    private ImageButton head_back_action;
    private ImageButton head_confirm_action;
    private TextView head_text;
    private void initToolBar() {
        head_back_action = (ImageButton) findViewById(R.id.head_back_action);
        head_confirm_action = (ImageButton) findViewById(R.id.head_confirm_action);
        head_text = (TextView) findViewById(R.id.head_text);
        head_confirm_action.setVisibility(View.GONE);

        head_text.setText("选择联系人");
        rl_head = (ViewGroup)findViewById(R.id.rl_head);
        rl_head.setBackgroundResource(R.color.green);
    }


    private void initView() {
        initToolBar();
        addressSearch = findViewById(R.id.address_search);
        ll_choose_group = (LinearLayout)findViewById(R.id.ll_choose_group);
        Bundle bundle = new Bundle();
        // Any action other than "forward", including null, takes the else branch. For example,
        // launch(ctx) sends no action, so the search box stays and the fragment gets
        // "select_contacts".
        if ("forward".equals(action)) {
            addressSearch.setVisibility(View.GONE);
            ll_choose_group.setVisibility(View.VISIBLE);
            bundle.putString("extra_select_contacts", "select_friend");
        } else {
            bundle.putString("extra_select_contacts", "select_contacts");
        }
        // A null message is stored as is, so the fragment has to cope with it missing.
        bundle.putParcelable(AppConstants.INSTANT_MESSAGE_KEY, instantMessage);
        mFragment = new OrganizationFragment();
        mFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, mFragment);
        transaction.commit();
    }


    public static void launch(Context context) {
        Intent intent = new Intent(context, SelectContactsActivity.class);
        // NEW_TASK lets a non-Activity context start this screen. With no action extra, the screen
        // opens in the default picker mode.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launch(Context context, String action) {
        Intent intent = new Intent(context, SelectContactsActivity.class);
        intent.putExtra(INTENT_ACTION, action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handEventBus(EventBusData data) {
        // This event closes the picker from elsewhere, without a result being set here.
        if (data.getAction() == EventBusData.EventAction.SELECT_CONTACTS) {
            finish();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        action = intent.getStringExtra(INTENT_ACTION);
        instantMessage = intent.getParcelableExtra(AppConstants.INSTANT_MESSAGE_KEY);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_contacts);

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.green);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();

        initView();
        initEvent();
    }

    private static final int INSTANT_MESSAGE_REQUEST_CODE = 11;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, or any other request code, leaves this screen open. Only an OK from the group
        // picker ends it, passing RESULT_OK up to this screen's caller.
        if (requestCode == INSTANT_MESSAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
