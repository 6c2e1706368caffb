/*
 * Builds the whole input bar in code: a hidden reply bar; a row with the voice/keyboard toggle,
 * the text field, the hold-to-talk button, "+" and send; and a four-column panel of action buttons
 * followed by one image button per gif. Every user action becomes a call on the ChatBottomListener
 * set by the host, and actions are ignored while no listener is set. Text goes through send(),
 * which chooses a reply or plain text from mReplying. A voice recording runs from startRecord on
 * touch-down to stopRecord on release, or to recordCancel, with mRecorder and mVoiceFile holding
 * it in between.
 */
package com.albetia.youguang.im.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.youguang.im.ait.AitManager;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.util.SmileyParser;

import java.io.File;

/**
 * The chat input: text with a send button, hold-to-talk voice, and a "+" panel (photo, camera, call, own video,
 * location, card, file, cloud file, collection, gifs); a reply bar shows the message being answered.
 */
public class ChatBottomView extends LinearLayout {

    /**
     * Callbacks to the chat screen, each called from a click or touch handler of this view; each
     * "+" panel entry maps to one click method.
     */
    public interface ChatBottomListener {
        void clickCamera();

        void clickCard();

        void clickCloudFile();

        void clickCollect();

        void clickFile();

        void clickLocation();

        void clickPhoto();

        void clickVideo();

        /** the user's own videos (LocalVideoActivity, pick mode) */
        void clickLocalVideo();

        void sendGif(String name);

        void sendText(String text);

        /**
         * seconds is a whole number, rounded down and at least 1.
         */
        void sendVoice(String filePath, int seconds);

        /**
         * Called when a new recording starts, before the recorder is opened.
         */
        void stopVoicePlay();

        /** isNormalMessage false: the text answers the message shown in the reply bar */
        void replyMessage(String text, boolean isNormalMessage);
    }

    /**
     * Null until setChatBottomListener is called; every handler checks it before calling.
     */
    private ChatBottomListener mListener;
    private final TextView mReplyView;
    private final EditText mEditText;
    private final Button mVoiceModeButton;
    private final Button mRecordButton;
    private final Button mSendButton;
    private final GridLayout mMorePanel;
    /**
     * True from showReplyMessageView until a send or hideReplyMessageView; it decides between a
     * reply and a plain send.
     */
    private boolean mReplying;
    /**
     * Non-null only while recording; stopRecord and recordCancel release it and set it back to
     * null.
     */
    private MediaRecorder mRecorder;
    /**
     * The temp file in the cache dir for the current recording; it is deleted unless it is handed
     * to sendVoice.
     */
    private File mVoiceFile;
    /**
     * The wall-clock start time, used to compute the duration that is sent.
     */
    private long mRecordStart;

    public ChatBottomView(Context context) {
        this(context, null);
    }

    public ChatBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children stack from top to bottom in the order they are added: reply bar, input row, "+"
        // panel.
        setOrientation(VERTICAL);

        mReplyView = new TextView(context);
        mReplyView.setVisibility(GONE);
        // Tapping the reply bar cancels the reply.
        mReplyView.setOnClickListener(v -> hideReplyMessageView());
        addView(mReplyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        mVoiceModeButton = button(context, "语音");
        mEditText = new EditText(context);
        mRecordButton = button(context, "按住 说话");
        mRecordButton.setVisibility(GONE);
        Button moreButton = button(context, "+");
        mSendButton = button(context, "发送");
        inputRow.addView(mVoiceModeButton);
        // The text field and the record button both have weight 1 and only one is visible, so the
        // visible one takes the free width.
        inputRow.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(mRecordButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(moreButton);
        inputRow.addView(mSendButton);
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mMorePanel = new GridLayout(context);
        mMorePanel.setColumnCount(4);
        mMorePanel.setVisibility(GONE);
        addView(mMorePanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The panel's cells follow the order of these calls and then the gif loop, four to a row.
        more(context, "照片", () -> mListener.clickPhoto());
        more(context, "拍摄", () -> mListener.clickCamera());
        more(context, "音视频", () -> mListener.clickVideo());
        more(context, "视频", () -> mListener.clickLocalVideo());
        more(context, "位置", () -> mListener.clickLocation());
        more(context, "名片", () -> mListener.clickCard());
        more(context, "文件", () -> mListener.clickFile());
        more(context, "云盘", () -> mListener.clickCloudFile());
        more(context, "收藏", () -> mListener.clickCollect());
        for (final String gif : SmileyParser.Gifs.names()) {
            ImageButton gifButton = new ImageButton(context);
            // The name came from names(), so it is always in the table and the id is never -1
            // here.
            gifButton.setImageResource(SmileyParser.Gifs.textMapId(gif));
            gifButton.setContentDescription(gif);
            gifButton.setScaleType(ImageButton.ScaleType.FIT_CENTER);
            gifButton.setAdjustViewBounds(true);
            gifButton.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.sendGif(gif);
                }
            });
            mMorePanel.addView(gifButton, cell());
        }

