/*
 * EditText that shows a clear icon as its right compound drawable only while it holds text, and
 * empties itself when a touch is released on that icon. A TextWatcher calls updateClearIcon after
 * every change and once at init, and that call also tells the optional listener whether text is
 * present.
 */
package com.albetia.youguang.view.commonview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.albetia.youguang.R;

public class ClearEditText extends EditText {
	private Drawable clearIcon;
	private OnEmptyChangeListener listener;
	private Context context;

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * 判断EditText是否为空
	 */
	private void updateClearIcon() {
		// Removing the drawable when empty also shrinks the total right padding back to the plain
		// padding, which turns off the touch area checked in onTouchEvent.
		if (length() < 1) {
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			if (listener != null) {
				listener.onEmptyChanged(false);
			}
		} else {
			setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
			if (listener != null) {
				listener.onEmptyChanged(true);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {

		super.finalize();
	}

	/**
	 * 获取一个onEmptyChangeListener监听事件
	 */
	public OnEmptyChangeListener getIsemptyListener() {
		return listener;
	}

	/**
	 * 点击右侧清除图标区域时清空文本
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clearIcon != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				boolean isClean = false;
				// The hit area lies between the start of the right drawable area and the inner
				// padding edge. With no drawable both bounds are equal, so the strict comparisons
				// reject every touch.
				if (event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < (getWidth() - getPaddingRight())) {
					isClean = true;
				}
				if (isClean) {
					// Clearing fires the watcher, which hides the icon and reports false to the
					// listener.
					setText("");
				}
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 设置一个onEmptyChangeListener监听事件
	 */
	public void setIsemptyListener(OnEmptyChangeListener isemptyListener) {
		listener = isemptyListener;

	}

	/**
	 * 初始化View
	 * */
	private void initView() {
		clearIcon = context.getResources().getDrawable(R.drawable.edit_clean_icon);

		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				updateClearIcon();
			}
		});
		updateClearIcon();
	}

	/**
	 * 接口：是否为空的监听事件
	 */
	public interface OnEmptyChangeListener {

		/** 是否有内容，有内容时为true */
		void onEmptyChanged(boolean hasText);
	}

}
