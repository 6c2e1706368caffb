/*
 * Multi-line input with a counter showing the characters typed against a limit of 500. The inner
 * EditText gets a LengthFilter of that size. This layout acts as its TextWatcher, so on every
 * change it rewrites the counter and passes the new text to the optional listener.
 */
package com.albetia.youguang.view.commonview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.youguang.R;

/**
 * 自定义带有已输入字数显示的多行文本，最大字数为500
 *
 */
public class CutomerlimitEditText extends RelativeLayout implements TextWatcher {

    /** 文本EditText */
    private EditText editText;

    /** 用于展示已输入字数/最大字数 */
    private TextView countView;
    /**
     * Used for both the input filter and the counter text, so both show the same limit.
     */
    private int maxLength = 500;
    private RelativeLayout rootView;
    private OnChangeListener changeListener;

    public CutomerlimitEditText(Context context) {
        super(context);
        initView(context, null);
    }

    public CutomerlimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CutomerlimitEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = (RelativeLayout) layoutInflater.inflate(R.layout.limitedittext_layout, this, true);
        editText = (EditText) rootView.findViewById(R.id.ed);
        countView = (TextView) rootView.findViewById(R.id.tv);
        // The filter drops input past 500 characters, including pasted text and text passed to
        // setText.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.addTextChangedListener(this);
    }

    public CharSequence getText() {
        return editText.getText();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With 12 characters the counter reads 12/500.
        countView.setText(s.toString().length() + "/" + maxLength);
        if (changeListener != null) {
            // The listener receives the whole current text, not only the changed part.
            changeListener.onChanged(s.toString());
        }
    }

    /**
     * 设置错误信息
     */
    public void setError(CharSequence error) {
        editText.setError(error);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * 设置光标位置
     */
    public void setSelection(int index) {
        // The index must lie within the current text length, or EditText throws.
        editText.setSelection(index);
    }

    public void setText(CharSequence text) {
        // Null becomes empty text, so the cursor call below has a valid length. setText also
        // triggers the watcher, so the counter and the listener update.
        if (text == null) {
            text = "";
        }
        editText.setText(text);
        // 把光标移动到末尾
        editText.setSelection(editText.getText().length());
    }


    /** 接口，用于文本改变 */
    public interface OnChangeListener {
        /** 文本改变时回调当前文本 */
        void onChanged(String s);
    }
}
