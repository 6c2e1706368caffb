/*
 * Lists the logged-in user's recorded videos from VideoFileDao. When started with action 1, it
 * returns the tapped video to its caller. initData creates the list and the Handler before
 * initAdapter hands that same list to LocalVideoAdapter, so every later change edits this shared
 * list and then calls notifyDataSetChanged. Loading queries the DAO on a background thread and
 * posts the result back through mHandler. Pull-to-refresh repeats the load. The add button opens
 * VideoRecordActivity, and its result is saved to the DAO and placed at the top of the list.
 */
package com.albetia.youguang.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.BaseActivity;
import com.albetia.youguang.im.adapter.LocalVideoAdapter;
import com.albetia.youguang.im.db.InternationalizationHelper;
import com.albetia.youguang.im.db.dao.VideoFileDao;
import com.albetia.youguang.im.model.VideoFile;
import com.albetia.youguang.im.util.TimeUtils;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频列表
 */
public class LocalVideoActivity extends BaseActivity {
    /**
     * Pairs the startActivityForResult call on the add button with the check in onActivityResult.
     */
    private static final int ADD_VIDEO_REQUEST_CODE = 1;
    private int mAction = 0;// 0：默认浏览； 1：选择；
    private ViewGroup rl_head;
    private ImageButton head_back_action;
    private ImageButton head_confirm_action;
    private TextView head_text;
    // 刷新相关
    private Handler mHandler;
    private SwipeRefreshLayout refreshLayout;
    private ListView lv_list;
    private LocalVideoAdapter mAdapter;

    /**
     * The adapter holds this same instance, so it is cleared and refilled rather than reassigned.
     */
    private List<VideoFile> mVideoFiles;// 视频文件列表

    @Override
    protected void handEventBus(EventBusData eventBusData) {

    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            mAction = intent.getIntExtra("action", 0);
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_video);
        // This must run before initAdapter, which would otherwise receive a null list, and before
        // loadData, which posts through mHandler.
        initData();
        initView();
        initAdapter();
        initEvent();
        loadData();
    }

    private void initData() {
        mVideoFiles = new ArrayList<VideoFile>();
        // Bound to the looper of the thread running initContentView, so load results posted here
        // update the views on that thread.
        mHandler = new Handler();
    }

    private void initToolBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarColor(R.color.green);
        bar.fitsSystemWindows(true);
        bar.init();
        head_back_action = (ImageButton) findViewById(R.id.head_back_action);
        head_confirm_action = (ImageButton) findViewById(R.id.head_confirm_action);
        head_text = (TextView) findViewById(R.id.head_text);
        head_confirm_action.setVisibility(View.VISIBLE);
        head_confirm_action.setImageResource(R.drawable.add_icon);
        head_text.setText("本地视频");
        rl_head = (ViewGroup) findViewById(R.id.rl_head);
        rl_head.setBackgroundResource(R.color.green);
    }

    private void initView() {
        initToolBar();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        lv_list = (ListView) findViewById(R.id.lv_list);
        refreshLayout.setColorSchemeResources(R.color.green);
    }

    private void initAdapter() {
        mAdapter = new LocalVideoAdapter(mContext, mVideoFiles);
        lv_list.setAdapter(mAdapter);
    }

    private void initEvent() {
        head_back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        head_confirm_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recorder. A successful result is handled in onActivityResult.
                startActivityForResult(new Intent(LocalVideoActivity.this, VideoRecordActivity.class), ADD_VIDEO_REQUEST_CODE);
            }
        });

        // 下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // 视频列表的点击事件
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In browse mode (any action other than 1), taps are ignored.
                if (mAction == 1) {// 选择：将选中的视频返回
                    // The row id is cast to an int and used as the index into mVideoFiles.
                    VideoFile mVideoFile = mVideoFiles.get((int) id);
                    // A record with no stored path cannot be returned, so the user is warned
                    // instead.
                    if (TextUtils.isEmpty(mVideoFile.getFilePath())) {// 本地路径为空
                        ToastUtils.showShortToast(LocalVideoActivity.this, InternationalizationHelper.getString("JXAlert_NotHaveFile"));
                        return;
                    }
                    // 判断文件是否存在
                    File fileIsExists = new File(mVideoFile.getFilePath());
                    // The database row may outlive the file on disk, so the file's existence is
                    // checked before it is returned.
                    if (!fileIsExists.exists()) {
                        ToastUtils.showShortToast(LocalVideoActivity.this, InternationalizationHelper.getString("JXAlert_NotHaveFile"));
                        return;
                    }
                    Intent intent = new Intent();
                    // The caller receives the database id, path and length under these extra keys.
                    intent.putExtra("select_id", mVideoFile.get_id());
                    intent.putExtra("file_path", mVideoFile.getFilePath());
                    intent.putExtra("time_len", mVideoFile.getFileLength());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * 加载数据（在数据库中的数据）
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Times the query so the list update can be held until about 200 ms after the load
                // started.
                final long beginTime = System.currentTimeMillis();
                final List<VideoFile> videos = VideoFileDao.getInstance().getVideoFiles(BaseApplication.getInstance().mLoginUser.getUserId());
                long finishTime = System.currentTimeMillis();
                // For example, a 50 ms query gives a 150 ms delay, and a 300 ms query gives -100,
                // which is clamped to 0 below.
                long delayTime = 200 - (finishTime - beginTime);
                if (delayTime < 0) {
                    delayTime = 0;
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first means a null or empty query result leaves the list empty
                        // rather than stale.
                        mVideoFiles.clear();
                        if (videos != null && videos.size() > 0) {
                            mVideoFiles.addAll(videos);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Stops the pull-to-refresh spinner, whether the load came from a swipe or
                        // from initContentView.
                        refreshLayout.setRefreshing(false);
                    }
                }, delayTime);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful recorder result that carries data is recorded.
        if (requestCode == ADD_VIDEO_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String filePath = data.getStringExtra("result_file_path");
            long timeLen = data.getLongExtra("result_time_len", 0);
            // A missing or non-positive duration falls back to 10000.
            if (timeLen <= 0) {
                timeLen = 10000;
            }
            long fileSize = data.getLongExtra("result_file_size", 0);
            // A missing or non-positive size falls back to 10240.
            if (fileSize <= 0) {
                fileSize = 10240;
            }

            VideoFile videoFile = new VideoFile();
            videoFile.setCreateTime(TimeUtils.f_long_2_str(System.currentTimeMillis()));
            videoFile.setFileLength(timeLen);
            videoFile.setFileSize(fileSize);
            videoFile.setFilePath(filePath);
            videoFile.setOwnerId(BaseApplication.getInstance().mLoginUser.getUserId());
            // The new video is saved for the current owner so that later loads include it.
            VideoFileDao.getInstance().addVideoFile(videoFile);
            // Inserting at index 0 shows the newest video first without running a full reload.
            mVideoFiles.add(0, videoFile);// 将文件添加至列表首位
            mAdapter.notifyDataSetChanged();
        }
    }
}
