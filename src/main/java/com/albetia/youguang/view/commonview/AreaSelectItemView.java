/*
 * Row view for an area list that inflates its own layout and implements Checkable, so a list in
 * choice mode can set its checked state. setChecked mirrors that state onto the icon and name
 * views as their selected state, which drives their look, while the boolean itself lives only in
 * this view.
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
 * <ul>
 * <li>Description: 自定义的listview一个item的父布局</li>
 * </ul>
 */
public class AreaSelectItemView extends RelativeLayout implements Checkable {

	private TextView areaNameView;
	private ImageView selectedIconView;
	private boolean checked;

	public AreaSelectItemView(Context context) {
		this(context, null);
	}

	public AreaSelectItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.listview_item_layout, this);
		areaNameView = (TextView) findViewById(R.id.area_name);
		selectedIconView = (ImageView) findViewById(R.id.selected_icon);
	}

	/** 获取城市名称 */
	public String getAreaName() {
		// Trimmed, so leading or trailing spaces in the shown name are not returned.
		return areaNameView.getText().toString().trim();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	/**
	 * 设置城市名称
	 * 
	 * @param areaName
	 *            城市的名称
	 */
	public void setAreaName(String areaName) {
		// Null and empty names both clear the text instead of passing null to setText.
		if (!TextUtils.isEmpty(areaName)) {
			areaNameView.setText(areaName);
		} else {
			areaNameView.setText("");
		}
	}

	/**
	 * 设置string地址名称
	 * 
	 * @param cityNameStringId
	 *            城市名称string的id
	 */
	public void setAreaName(int cityNameStringId) {
		areaNameView.setText(cityNameStringId);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		selectedIconView.setSelected(checked);
		areaNameView.setSelected(checked);
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
