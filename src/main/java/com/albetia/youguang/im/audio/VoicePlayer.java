/*
 * Wraps a single MediaPlayer. play releases any previous player, prepares the new one
 * synchronously and starts it. A main-thread Handler then reports the elapsed seconds once per
 * second. Completion, error, stop and a new play all end in release, which cancels the tick before
 * freeing the player.
 */
package com.albetia.youguang.im.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/** Plays one voice message at a time, telling the seconds played, the end and errors. */
public class VoicePlayer {

    public interface OnMediaStateChange {
        void onSecondsChange(int currentSecond);

        void onFinishPlay(MediaPlayer player);

        void onErrorPlay();
    }

    private MediaPlayer mPlayer;
    private OnMediaStateChange mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mSeconds;
    /**
     * Stops rescheduling once the player is released or no listener is set; the first report comes
     * one second after start and carries 1.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mListener != null) {
                mListener.onSecondsChange(++mSeconds);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public void setOnMediaStateChangeListener(OnMediaStateChange listener) {
        mListener = listener;
    }

    public void play(String filePath) throws Exception {
        release();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        mSeconds = 0;
        // release runs before the callback, so the listener receives a player that has already
        // been released.
        player.setOnCompletionListener(mp -> {
            release();
            if (mListener != null) {
                mListener.onFinishPlay(mp);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            release();
            if (mListener != null) {
                mListener.onErrorPlay();
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        player.setDataSource(filePath);
        // prepare blocks and throws on an unreadable path; play then throws before any tick is
        // posted.
        player.prepare();
        player.start();
        mHandler.postDelayed(mTick, 1000);
    }

    /** Stops the voice playing now. */
    public void stop() {
        release();
    }

    /** Stops the voice playing now, before another one starts. */
    public void keepStop() {
        release();
    }

    private void release() {
        // Cancelled first, so a pending tick cannot report after the player is gone.
        mHandler.removeCallbacks(mTick);
        if (mPlayer != null) {
            try {
                // stop throws IllegalStateException in some player states; the exception is
                // swallowed so release still runs.
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
}
