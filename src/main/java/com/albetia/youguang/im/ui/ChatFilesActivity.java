/*
 * Shows the files of one chat on two swipeable pages, images/videos and documents, each a
 * ChatFilesFragment built with the chat type and conversation ids read from the launching intent.
 * initContentView creates the fragments before the views, pager adapter and click handlers,
 * because those steps read the fragment list and fields. The toolbar's right-hand text switches an
 * edit mode that applies to both pages and shows a bottom bar of collect and delete buttons, whose
 * actions go to the page that selectPosition marks. EventBusData messages passed to handEventBus
 * can leave edit mode or turn those buttons on and off.
 */
package com.albetia.youguang.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.BaseActivity;
import com.albetia.youguang.im.model.ChatFileBean;
import com.albetia.youguang.model.EventBusData;

import java.util.ArrayList;
import java.util.List;

public class ChatFilesActivity extends BaseActivity {

    private TextView head_right_view, tv_file_share, tv_file_collect, tv_file_delete, head_text;
    private ImageButton head_back_action;
    private ViewGroup rl_head;
    private LinearLayout ll_bottom;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private List<Fragment> fragments;
    private ChatFilesFragment imageFragment, docFragment;
    /**
     * Index of the page on screen, where 0 is images/videos and any other value means documents;
     * only onPageSelected changes it, so it stays 0 until the user switches pages, matching the
     * tab selected at startup.
     */
    private int selectPosition = 0;
    private int chatType;
    private String roomId;
    private String toUserId;

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            // chatType falls back to 1 when the extra is absent; roomId and toUserId stay null
            // when their extras are missing or the intent is null.
            chatType = intent.getIntExtra("chatType", 1);
            roomId = intent.getStringExtra("roomId");
            toUserId = intent.getStringExtra("toUserId");
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chat_files);
        // Order matters: initAdapter's getCount reads the list filled here, and initEvent attaches
        // listeners to views that initView finds.
        initData();
        initView();
        initAdapter();
        initEvent();
    }

    private void initData() {
        fragments = new ArrayList<>();
        // page 0: images/videos, page 1: documents
        imageFragment = ChatFilesFragment.newInstance(chatType, "0");
        docFragment = ChatFilesFragment.newInstance(chatType, "1");
        // The conversation ids reach the fragments through setters after construction, not through
        // newInstance.
        imageFragment.setRoomId(roomId);
        imageFragment.setToUserId(toUserId);
        docFragment.setRoomId(roomId);
        docFragment.setToUserId(toUserId);
        fragments.add(imageFragment);
        fragments.add(docFragment);
    }

    private void initView() {
        initToolBar();

        tv_file_share = findViewById(R.id.tv_file_share);
        tv_file_collect = findViewById(R.id.tv_file_collect);
        tv_file_delete = findViewById(R.id.tv_file_delete);
        ll_bottom = findViewById(R.id.ll_bottom);

        mViewPager = findViewById(R.id.view_pager);
        mTabLayout = findViewById(R.id.tab_layout);

        // Two blank tabs with the first selected; their labels are set in initAdapter after
        // setupWithViewPager, because that call rebuilds the tabs from the adapter.
        mTabLayout.addTab(mTabLayout.newTab(), 0, true);
        mTabLayout.addTab(mTabLayout.newTab(), 1);
    }

    private void initToolBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.green);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
        head_back_action = findViewById(R.id.head_back_action);
        head_right_view = findViewById(R.id.head_right_view);
        // This text also holds the edit-mode state: MyClickListener compares it with "编辑" (Edit)
        // to decide whether to enter or leave edit mode.
        head_right_view.setText("编辑");
        head_right_view.setVisibility(View.VISIBLE);
        head_text = findViewById(R.id.head_text);
        head_text.setText("聊天文件");
        rl_head = findViewById(R.id.rl_head);
        rl_head.setBackgroundResource(R.color.green);
    }

    private void initAdapter() {
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int i) {
                // Returns the instances built in initData, so the imageFragment and docFragment
                // fields used for collect and delete are the same objects the pager shows.
                return fragments.get(i);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Button state is worked out again from the new page's own selection; for example,
                // with 3 documents selected, switching to an image page with none selected
                // disables collect and delete.
                selectPosition = position;
                List<ChatFileBean> selectedFiles;
                if (selectPosition == 0) {
                    selectedFiles = imageFragment.getSelectedFiles();
                } else {
                    selectedFiles = docFragment.getSelectedFiles();
                }
                if (selectedFiles == null || selectedFiles.size() == 0) {
                    setOperateButtonEnable(false);
                } else {
                    setOperateButtonEnable(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.setupWithViewPager(mViewPager);
        // Indexes 0 and 1 exist here because the adapter reports two pages, one for each entry in
        // fragments.
        mTabLayout.getTabAt(0).setText("图片/视频");
        mTabLayout.getTabAt(1).setText("文档");
    }

    private void initEvent() {
        head_back_action.setOnClickListener(new MyClickListener());
        tv_file_share.setOnClickListener(new MyClickListener());
        tv_file_collect.setOnClickListener(new MyClickListener());
        tv_file_delete.setOnClickListener(new MyClickListener());
        head_right_view.setOnClickListener(new MyClickListener());
    }

    public class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            boolean editState = false;
            switch (v.getId()) {
                case R.id.head_back_action:
                    finish();
                    break;
                case R.id.head_right_view:
                    String actionText = head_right_view.getText().toString();
                    // Entering edit mode changes the label to "取消" (Cancel) and shows the bottom
                    // bar; leaving it hides the bar and cancels any editing in both fragments.
                    if (TextUtils.equals("编辑", actionText)) {
                        head_right_view.setText("取消");
                        ll_bottom.setVisibility(View.VISIBLE);
                        editState = true;
                    } else {
                        head_right_view.setText("编辑");
                        ll_bottom.setVisibility(View.GONE);
                        editState = false;
                        imageFragment.cancelEdit();
                        docFragment.cancelEdit();
                    }
                    // The buttons start disabled in both directions, since a new edit session has
                    // nothing selected yet; both fragments then receive the same edit state.
                    setOperateButtonEnable(false);
                    updateFragmentEditState(editState);
                    break;
                case R.id.tv_file_collect:
                    // Collect and delete act only on the page at selectPosition, so any value
                    // other than 0 routes them to the documents page.
                    if (selectPosition == 0) {
                        imageFragment.collectFile();
                    } else {
                        docFragment.collectFile();
                    }
                    break;
                case R.id.tv_file_delete:
                    if (selectPosition == 0) {
                        imageFragment.deleteFile();
                    } else {
                        docFragment.deleteFile();
                    }
                    break;
            }
        }
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {
        if (eventBusData.getAction() == EventBusData.EventAction.RESET_CHAT_FILE_EDIT) {
            // Puts the toolbar and bottom bar back in non-edit form, and sends the non-edit state
            // only to the page other than selectPosition.
            head_right_view.setText("编辑");
            ll_bottom.setVisibility(View.GONE);
            updateOtherFragmentEditState(selectPosition, false);
        } else if (eventBusData.getAction() == EventBusData.EventAction.UPDATE_FILE_EDIT_BUTTON_ENABLE) {
            // The payload is cast and unboxed to boolean, so it must be a Boolean; any other type
            // throws ClassCastException, and null throws NullPointerException.
            boolean eableState = (boolean) eventBusData.getMsg();
            setOperateButtonEnable(eableState);
        }
    }

    private void setOperateButtonEnable(boolean enable) {
        // Only collect and delete change here; the share button's enabled state is not touched.
        tv_file_collect.setEnabled(enable);
        tv_file_delete.setEnabled(enable);
    }

    private void updateFragmentEditState(boolean editState) {
        imageFragment.setEditState(editState);
        docFragment.setEditState(editState);
    }

    // applies the edit state to the page that is not currently shown
    private void updateOtherFragmentEditState(int currentItem, boolean editState) {
        if (currentItem == 0) {
            docFragment.setEditState(editState);
        } else {
            imageFragment.setEditState(editState);
        }
    }

    private Fragment getSelectFragment() {
        // Returns the page at selectPosition, or null when the index is past the end of the list.
        if (selectPosition < fragments.size()) {
            return fragments.get(selectPosition);
        }
        return null;
    }
}
