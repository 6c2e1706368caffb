/*
 * Stores the RTC token from the intent and builds the screen in code: a FrameLayout holding the
 * video grid and a leave button. For a broadcaster, it also adds a SurfaceView to the grid.
 * Leaving only finishes the activity.
 */
package com.albetia.youguang.live.ac;

import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.albetia.youguang.live.view.VideoGridContainer;
import com.albetia.youguang.stats.StatsManager;

/**
 * The live room of a daily-paper meeting (extras token and key_client_role, 1 = broadcaster):
 * the video grid with the local camera view for a broadcaster,
 * and a button that leaves the room.
 */
public class LiveActivity extends RtcBaseActivity {
    public static final String KEY_CLIENT_ROLE = "key_client_role";
    public static final int ROLE_BROADCASTER = 1;

    private VideoGridContainer videoGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = getIntent().getStringExtra("token");
        // Without a token extra, the token RtcBaseActivity already holds stays as it was.
        if (token != null) {
            setToken(token);
        }
        FrameLayout root = new FrameLayout(this);
        videoGrid = new VideoGridContainer(this);
        videoGrid.setStatsManager(new StatsManager(true));
        root.addView(videoGrid);
        Button leave = new Button(this);
        leave.setText("离开");
        leave.setOnClickListener(v -> finish());
        // Added after the grid, so the button is drawn above it in the frame.
        root.addView(leave, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // A missing role reads as 0, which takes the non-broadcaster path with no local view.
        if (getIntent().getIntExtra(KEY_CLIENT_ROLE, 0) == ROLE_BROADCASTER) {
            videoGrid.addVideo(0, new SurfaceView(this), true);
        }
    }
}