        mSendButton.setOnClickListener(v -> send());
        // The "+" button only toggles the panel; it neither hides the keyboard nor switches the
        // input mode.
        moreButton.setOnClickListener(v -> mMorePanel.setVisibility(mMorePanel.getVisibility() == VISIBLE ? GONE : VISIBLE));
        mVoiceModeButton.setOnClickListener(v -> {
            // voice is the mode being switched to: a hidden record button means the switch is to
            // voice.
            boolean voice = mRecordButton.getVisibility() != VISIBLE;
            mRecordButton.setVisibility(voice ? VISIBLE : GONE);
            mEditText.setVisibility(voice ? GONE : VISIBLE);
            mVoiceModeButton.setText(voice ? "键盘" : "语音");
        });
        // Returning true consumes the whole gesture, so UP and CANCEL also arrive here and the
        // button's own click handling is bypassed.
        mRecordButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startRecord();
                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing with the finger above the button (negative y) discards the
                    // recording; releasing on or below the button sends it.
                    stopRecord(event.getY() >= 0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // If the system cancels the gesture, for example when a parent takes the
                    // touch, the recording is dropped.
                    recordCancel();
                    break;
            }
            return true;
        });
    }

    private static Button button(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        return button;
    }

    /**
     * Adds a text cell whose action runs only when a listener is set, so the lambdas passed in can
     * call mListener without a null check.
     */
    private void more(Context context, String text, Runnable action) {
        Button button = button(context, text);
        button.setOnClickListener(v -> {
            if (mListener != null) {
                action.run();
            }
        });
        mMorePanel.addView(button, cell());
    }

    /** A cell of the "+" panel: the four columns share the screen's width. */
    private static GridLayout.LayoutParams cell() {
        // Width 0 with a column weight of 1 makes GridLayout size the cells from the weight
        // instead of from each button's own width.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f));
        params.width = 0;
        return params;
    }

    public void setChatBottomListener(ChatBottomListener listener) {
        mListener = listener;
    }

    /** The group's @-mentions watch the text and write picked members into it. */
    public void addAitTextWatcher(final AitManager aitManager) {
        // The AitManager is the TextWatcher, so it sees every edit, including the insert below.
        mEditText.addTextChangedListener(aitManager);
        aitManager.setTextChangeListener((content, start) -> {
            // start is clamped to the text, so a stale position past the end appends instead of
            // throwing: start 12 on a 5-character text inserts at 5.
            int at = Math.max(0, Math.min(start, mEditText.getText().length()));
            mEditText.getText().insert(at, content);
            // Puts the cursor right after the inserted text.
            mEditText.setSelection(at + content.length());
        });
    }

    private void send() {
        String text = mEditText.getText().toString();
        // Text made only of whitespace is not sent and stays in the field, and nothing happens
        // without a listener.
        if (TextUtils.isEmpty(text.trim()) || mListener == null) {
            return;
        }
        // In reply mode, the raw text goes to replyMessage with isNormalMessage false and the
        // reply bar closes, so the next send is plain again.
        if (mReplying) {
            mListener.replyMessage(text, false);
            hideReplyMessageView();
        } else {
            mListener.sendText(text);
        }
        // The field is cleared only after a send; the AitManager watcher sees this change too.
        mEditText.setText("");
    }

    /** Answers this message with the next text sent. */
    public void showReplyMessageView(ChatMessage message) {
        // Only the flag is kept here, not the message.
        mReplying = true;
        // The message content is quoted only for type 1; other types show just the sender's name.
        mReplyView.setText("回复 " + (message.getFromUserName() == null ? "" : message.getFromUserName()) + "："
                + (message.getType() == 1 ? message.getContent() : ""));
        mReplyView.setVisibility(VISIBLE);
        mEditText.requestFocus();
    }

    private void hideReplyMessageView() {
        mReplying = false;
        mReplyView.setVisibility(GONE);
    }

    /** Closes the panels, stops a recording and forgets the reply. */
    public void reset() {
        // The input mode (voice or text) and any typed text are left as they are.
        mMorePanel.setVisibility(GONE);
        hideReplyMessageView();
        recordCancel();
    }

    private void startRecord() {
        if (mListener != null) {
            // Playback is stopped before the microphone is opened.
            mListener.stopVoicePlay();
        }
        try {
            // Each recording gets a new unique temp file; the one before it was already sent or
            // deleted.
            mVoiceFile = File.createTempFile("voice_", ".amr", getContext().getCacheDir());
            mRecorder = new MediaRecorder();
            // The setters follow MediaRecorder's required order: source, format, encoder, file,
            // then prepare and start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mVoiceFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            // The start time is taken only after start succeeds.
            mRecordStart = System.currentTimeMillis();
            mRecordButton.setText("松开 发送");
        } catch (Exception e) {
            // Any failure, such as a missing microphone permission, frees the recorder and deletes
            // the temp file.
            recordCancel();
        }
    }

    /** Ends the recording; a recording of a second or more is sent. */
    private void stopRecord(boolean send) {
        // An UP with no running recorder, because start failed or the recording was already
        // cancelled, does nothing.
        if (mRecorder == null) {
            return;
        }
        // The duration is rounded down: 1.9 s gives 1, while 0.8 s gives 0 and is not sent.
        int seconds = (int) ((System.currentTimeMillis() - mRecordStart) / 1000);
        File file = mVoiceFile;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when too little audio was captured, as on a very short tap; the
            // recording is then deleted instead of sent.
            send = false;
        }
        // The recorder is released on both paths, and the fields are cleared before the listener
        // call so that a new recording can start.
        mRecorder.release();
        mRecorder = null;
        mVoiceFile = null;
        mRecordButton.setText("按住 说话");
        // The file passes to the listener, and this view does not delete it.
        if (send && seconds >= 1 && mListener != null) {
            mListener.sendVoice(file.getAbsolutePath(), seconds);
        } else if (file != null) {
            file.delete();
        }
    }

    /** Drops a recording in progress. */
    public void recordCancel() {
        if (mRecorder != null) {
            try {
                // A failing stop is ignored because the recording is being thrown away anyway.
                mRecorder.stop();
            } catch (RuntimeException ignored) {
            }
            mRecorder.release();
            mRecorder = null;
        }
        // This step also runs when no recorder exists, so reset can call recordCancel at any time;
        // with nothing recording it only resets the button text.
        if (mVoiceFile != null) {
            mVoiceFile.delete();
            mVoiceFile = null;
        }
        mRecordButton.setText("按住 说话");
    }
}
