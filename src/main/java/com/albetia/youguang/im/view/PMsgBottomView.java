/*
 * Builds, in code, a horizontal row of a stretching text field and a send button, and starts
 * hidden. A host registers a PMsgBottomListener, may set a hint, then calls show to reveal the row
 * and raise the keyboard. The button passes the typed text to the listener. hide lowers the
 * keyboard and hides the row, and reset empties the field. Sending itself neither clears the text
 * nor hides the row.
 */
package com.albetia.youguang.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** The comment input under a circle post: text and a send button; hidden until a comment is started. */
public class PMsgBottomView extends LinearLayout {

    /**
     * Implemented by the host; it receives the text untrimmed, exactly as typed.
     */
    public interface PMsgBottomListener {
        void sendText(String text);
    }

    private final EditText mEditText;
    private PMsgBottomListener mListener;

    public PMsgBottomView(Context context) {
        this(context, null);
    }

    public PMsgBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        // Width 0 with weight 1 lets the field take all the width the button leaves.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(send);
        send.setOnClickListener(v -> {
            String text = mEditText.getText().toString();
            // Blank or whitespace-only text is dropped, and so is a click before a listener is
            // set; the untrimmed text is what gets sent, so "  hi " arrives with its spaces.
            if (!TextUtils.isEmpty(text.trim()) && mListener != null) {
                mListener.sendText(text);
            }
        });
        // Hidden from the start, so nothing shows until show is called.
        setVisibility(GONE);
    }

    public void setPMsgBottomListener(PMsgBottomListener listener) {
        mListener = listener;
    }

    public void setHintText(String hint) {
        mEditText.setHint(hint);
    }

    public void show() {
        setVisibility(VISIBLE);
        // The field takes focus before showSoftInput so the keyboard request has a focused target.
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEditText, 0);
        }
    }

    public void hide() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The field's window token names the window whose keyboard is closed; the keyboard
            // goes down before the row becomes GONE.
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
        setVisibility(GONE);
    }

    /** Clears the text and the hint. */
    public void reset() {
        mEditText.setText("");
        mEditText.setHint("");
    }
}
