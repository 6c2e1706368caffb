/*
 * Bottom sheet with a four-column grid holding a single entry keyed "other_open" and a cancel
 * button. init sets up the window, then the grid, which creates the adapter, then the entries. The
 * entries step needs the adapter, so that order must hold. A grid click looks up the entity by
 * position and hands it to a SharePopup.ShareItemClickListener without dismissing. Only the cancel
 * button or a tap above the panel closes the popup.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.albetia.youguang.R;
import com.albetia.youguang.adapter.SharePlatformAdapter;
import com.albetia.youguang.model.SharePlatformEntity;

import java.util.ArrayList;
import java.util.List;

public class OpenWayPopup extends PopupWindow {
    private View rootView;
    private Context context;
    private SharePlatformAdapter adapter;
    private GridView gridView;
    private Button cancelButton;
    private List<SharePlatformEntity> shareEntities;
    /**
     * Reuses SharePopup's callback type, so one handler can serve both popups.
     */
    private SharePopup.ShareItemClickListener itemClickListener;

    public OpenWayPopup(Context context) {
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.more_open_way_layout, null);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setupWindow();
        // setupGrid must precede setupEntities, because the latter calls adapter.setData and the
        // adapter is created in setupGrid.
        setupGrid();
        setupEntities();
    }

    private void setupEntities() {
        shareEntities = new ArrayList<SharePlatformEntity>();
        shareEntities.add(new SharePlatformEntity("用其他应用打开", R.drawable.ic_open_more_button, "other_open"));
        // Four columns even for one entry, so it sits in the first cell like an item in the larger
        // share grid.
        gridView.setNumColumns(4);
        adapter.setData(shareEntities);
    }

    private void setupWindow() {
        setOutsideTouchable(true);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only touches above the panel count as outside; the grid and cancel button area
                // keep the popup open.
                int popLayoutTop = rootView.findViewById(R.id.pop_layout).getTop();
                int eventY = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (eventY < popLayoutTop) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        setContentView(rootView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#50000000"));
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.take_photo_anim);
    }

    private void setupGrid() {
        adapter = new SharePlatformAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position indexes shareEntities, the same list given to the adapter, so
                // both stay aligned.
                SharePlatformEntity entity = shareEntities.get(i);
                if (itemClickListener != null) {
                    itemClickListener.itemClick(entity);
                }
            }
        });
    }

    public void setItemClickListener(SharePopup.ShareItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
