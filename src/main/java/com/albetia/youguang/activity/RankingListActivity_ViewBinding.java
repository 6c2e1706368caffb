/*
 * Connects RankingListActivity's four view fields and its back-button click to views found inside
 * source, and undoes this in unbind. Each lookup is required, so a missing id or a view of the
 * wrong type fails here with the quoted field name in the error. The back view is kept so unbind
 * can remove its listener; a second unbind finds target null and throws IllegalStateException.
 */
package com.albetia.youguang.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.albetia.youguang.R;

public class RankingListActivity_ViewBinding implements Unbinder {
    private RankingListActivity target;

    private View viewHeadBackAction;

    @UiThread
    public RankingListActivity_ViewBinding(final RankingListActivity target, View source) {
        this.target = target;

        View view;
        target.headText = Utils.findRequiredViewAsType(source, R.id.head_text, "field 'headText'", TextView.class);
        target.tvGotoList = Utils.findRequiredViewAsType(source, R.id.tv_goto_list, "field 'tvGotoList'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
        target.llEmptyView = Utils.findRequiredViewAsType(source, R.id.ll_empty_view, "field 'llEmptyView'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.head_back_action, "method 'onViewClicked'");
        viewHeadBackAction = view;
        // The debouncing listener ignores rapid repeat taps, so a double tap does not call
        // onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        RankingListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headText = null;
        target.tvGotoList = null;
        target.mRecyclerView = null;
        target.llEmptyView = null;

        viewHeadBackAction.setOnClickListener(null);
        viewHeadBackAction = null;
    }
}
