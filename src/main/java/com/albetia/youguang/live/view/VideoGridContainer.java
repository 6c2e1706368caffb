/*
 * Shows up to four video streams, each in a cell that layers a small stats label over a
 * SurfaceView, laid out as full screen, two halves, a half above two quarters, or a two-by-two
 * grid. addVideo and removeVideo edit the uid order list and the uid-to-cell map, then relayout
 * removes every child and re-adds the cells in list order with parameters from
 * computeLayoutParams. While a StatsManager is set and enabled, run refreshes the labels every two
 * seconds on the main looper.
 */
package com.albetia.youguang.live.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.youguang.R;
import com.albetia.youguang.stats.StatsInfo;
import com.albetia.youguang.stats.StatsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频布局控件
 */
public class VideoGridContainer extends RelativeLayout implements Runnable {

    /**
     * Cells keyed by uid; each cell's id is its surface's hash code, which the layout rules use as
     * an anchor.
     */
    private SparseArray<ViewGroup> videoViews = new SparseArray<>(4);
    /**
     * Uids in display order; after relayout the i-th child belongs to the i-th uid, which run
     * relies on.
     */
    private List<Integer> streamOrder = new ArrayList<>(4);
    private StatsManager statsManager;
    private int marginBottom;

    private Handler handler;

    public VideoGridContainer(Context context) {
        super(context);
        init();
    }

    public VideoGridContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoGridContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this, so the background, margin and handler exist before any
     * stream is added.
     */
    private void init() {
        setBackgroundResource(R.drawable.live_room_bg);
        marginBottom = getResources().getDimensionPixelSize(R.dimen.live_stat_margin_bottom);
        handler = new Handler(getContext().getMainLooper());
    }

