/*
 * Shows the user's cloud disk as two swipeable tabs, recent files and all files, in one of two
 * modes read from the launching intent. In normal mode the toolbar's add button opens a menu to
 * upload a file or to broadcast a list-update event. In choose-file mode the fragments are put
 * into selection mode, selection changes arrive as EventBus events and are collected in
 * selectedFiles, and the right-hand text posts that list and closes the screen. Upload results
 * come back through onActivityResult and are forwarded to CloudFileHelper, which the upload popup
 * also uses as its listener.
 */
package com.albetia.youguang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.fragments.AllCloudFileFragment;
import com.albetia.youguang.fragments.RecentCloudFileFragment;
import com.albetia.youguang.helper.CloudFileHelper;
import com.albetia.youguang.model.CloudFileBean;
import com.albetia.youguang.model.CommonTextSelectEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.popup.CloudFileUploadPopup;
import com.albetia.youguang.popup.CommonSpinnerPopup;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class CloudDiskActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView titleText;
    private ImageButton confirmButton, backButton;
    private TextView rightText;
    private CommonSpinnerPopup menuPopup;
    /**
     * These keys tie the two menu entries to their actions in showMenuPop.
     */
    private static String uploadKey = "file_upload";
    private static String updateKey = "file_update";
    private CloudFileHelper fileUploader;
    /**
     * Set from the intent's chooseFile extra. It picks the toolbar controls and the fragments'
     * selection mode, so it must be set before initContentView runs.
     */
    private boolean chooseFileMode;
    private RecentCloudFileFragment recentFragment;
    private AllCloudFileFragment allFilesFragment;

    /**
     * Holds the files ticked in choose-file mode, kept unique by id through updateSelectedFiles.
     * The list object itself is posted as the result.
     */
    public List<CloudFileBean> selectedFiles = new ArrayList<>();

    private List<Fragment> fragmentList = new ArrayList<>();

    private void setupViewPager() {
        String[] tabTitles = new String[]{"最近", "全部文件"};
        // setupWithViewPager rebuilds the tabs from the adapter, which supplies no page titles, so
        // the loop names each tab afterwards. tabTitles must not have more entries than the
        // adapter has pages, or getTabAt returns null.
        viewPager.setAdapter(new CloudFilePagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(tabTitles[i]);
        }
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, CloudDiskActivity.class));
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {
        // Only SELECT_CLOUD_FILE is handled, and its payload must be a CloudFileBean or the cast
        // throws.
        if (eventBusData.getAction() == EventBusData.EventAction.SELECT_CLOUD_FILE) {
            CloudFileBean cloudFileBean = (CloudFileBean) eventBusData.getMsg();
            updateSelectedFiles(cloudFileBean);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra leaves choose-file mode off.
            chooseFileMode = intent.getBooleanExtra("chooseFile", false);
        }
    }

    @Override
    protected void initContentView(Bundle bundle) {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.text_link);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
        setContentView(R.layout.activity_cloud_disk);
        // The order matters. Fragments must exist before the pager adapter reads fragmentList, and
        // initView must find the views before the tabs, the pager and the click handlers use them.
        // initUploader runs last, so fileUploader stays null until then.
        initFragments();
        initView();
        initTabs();
        setupViewPager();
        initEvent();
        initUploader();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are forwarded, and only once the helper exists.
        if (resultCode == Activity.RESULT_OK && fileUploader != null) {
            fileUploader.onActivityResult(requestCode, data);
        }
    }

    public void showMenuPop(View target) {
        // Built on first use and reused, so the items and listener are set only once.
        if (menuPopup == null) {
            menuPopup = new CommonSpinnerPopup(mContext);
            List<CommonTextSelectEntity> dataList = new ArrayList<>();
            dataList.add(new CommonTextSelectEntity(uploadKey, "上传", R.drawable.ic_cloud_file_upload));
            dataList.add(new CommonTextSelectEntity(updateKey, "更新", R.drawable.ic_cloud_file_update));
            menuPopup.setItems(dataList);
            menuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    menuPopup.dismiss();
                    CommonTextSelectEntity selectEntity = menuPopup.getItem(position);
                    if (selectEntity == null) {
                        return;
                    }
                    if (TextUtils.equals(uploadKey, selectEntity.getKey())) {
                        showUploadPopup();
                    } else if (TextUtils.equals(updateKey, selectEntity.getKey())) {
                        // Update posts UPDATE_CLOUD_FILE_LIST with no payload, for any subscriber
                        // to act on.
                        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_CLOUD_FILE_LIST, null));
                    }
                }
            });
        }
        menuPopup.showAsDropDown(target, 0, 0);
    }

    private void showUploadPopup() {
        CloudFileUploadPopup cloudFileUploadPopup = new CloudFileUploadPopup(mContext);
        // The helper serves as the popup's listener, so the popup reports to the same helper that
        // later receives onActivityResult.
        cloudFileUploadPopup.setListener(fileUploader);
        cloudFileUploadPopup.showAtLocation(viewPager, Gravity.CENTER, 0, 0);
    }

    private void initUploader() {
        // Both callbacks are empty, so upload success and errors show nothing on this screen.
        fileUploader = new CloudFileHelper(mContext, new CloudFileHelper.ResultListener() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(Object t) {

            }
        });
    }

    private void initFragments() {
        recentFragment = new RecentCloudFileFragment();
        allFilesFragment = new AllCloudFileFragment();
        // The mode is passed to each fragment before the fragment is added to the pager's list.
        recentFragment.setCheckMode(chooseFileMode);
        allFilesFragment.setSelectMode(chooseFileMode);
        fragmentList.add(recentFragment);
        fragmentList.add(allFilesFragment);
    }

    private void initTabs() {
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText("最近");
        tabLayout.addTab(tab1, true);
        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText("全部文件");
        tabLayout.addTab(tab2);
        // Selecting a tab moves the pager to that tab's position.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initEvent() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPop(confirmButton);
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The posted payload is the selectedFiles list itself, sent even when it is empty,
                // and the screen closes right after.
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.GET_SELECT_CLOUD_FILE, selectedFiles));
                finish();
            }
        });
    }

    private void initToolBar() {
        titleText.setText("我的云盘");
        // Choose-file mode shows the confirm text, and normal mode shows the add button that opens
        // the menu.
        if (chooseFileMode) {
            rightText.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setImageResource(R.drawable.tianjia_icon);
        }
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.head_text);
        confirmButton = (ImageButton) findViewById(R.id.head_confirm_action);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        rightText = (TextView) findViewById(R.id.tv_head_right);
        initToolBar();
    }

    private void updateSelectedFiles(CloudFileBean cloudFileBean) {
        // Keeps at most one entry per file id. A known id that is now unchecked is removed, a
        // known id that is still checked is left as is, and an unknown id is added only if
        // checked. With A and B selected, unchecking B leaves [A], and then checking C gives [A,
        // C].
        for (CloudFileBean selectedFile : selectedFiles) {
            if (TextUtils.equals(selectedFile.getId(), cloudFileBean.getId())) {
                if (!cloudFileBean.isChecked()) {
                    // The removal inside the for-each is followed at once by return, so the
                    // iterator never advances after the change and no
                    // ConcurrentModificationException is thrown.
                    selectedFiles.remove(selectedFile);
                    LogUtils.Logger.log("tag", new Object[]{"---已选云盘文件 selectedFiles.size=" + selectedFiles.size()});
                }
                return;
            }
        }
        if (cloudFileBean.isChecked()) {
            selectedFiles.add(cloudFileBean);
            LogUtils.Logger.log("tag", new Object[]{"---已选云盘文件 selectedFiles.size=" + selectedFiles.size()});
        }
    }

    public static void launch(Context context, boolean chooseFile) {
        Intent intent = new Intent(context, CloudDiskActivity.class);
        // The extra name must match the one read in handleIntent.
        intent.putExtra("chooseFile", chooseFile);
        context.startActivity(intent);
    }

    class CloudFilePagerAdapter extends FragmentPagerAdapter {

        public CloudFilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two fragments in fragmentList.
            return 2;
        }
    }
}
