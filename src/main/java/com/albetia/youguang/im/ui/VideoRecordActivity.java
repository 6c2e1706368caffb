/*
 * One button drives a two-state recorder: a null mRecorder means idle, so the first tap calls
 * start and the next calls stop. start sets up MediaRecorder in the order it requires (sources,
 * format, encoders, output file, then prepare and start), and any failure cancels the screen. stop
 * measures the length from mStart and returns the file's path, length and size.
 */
package com.albetia.youguang.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.widget.Button;

import java.io.File;

/**
 * Records a video with the camera; the first tap starts, the second stops and returns result_file_path,
 * result_time_len (ms) and result_file_size (bytes).
 */
public class VideoRecordActivity extends Activity {
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Button button = new Button(this);
        button.setText("开始录制");
        button.setOnClickListener(v -> {
            if (mRecorder == null) {
                start();
                button.setText("完成");
            } else {
                stop();
            }
        });
        setContentView(button);
    }

    private void start() {
        try {
            File dir = getExternalFilesDir("Movies");
            // Saved in the app's external Movies folder, or in its internal files folder when that
            // is unavailable; the name is VID_ plus the current milliseconds.
            mFile = new File(dir == null ? getFilesDir() : dir, "VID_" + System.currentTimeMillis() + ".mp4");
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            // Taken only after start succeeds, so the length covers recording time alone.
            mStart = System.currentTimeMillis();
        } catch (Exception e) {
            release();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void stop() {
        // Length in ms: a start at 10000 and a stop at 25500 give 15500.
        long length = System.currentTimeMillis() - mStart;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example on a stop right after start; the result is then cancelled.
            mRecorder.stop();
        } catch (RuntimeException e) {
            release();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        release();
        Intent result = new Intent();
        result.putExtra("result_file_path", mFile.getAbsolutePath());
        result.putExtra("result_time_len", length);
        result.putExtra("result_file_size", mFile.length());
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Can run more than once: after the first call the null check makes it do nothing, as in
     * onDestroy after stop.
     */
    private void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }
}