    /**
     * 新增View
     *
     * @param uid       -用户id
     * @param surface   -SufaceView视频流
     * @param isLocal   -true 近程视频流　|false 远程视频流
     */
    public void addVideo(int uid, SurfaceView surface, boolean isLocal) {
        if (surface == null) {
            return;
        }
        // 0 表示放在首位，-1 表示已满，不再添加视图
        int position;

        if (isLocal) {
            if (streamOrder.contains(0)) {
                streamOrder.remove((Integer) 0);       //强制转换成Integer，否则这里为0，remove时会从list中找索引为0的元素
                videoViews.remove(0);
            }
            // remove(0) here works by index, so the first uid in order is dropped, while the map
            // drops key 0; this keeps the list at four at most.
            if (streamOrder.size() == 4) { // full
                streamOrder.remove(0);
                videoViews.remove(0);
            }
            position = 0;
        } else {
            // Re-adding a remote uid that is already shown replaces its cell and moves it to the
            // end instead of duplicating it.
            if (streamOrder.contains(uid)) {
                streamOrder.remove((Integer) uid);
                videoViews.remove(uid);
            }

            // A fifth remote stream is ignored. Since position holds the uid, a remote uid of 0
            // also goes to the front. Example: with order [5, 7], a local uid 3 gives [3, 5, 7],
            // and a remote uid 9 then gives [3, 5, 7, 9].
            if (streamOrder.size() < 4) { // not full
                position = uid;
            } else {
                position = -1;
            }
        }

        //有空位时添加视图
        if (position != -1) {
            if (position == 0) {
                streamOrder.add(0, uid);
            } else {
                streamOrder.add(uid);
            }
            videoViews.append(uid, createVideoCell(surface));
            if (statsManager != null) {
                statsManager.addUserStats(uid, isLocal);
                if (statsManager.isEnabled()) {
                    // Cancelling before posting keeps a single two-second refresh loop however
                    // many streams are added.
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 2000L);
                }
            }
            relayout();
        }
    }

    /**
     * Create view
     *
     * @param surface
     * @return ViewGroup
     */
    private ViewGroup createVideoCell(SurfaceView surface) {
        //RelativeLayout父布局
        RelativeLayout item = new RelativeLayout(getContext());
        // The BELOW, RIGHT_OF and ALIGN_TOP rules in computeLayoutParams point at this id.
        item.setId(surface.hashCode());

        // surface参数
        item.addView(surface, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        TextView stats = new TextView(getContext());
        // run finds the label again by looking up the cell's hash code as an id.
        stats.setId(item.hashCode());
        //统计文本布局参数
        RelativeLayout.LayoutParams statsLp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        statsLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        statsLp.bottomMargin = marginBottom;
        // The left margin of 34 is in raw pixels, and the text size of 10 is in scaled pixels.
        statsLp.leftMargin = 34;
        stats.setTextColor(Color.WHITE);
        stats.setTextSize(10);
        item.addView(stats, statsLp);

        return item;
    }

    /**
     * 移除View
     *
     * @param uid     -用户id
     * @param isLocal -true 近程视频流　|false 远程视频流
     */
    public void removeVideo(int uid, boolean isLocal) {
        //移除远程或者近程
        if (isLocal && streamOrder.contains(0)) {
            // A local removal matches uid 0; if that is absent, or the stream is remote, the given
            // uid is removed when present.
            streamOrder.remove((Integer) 0);
            videoViews.remove(0);
        } else if (streamOrder.contains(uid)) {
            streamOrder.remove((Integer) uid);
            videoViews.remove(uid);
        }
        // As in addVideo, stats are only touched when a manager is set.
        if (statsManager != null) {
            statsManager.removeUserStats(uid);
        }

        relayout();

        // With no cells left the refresh loop is stopped; the next addVideo restarts it.
        if (getChildCount() == 0) {
            handler.removeCallbacks(this);
        }
    }

    private void relayout() {
        removeAllViews();
        int remoteViewCount = streamOrder.size();
        addVideosToLayout(remoteViewCount);
    }

    private void addVideosToLayout(int remoteUsers) {
        RelativeLayout.LayoutParams[] paramArr = computeLayoutParams(remoteUsers);

        for (int i = 0; i < remoteUsers; i++) {
            // 按uid取出视频视图
            ViewGroup videoCell = videoViews.get(streamOrder.get(i));
            //添加布局控制
            addView(videoCell, paramArr[i]);
        }
    }

    /**
     * Parameters are built cumulatively: each new index also rewrites earlier entries, so the loop
     * must run upward from 0. Example: at 1080 by 1920 with four cells, each cell gets 540 by 960.
     */
    private RelativeLayout.LayoutParams[] computeLayoutParams(int remoteUsers) {
        // Fixed sizes come from the last measure pass and are 0 before the container has been
        // measured.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        RelativeLayout.LayoutParams[] paramArr = new RelativeLayout.LayoutParams[remoteUsers];

        for (int i = 0; i < remoteUsers; i++) {

            //只有近程时－第一人铺满全屏
            if (i == 0) {
                paramArr[0] = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                paramArr[0].addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                paramArr[0].addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }

            //2人的时候 第二做半屏
            else if (i == 1) {
                paramArr[1] = new RelativeLayout.LayoutParams(width, height / 2);
                // The first cell keeps its full width but drops to the top half.
                paramArr[0].height = height / 2;
                //第二个参数的上方－第一个参数
                paramArr[1].addRule(RelativeLayout.BELOW, videoViews.get(streamOrder.get(0)).getId());
                paramArr[1].addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }

            //3人的时候 第三个半屏右下
            else if (i == 2) {
                paramArr[i] = new RelativeLayout.LayoutParams(width / 2, height / 2);
                // The second cell shrinks to the bottom-left quarter so the third fits beside it.
                paramArr[i - 1].width = width / 2;
                paramArr[i].addRule(RelativeLayout.RIGHT_OF, videoViews.get(streamOrder.get(i - 1)).getId());
                paramArr[i].addRule(RelativeLayout.ALIGN_TOP, videoViews.get(streamOrder.get(i - 1)).getId());
            }

            //4人的时候 第四个右下
            else if (i == 3) {
                paramArr[i] = new RelativeLayout.LayoutParams(width / 2, height / 2);
                paramArr[0].width = width / 2;
                // Passing 0 as the subject clears a rule, so the second cell moves to the top
                // right, the third to the bottom left, and the fourth fills the bottom right.
                paramArr[1].addRule(RelativeLayout.BELOW, 0);
                paramArr[1].addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                paramArr[1].addRule(RelativeLayout.RIGHT_OF, videoViews.get(streamOrder.get(0)).getId());
                paramArr[1].addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                paramArr[2].addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                paramArr[2].addRule(RelativeLayout.RIGHT_OF, 0);
                paramArr[2].addRule(RelativeLayout.ALIGN_TOP, 0);
                paramArr[2].addRule(RelativeLayout.BELOW, videoViews.get(streamOrder.get(0)).getId());

                paramArr[3].addRule(RelativeLayout.BELOW, videoViews.get(streamOrder.get(1)).getId());
                paramArr[3].addRule(RelativeLayout.RIGHT_OF, videoViews.get(streamOrder.get(2)).getId());
            }


        }

        return paramArr;
    }

    //清空所有视图并停止统计刷新
    private void reset() {
        // Clears the views, both collections and any pending refresh, so nothing survives
        // detaching.
        removeAllViews();
        videoViews.clear();
        streamOrder.clear();
        handler.removeCallbacks(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    @Override
    public void run() {
        // The loop only reposts while a manager is set and enabled, so disabling it ends the loop;
        // a missing label or null stats keeps the old text.
        if (statsManager != null && statsManager.isEnabled()) {
            int count = getChildCount();

            for (int i = 0; i < count; i++) {
                RelativeLayout item = (RelativeLayout) getChildAt(i);
                TextView tx = item.findViewById(item.hashCode());
                if (tx != null) {
                    StatsInfo info = statsManager.getStatsInfo(streamOrder.get(i));
                    String stats = info == null ? null : info.toString();
                    if (stats != null) {
                        tx.setText(stats);
                    }
                }
            }

            handler.postDelayed(this, 2000L);
        }
    }

    /**
     * Only stores the manager; streams added earlier are not registered with it, and the loop
     * starts on the next addVideo.
     */
    public void setStatsManager(StatsManager mgr) {
        statsManager = mgr;
    }

}
