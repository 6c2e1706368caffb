/*
 * Connects DailyStatisticsFragment to its inflated layout: ButterKnife.bind looks up this class,
 * whose constructor fills each annotated view field by id and routes clicks on six views to
 * onViewClicked. Every lookup is required, so a missing id or a wrong view type throws at bind
 * time, with the field or method name in the message. unbind detaches only the click listeners and
 * drops this object's own references to those views.
 */
package com.albetia.youguang.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.albetia.youguang.R;
import com.albetia.youguang.view.commonview.CircleProgressBar;

public class DailyStatisticsFragment_ViewBinding implements Unbinder {
  /**
   * References to the six clickable views, kept only so unbind can remove their listeners.
   */
  private View viewTvDate;

  private View viewLlLate;

  private View viewLlLeaveEarly;

  private View viewLlOvertime;

  private View viewLlCardShortage;

  private View viewTvRankDisplay;

  public DailyStatisticsFragment_ViewBinding(final DailyStatisticsFragment target, View source) {
    // The constructor runs inside ButterKnife.bind in onCreateView, before any fragment code reads
    // these fields.
    target.colorProgressView = Utils.findRequiredViewAsType(source, R.id.color_progress_view, "field 'colorProgressView'", CircleProgressBar.class);
    View view;
    // tv_date is both a bound field and a click target, so it is found once as a plain View and
    // then cast to TextView.
    view = Utils.findRequiredView(source, R.id.tv_date, "field 'tvDate' and method 'onViewClicked'");
    target.tvDate = Utils.castView(view, R.id.tv_date, "field 'tvDate'", TextView.class);
    viewTvDate = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread has finished with
    // the previous one, so a double tap opens only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvLate = Utils.findRequiredViewAsType(source, R.id.tv_late, "field 'tvLate'", TextView.class);
    target.tvLeaveEarly = Utils.findRequiredViewAsType(source, R.id.tv_leave_early, "field 'tvLeaveEarly'", TextView.class);
    target.tvOvertime = Utils.findRequiredViewAsType(source, R.id.tv_overtime, "field 'tvOvertime'", TextView.class);
    target.tvCardShortage = Utils.findRequiredViewAsType(source, R.id.tv_card_shortage, "field 'tvCardShortage'", TextView.class);
    target.tvRankTitle = Utils.findRequiredViewAsType(source, R.id.tv_rank_title, "field 'tvRankTitle'", TextView.class);
    target.ivTop2 = Utils.findRequiredViewAsType(source, R.id.iv_top2, "field 'ivTop2'", ImageView.class);
    target.tvNameTop2 = Utils.findRequiredViewAsType(source, R.id.tv_name_top2, "field 'tvNameTop2'", TextView.class);
    target.tvDepartmentTop2 = Utils.findRequiredViewAsType(source, R.id.tv_department_top2, "field 'tvDepartmentTop2'", TextView.class);
    target.ivTop1 = Utils.findRequiredViewAsType(source, R.id.iv_top1, "field 'ivTop1'", ImageView.class);
    target.tvNameTop1 = Utils.findRequiredViewAsType(source, R.id.tv_name_top1, "field 'tvNameTop1'", TextView.class);
    target.tvDepartmentTop1 = Utils.findRequiredViewAsType(source, R.id.tv_department_top1, "field 'tvDepartmentTop1'", TextView.class);
    target.ivTop3 = Utils.findRequiredViewAsType(source, R.id.iv_top3, "field 'ivTop3'", ImageView.class);
    target.tvNameTop3 = Utils.findRequiredViewAsType(source, R.id.tv_name_top3, "field 'tvNameTop3'", TextView.class);
    target.tvDepartmentTop3 = Utils.findRequiredViewAsType(source, R.id.tv_department_top3, "field 'tvDepartmentTop3'", TextView.class);
    // The four counter rows and the rank link have no field; they are looked up only to attach the
    // click route, and the description string names the method for the error message.
    view = Utils.findRequiredView(source, R.id.ll_late, "method 'onViewClicked'");
    viewLlLate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_leave_early, "method 'onViewClicked'");
    viewLlLeaveEarly = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_overtime, "method 'onViewClicked'");
    viewLlOvertime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_card_shortage, "method 'onViewClicked'");
    viewLlCardShortage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rank_display, "method 'onViewClicked'");
    viewTvRankDisplay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Must run at most once, after which these views no longer forward clicks; the fragment's view
    // fields are not changed here.
    viewTvDate.setOnClickListener(null);
    viewTvDate = null;
    viewLlLate.setOnClickListener(null);
    viewLlLate = null;
    viewLlLeaveEarly.setOnClickListener(null);
    viewLlLeaveEarly = null;
    viewLlOvertime.setOnClickListener(null);
    viewLlOvertime = null;
    viewLlCardShortage.setOnClickListener(null);
    viewLlCardShortage = null;
    viewTvRankDisplay.setOnClickListener(null);
    viewTvRankDisplay = null;
  }
}
