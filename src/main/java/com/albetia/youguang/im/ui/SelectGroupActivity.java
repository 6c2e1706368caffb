/*
 * Shows a group picker that hosts a GroupListFragment in "select_group" mode and gives it the
 * ChatMessage from the launching intent. handleIntent has to run before initContentView, because
 * initView puts the stored message into the fragment's arguments. The back button only finishes
 * the screen, and event-bus events are ignored.
 */
package com.albetia.youguang.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.BaseActivity;
import com.albetia.youguang.fragments.GroupListFragment;
import com.albetia.youguang.util.AppConstants;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.model.EventBusData;

public class SelectGroupActivity extends BaseActivity {

    /**
     * Null when the screen was started by launch, which adds no message extra.
     */
    private ChatMessage instantMessage;


    private GroupListFragment mFragment;
    private ViewGroup rl_head;

    private void initEvent() {
        head_back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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

        head_text.setText("选择群组");

        rl_head = (ViewGroup)findViewById(R.id.rl_head);
        rl_head.setBackgroundResource(R.color.green);
    }


    private void initView() {
        initToolBar();
        mFragment = new GroupListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_select_contacts", "select_group");
        bundle.putParcelable(AppConstants.INSTANT_MESSAGE_KEY, instantMessage);
        mFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, mFragment);
        // commitNow adds the fragment synchronously, so it is attached before the visibility hint
        // below is set; an asynchronous commit would not guarantee that.
        transaction.commitNow();
        // shown without a pager: the fragment loads when it is told it is visible
        mFragment.setUserVisibleHint(true);
    }

    /**
     * No message is attached here, so the fragment's message argument is null in this path.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SelectGroupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        instantMessage = intent.getParcelableExtra(AppConstants.INSTANT_MESSAGE_KEY);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_group);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.green);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();

        initView();
        initEvent();
    }

    /**
     * Deliberately empty: unlike the contact picker, no event closes this screen.
     */
    @Override
    protected void handEventBus(EventBusData data) {

    }
}
