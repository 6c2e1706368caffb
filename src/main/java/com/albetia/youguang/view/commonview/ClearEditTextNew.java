/*
 * Compound input made of an inflated EditText and a clear icon, with this layout acting as the
 * EditText's TextWatcher. Each change forwards the text to the optional listener in onTextChanged,
 * and shows or hides the icon in afterTextChanged. Tapping the icon empties the field, which runs
 * the same path. The text, hint, filter and width setters pass straight to the inner EditText.
 */
package com.albetia.youguang.view.commonview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.albetia.youguang.R;

/**
 * 带删除按钮的输入框
 */
public class ClearEditTextNew extends RelativeLayout implements TextWatcher {
	private EditText editText;
	private ImageView cleanIcon;
	private OnTextChangedListener listener;

	public ClearEditTextNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ClearEditTextNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ClearEditTextNew(Context context) {
		super(context);
		initView(context);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// GONE rather than INVISIBLE, so the icon takes no space while the field is empty.
		if (s.length() > 0) {
			cleanIcon.setVisibility(VISIBLE);
		} else {
			cleanIcon.setVisibility(GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public CharSequence getText() {
		return editText.getText();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (listener != null) {
			listener.onTextChanged2(s);
		}
	}

	public void setFilters(InputFilter[] filters) {
		editText.setFilters(filters);
	}

	public void setHint(CharSequence hint) {
		editText.setHint(hint);
	}

	public void setMaxEms(int max) {
		editText.setMaxEms(max);
	}

	public void setOnTextWatcherListener(OnTextChangedListener listener) {
		this.listener = listener;
	}

	public void setText(CharSequence text) {
		// Null becomes empty text, so the selection call below always has a valid length.
		if (text == null) {
			text = "";
		}
		editText.setText(text);
		// 把光标移动到末尾
		editText.setSelection(editText.getText().length());
	}

	private void initView(Context context) {

		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.cleanedittext_layout, this, true);
		editText = (EditText) layout.findViewById(R.id.ed);

		cleanIcon = (ImageView) layout.findViewById(R.id.clean_icon);

		cleanIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the watcher too, so the listener receives the empty text and the
				// icon is hidden.
				editText.setText("");
			}
		});
		// Registered last, after both views are found, because the callbacks use cleanIcon.
		editText.addTextChangedListener(this);
	}

	/** 接口，用于文本改变 */
	public interface OnTextChangedListener {
		/** 监听edittext 实时变化 */
		void onTextChanged2(CharSequence s);
	}
}
