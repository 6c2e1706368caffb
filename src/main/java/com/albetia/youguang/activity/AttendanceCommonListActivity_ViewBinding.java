/*
 * Assigns AttendanceCommonListActivity's bound fields from views found under a source view and
 * routes back-button clicks to onViewClicked; unbind undoes this once.
 */
package com.albetia.youguang.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.albetia.youguang.R;
import com.albetia.youguang.view.commonview.PullToPinnedHeaderRefreshRecyclerView;

public class AttendanceCommonListActivity_ViewBinding implements Unbinder {
    private AttendanceCommonListActivity target;

    /**
     * Kept so that unbind can remove the click listener installed in the constructor.
     */
    private View headBackView;

    public AttendanceCommonListActivity_ViewBinding(final AttendanceCommonListActivity target, View source) {
        this.target = target;

        View view;
        // The required-view lookup throws when the id is absent, so the layout must contain every
        // view bound here.
        view = Utils.findRequiredView(source, R.id.head_back_action, "field 'headBackAction' and method 'onViewClicked'");
        target.headBackAction = Utils.castView(view, R.id.head_back_action, "field 'headBackAction'", ImageButton.class);
        headBackView = view;
        // DebouncingOnClickListener ignores repeat clicks in quick succession, so rapid taps call
        // onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.headText = Utils.findRequiredViewAsType(source, R.id.head_text, "field 'headText'", TextView.class);
        target.tvGotoList = Utils.findRequiredViewAsType(source, R.id.tv_goto_list, "field 'tvGotoList'", TextView.class);
        target.pullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_view, "field 'pullToRefreshView'", PullToPinnedHeaderRefreshRecyclerView.class);
        target.llEmptyView = Utils.findRequiredViewAsType(source, R.id.ll_empty_view, "field 'llEmptyView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        AttendanceCommonListActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headBackAction = null;
        target.headText = null;
        target.tvGotoList = null;
        target.pullToRefreshView = null;
        target.llEmptyView = null;

        headBackView.setOnClickListener(null);
        headBackView = null;

    }
}
