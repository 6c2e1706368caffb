/*
 * Wires AttendanceStatisticsActivity's @BindView fields and @OnClick handler to the inflated
 * views, in ButterKnife's binding form. The constructor looks up each id under source, casts it
 * and stores it on the target. It gives head_back_action and ll_group debouncing click listeners
 * that forward to onViewClicked. unbind reverses all of this and may run only once.
 */
package com.albetia.youguang.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.albetia.youguang.R;

public class AttendanceStatisticsActivity_ViewBinding implements Unbinder {
    private AttendanceStatisticsActivity target;

    /**
     * Kept so unbind can detach the click listeners after the target fields are cleared.
     */
    private View headBackActionView;

    private View llGroupView;

    public AttendanceStatisticsActivity_ViewBinding(final AttendanceStatisticsActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with a message naming the field when the id is absent from the
        // layout, so a layout that drops one of these views fails at bind time.
        view = Utils.findRequiredView(source, R.id.head_back_action, "field 'headBackAction' and method 'onViewClicked'");
        target.headBackAction = Utils.castView(view, R.id.head_back_action, "field 'headBackAction'", ImageButton.class);
        headBackActionView = view;
        // DebouncingOnClickListener ignores clicks that arrive while an earlier one is still
        // pending, so a quick double tap does not run onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.headText = Utils.findRequiredViewAsType(source, R.id.head_text, "field 'headText'", TextView.class);
        target.tvGotoList = Utils.findRequiredViewAsType(source, R.id.tv_goto_list, "field 'tvGotoList'", TextView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_statistics, "field 'viewPager'", ViewPager.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.tvGroup = Utils.findRequiredViewAsType(source, R.id.tv_group, "field 'tvGroup'", TextView.class);
        target.ivGroupArrow = Utils.findRequiredViewAsType(source, R.id.iv_group_arrow, "field 'ivGroupArrow'", ImageView.class);
        target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.ll_group, "field 'llGroup' and method 'onViewClicked'");
        target.llGroup = Utils.castView(view, R.id.ll_group, "field 'llGroup'", LinearLayout.class);
        llGroupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        AttendanceStatisticsActivity target = this.target;
        // Clearing target below makes a second unbind throw here instead of repeating the cleanup.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headBackAction = null;
        target.headText = null;
        target.tvGotoList = null;
        target.viewPager = null;
        target.mTabLayout = null;
        target.tvGroup = null;
        target.ivGroupArrow = null;
        target.llContent = null;
        target.llGroup = null;

        // Removing the listeners drops their references to the target activity.
        headBackActionView.setOnClickListener(null);
        headBackActionView = null;
        llGroupView.setOnClickListener(null);
        llGroupView = null;
    }
}
