/*
 * Phone-style row with a name, a content value, an arrow and a bottom dividing line, all inflated
 * into this LinearLayout. Every setter writes straight to one child view and nothing is kept in
 * fields, so the views are the only state.
 */
package com.albetia.youguang.view.commonview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.youguang.R;

/**
 * 手机item，正常item 改了视图 增加个分割线属性
 */
public class CustomPhoneItemView extends LinearLayout {
    private ViewGroup wrapper;
    private TextView nameView;// item的名称
    private TextView contentView;// item内容
    private ImageView arrowView;// 箭头
    // 底部的分割线
    private View dividingLine;


    public CustomPhoneItemView(Context context) {
        super(context);
        initView(context);
    }

    public CustomPhoneItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomPhoneItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * itemview的初始化
     */
    public void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view itself, so wrapper is the row and the
        // cast to LinearLayout matches its class.
        wrapper = (LinearLayout) layoutInflater.inflate(R.layout.phone_item_layout, this, true);
        nameView = (TextView) wrapper.findViewById(R.id.item_name);
        contentView = (TextView) wrapper.findViewById(R.id.item_content);
        arrowView = (ImageView) wrapper.findViewById(R.id.item_arrow);
        dividingLine = wrapper.findViewById(R.id.item_dividingline);
    }

    /**
     * 处理点击事件
     */

    public void setClickListener(OnClickListener l) {
        // Since wrapper is this view, the whole row becomes clickable.
        wrapper.setClickable(true);
        wrapper.setOnClickListener(l);
    }


    /**
     * 设置arrowImage  修改到箭头  静态图片
     */
    public void setItemArrowDrawable(int resId) {
        // Takes a drawable resource id, replacing whatever image the layout gave the arrow.
        arrowView.setImageResource(resId);
    }

    /**
     * 设置是否展示箭头
     */
    public void setItemArrowVisibility(int visibility) {
        // Expects View.VISIBLE, INVISIBLE or GONE.
        arrowView.setVisibility(visibility);
    }

    /**
     * 设置item分割线
     */
    public void setItemLineVisibility(int visibility) {
        // Takes a visibility constant; for example, GONE on the last row of a group hides its
        // line.
        dividingLine.setVisibility(visibility);
    }

    /**
     * 设置文本颜色
     */
    public void highlightContent() {
        // Applies one fixed color to the content text; no method here sets it back.
        contentView.setTextColor(Color.parseColor("#609ef7"));
    }

    /**
     * 设置item内容
     */
    public void setItemcontent(String itemcontent) {
        contentView.setText(itemcontent);
    }

    /**
     * 设置item名称
     */
    public void setItemname(String itemname) {
        nameView.setText(itemname);
    }




}
