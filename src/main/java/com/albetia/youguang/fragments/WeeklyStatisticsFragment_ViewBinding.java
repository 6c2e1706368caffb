/*
 * Connects the fragment's fields to views in the inflated layout and routes taps to its
 * onViewClicked. The constructor looks up each view by id under source and assigns it to the
 * matching field of target; a lookup throws if the id is missing or the view has the wrong type,
 * naming the field in the message. Eight views get a DebouncingOnClickListener that forwards to
 * onViewClicked, and those views are also kept here so unbind can remove the listeners. After
 * unbind, the fragment's own view fields still point at the views.
 */
package com.albetia.youguang.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.albetia.youguang.R;
import com.albetia.youguang.view.commonview.WeeklyStatisticsItem;

public class WeeklyStatisticsFragment_ViewBinding implements Unbinder {
  /**
   * Each of these eight fields holds a view that received a click listener, kept only so unbind
   * can detach it.
   */
  private View viewItemNormal;

  private View viewItemAskLeave;

  private View viewItemLate;

  private View viewItemLeaveEarly;

  private View viewIvSelectorLeft;

  private View viewIvSelectorRight;

  private View viewItemOutside;

  private View viewTvRankDisplay;

  public WeeklyStatisticsFragment_ViewBinding(final WeeklyStatisticsFragment target, View source) {
    // Plain fields use findRequiredViewAsType, which does the lookup and the type check in one
    // call.
    target.rdbWeek = Utils.findRequiredViewAsType(source, R.id.rdb_week, "field 'rdbWeek'", RadioButton.class);
    target.rdbMonth = Utils.findRequiredViewAsType(source, R.id.rdb_month, "field 'rdbMonth'", RadioButton.class);
    target.rdgSwitch = Utils.findRequiredViewAsType(source, R.id.rdg_switch, "field 'rdgSwitch'", RadioGroup.class);
    target.tvAttendance = Utils.findRequiredViewAsType(source, R.id.tv_attendance, "field 'tvAttendance'", TextView.class);
    View view;
    // Views that are both a field and a click target are looked up once as a View, cast for the
    // field, and kept for unbind.
    view = Utils.findRequiredView(source, R.id.item_normal, "field 'itemNormal' and method 'onViewClicked'");
    target.itemNormal = Utils.castView(view, R.id.item_normal, "field 'itemNormal'", WeeklyStatisticsItem.class);
    viewItemNormal = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, and its flag is shared by all such listeners, so a fast double tap opens one
    // screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_outside, "field 'itemOutside' and method 'onViewClicked'");
    target.itemOutside = Utils.castView(view, R.id.item_outside, "field 'itemOutside'", WeeklyStatisticsItem.class);
    viewItemOutside = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_ask_leave, "field 'itemAskLeave' and method 'onViewClicked'");
    target.itemAskLeave = Utils.castView(view, R.id.item_ask_leave, "field 'itemAskLeave'", WeeklyStatisticsItem.class);
    viewItemAskLeave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_late, "field 'itemLate' and method 'onViewClicked'");
    target.itemLate = Utils.castView(view, R.id.item_late, "field 'itemLate'", WeeklyStatisticsItem.class);
    viewItemLate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_leave_early, "field 'itemLeaveEarly' and method 'onViewClicked'");
    target.itemLeaveEarly = Utils.castView(view, R.id.item_leave_early, "field 'itemLeaveEarly'", WeeklyStatisticsItem.class);
    viewItemLeaveEarly = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvRankTitle = Utils.findRequiredViewAsType(source, R.id.tv_rank_title, "field 'tvRankTitle'", TextView.class);
    // The rank label is the only TextView that is also a click target.
    view = Utils.findRequiredView(source, R.id.tv_rank_display, "field 'tvRankDisplay' and method 'onViewClicked'");
    target.tvRankDisplay = Utils.castView(view, R.id.tv_rank_display, "field 'tvRankDisplay'", TextView.class);
    viewTvRankDisplay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivTop2 = Utils.findRequiredViewAsType(source, R.id.iv_top2, "field 'ivTop2'", ImageView.class);
    target.ivLevel2 = Utils.findRequiredViewAsType(source, R.id.iv_level2, "field 'ivLevel2'", ImageView.class);
    target.tvNameTop2 = Utils.findRequiredViewAsType(source, R.id.tv_name_top2, "field 'tvNameTop2'", TextView.class);
    target.tvDepartmentTop2 = Utils.findRequiredViewAsType(source, R.id.tv_department_top2, "field 'tvDepartmentTop2'", TextView.class);
    target.ivTop1 = Utils.findRequiredViewAsType(source, R.id.iv_top1, "field 'ivTop1'", ImageView.class);
    target.ivLevel1 = Utils.findRequiredViewAsType(source, R.id.iv_level1, "field 'ivLevel1'", ImageView.class);
    target.tvNameTop1 = Utils.findRequiredViewAsType(source, R.id.tv_name_top1, "field 'tvNameTop1'", TextView.class);
    target.tvDepartmentTop1 = Utils.findRequiredViewAsType(source, R.id.tv_department_top1, "field 'tvDepartmentTop1'", TextView.class);
    target.ivTop3 = Utils.findRequiredViewAsType(source, R.id.iv_top3, "field 'ivTop3'", ImageView.class);
    target.ivLevel3 = Utils.findRequiredViewAsType(source, R.id.iv_level3, "field 'ivLevel3'", ImageView.class);
    target.tvNameTop3 = Utils.findRequiredViewAsType(source, R.id.tv_name_top3, "field 'tvNameTop3'", TextView.class);
    target.tvDepartmentTop3 = Utils.findRequiredViewAsType(source, R.id.tv_department_top3, "field 'tvDepartmentTop3'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    // The two arrows have no field in the fragment; they are looked up only to attach the click
    // handler, so the description names just the method.
    view = Utils.findRequiredView(source, R.id.iv_selector_left, "method 'onViewClicked'");
    viewIvSelectorLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_selector_right, "method 'onViewClicked'");
    viewIvSelectorRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    viewItemNormal.setOnClickListener(null);
    viewItemNormal = null;
    viewItemOutside.setOnClickListener(null);
    viewItemOutside = null;
    viewItemAskLeave.setOnClickListener(null);
    viewItemAskLeave = null;
    viewItemLate.setOnClickListener(null);
    viewItemLate = null;
    viewItemLeaveEarly.setOnClickListener(null);
    viewItemLeaveEarly = null;
    viewTvRankDisplay.setOnClickListener(null);
    viewTvRankDisplay = null;
    viewIvSelectorLeft.setOnClickListener(null);
    viewIvSelectorLeft = null;
    viewIvSelectorRight.setOnClickListener(null);
    viewIvSelectorRight = null;
  }
}
