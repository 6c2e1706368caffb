/*
 * Checkable list row holding a name and a selection icon. setChecked stores the state and copies
 * it onto both views' selected state so their appearance follows, and toggle flips it through the
 * same path.
 */
package com.albetia.youguang.view.commonview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.youguang.R;

/**
 * 共同的text选中itemview
 */
public class CommonTextSelectItemView extends RelativeLayout implements
		Checkable {

	private TextView nameView;
	private ImageView selectedIconView;
	private boolean checked;

	public CommonTextSelectItemView(Context context) {
		this(context, null);
	}

	public CommonTextSelectItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_textselect_item_layout, this);
		nameView = (TextView) findViewById(R.id.name_tv);
		selectedIconView = (ImageView) findViewById(R.id.selected_icon);
	}

	/** 获取name */
	public String getName() {
		// Trimmed, so spaces around the shown name are not returned.
		return nameView.getText().toString().trim();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	/**
	 * 设置name
	 */
	public void setName(String name) {
		// Null and empty names both leave the view with empty text.
		if (!TextUtils.isEmpty(name)) {
			nameView.setText(name);
		} else {
			nameView.setText("");
		}
	}

	/**
	 * 设置string name
	 */
	public void setName(int id) {
		// The int is a string resource id, not a number to display.
		nameView.setText(id);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		selectedIconView.setSelected(checked);
		nameView.setSelected(checked);
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

}
