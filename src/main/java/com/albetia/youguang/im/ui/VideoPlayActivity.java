/*
 * Uses a bare VideoView as the whole screen; the path is parsed as a Uri, and playback starts at
 * once.
 */
package com.albetia.youguang.im.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays a local video (extra file_path) with the system's controls. */
public class VideoPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("file_path")));
        // Finishing when playback completes returns to the caller without a tap.
        video.setOnCompletionListener(mp -> finish());
        video.start();
    }
}
