/*
 * Shows the sign-in page as a toolbar plus an OutSideSignFragment declared in the layout, and
 * hands that fragment the task passed in the intent. handleIntent reads the task; initContentView
 * finds the fragment by id, marks it visible and calls onTaskSelected with that task, which is
 * null when the page was started without one.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.fragments.OutSideSignFragment;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.OutsideTaskEntity;

public class OutsideSignNewActivity extends BaseActivity {
    /**
     * Extra key under which launch stores the task and handleIntent reads it.
     */
    public static final String OUTSIDEASSIGNENTITY = "OutsideTaskEntity";

    private ImageButton backButton;

    private TextView titleText;

    private ImageButton confirmButton;

    private OutsideTaskEntity taskEntity;

    private OutSideSignFragment signFragment;

    @Override
    protected void Destroy() {
        // Only releases the ImmersionBar bound to this activity.
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            taskEntity = (OutsideTaskEntity) intent.getSerializableExtra(OUTSIDEASSIGNENTITY);
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_outside_sign_new_layout);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.orange);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
        initToolBar();

        // The fragment comes from the layout, so it exists once setContentView has run above.
        signFragment = (OutSideSignFragment) getSupportFragmentManager().findFragmentById(R.id.signfragment);
        signFragment.setUserVisibleHint(true);
        signFragment.onTaskSelected(taskEntity);
    }

    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        confirmButton = (ImageButton) findViewById(R.id.head_confirm_action);
        titleText = (TextView) findViewById(R.id.head_text);
        titleText.setText("签到");
        confirmButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Event bus messages are ignored by this page.
     */
    @Override
    protected void handEventBus(EventBusData busData) {
    }

    /**
     * Starts without a task, so the fragment receives null.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, OutsideSignNewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launch(Context context, OutsideTaskEntity taskEntity) {
        Intent intent = new Intent(context, OutsideSignNewActivity.class);
        if (taskEntity != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(OUTSIDEASSIGNENTITY, taskEntity);
            intent.putExtras(bundle);
        }
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

}
