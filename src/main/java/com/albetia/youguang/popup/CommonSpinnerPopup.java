/*
 * Shows a small dropdown list of CommonTextSelectEntity rows, sized to its content, for the caller
 * to anchor and fill. The list and adapter start empty. setItems swaps in the caller's list, the
 * click listener is attached straight to the ListView, and getItem reads rows back from the
 * adapter by position.
 */
package com.albetia.youguang.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.albetia.youguang.R;
import com.albetia.youguang.adapter.CommonSpinnerAdapter;
import com.albetia.youguang.model.CommonTextSelectEntity;

import java.util.ArrayList;
import java.util.List;

public class CommonSpinnerPopup extends PopupWindow {
    private Context context;
    private View rootView;
    private ListView listView;
    private List<CommonTextSelectEntity> items;
    private CommonSpinnerAdapter adapter;

    public CommonSpinnerPopup(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.common_spinner_pop, null);
        listView = (ListView) rootView.findViewById(R.id.listview);
        initView();
        initAdapter();
    }

    private void initView() {
        setOutsideTouchable(true);
        // Dismiss when the user taps above the popup content
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release above pop_layout's top dismisses; because the popup wraps its content,
                // this only covers space inside the inflated root.
                int height = rootView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && y < height) { dismiss(); }
                return true;
            }
        });
        setContentView(rootView);
        // Unlike the full-screen popups, it wraps its content and uses a fully transparent
        // background, so nothing behind is dimmed, and no animation style is set.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    private void initAdapter() {
        items = new ArrayList<>();
        adapter = new CommonSpinnerAdapter(context, items);
        listView.setAdapter(adapter);
    }

    public void setItems(List<CommonTextSelectEntity> list) {
        // Keeps the caller's list as items and passes it to the adapter, replacing the empty list
        // set up in the constructor.
        this.items = list;
        if (adapter != null) { adapter.setEntries(list); }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (listView != null) { listView.setOnItemClickListener(listener); }
    }

    public CommonTextSelectEntity getItem(int position) {
        // The adapter is created in the constructor, so this delegates to it; positions match the
        // list last passed to setItems.
        if (adapter != null) { return adapter.getItem(position); }
        return null;
    }
}
