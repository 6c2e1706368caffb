/*
 * Bottom share sheet showing platform entries in a four-column grid above a cancel button. When
 * constructed with includeEnterprise true, two extra entries come before the four standard ones.
 * Both constructors run init, and the flag must be set before init because setupShareList reads it
 * there. A grid click forwards the matching entity to the ShareItemClickListener without
 * dismissing. The cancel button and taps above the panel dismiss. OpenWayPopup reuses the
 * ShareItemClickListener interface.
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

public class SharePopup extends PopupWindow {
    private View rootView;
    private Button cancelButton;
    private GridView gridView;
    private Context context;
    private SharePlatformAdapter adapter;
    private List<SharePlatformEntity> shareList;
    private ShareItemClickListener itemClickListener;
    /**
     * Stays false for the one-argument constructor, which gives the four-entry list.
     */
    private boolean includeEnterprise = false;

    public SharePopup(Context context) {
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.share_pop, null);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setupWindow();
        setupGrid();
        // Must follow setupGrid, since it passes the list to the adapter created there.
        setupShareList();
    }

    private void setupShareList() {
        shareList = new ArrayList<SharePlatformEntity>();
        // With the flag set there are six entries, filling one row of four and a second row of
        // two. Without it the four entries fill a single row.
        if (includeEnterprise) {
            shareList.add(new SharePlatformEntity("企业圈", R.drawable.share_business_circle, "businessCircle"));
            shareList.add(new SharePlatformEntity("云桥通讯录", R.drawable.share_address, "Contacts"));
        }
        shareList.add(new SharePlatformEntity("微信好友", R.drawable.share_wechat, "Wechat"));
        shareList.add(new SharePlatformEntity("微信朋友圈", R.drawable.share_wechatmoments, "WechatMoments"));
        shareList.add(new SharePlatformEntity("QQ好友", R.drawable.share_qq, "QQ"));
        shareList.add(new SharePlatformEntity("新浪微博", R.drawable.share_weibo, "SinaWeibo"));
        gridView.setNumColumns(4);
        adapter.setData(shareList);
    }

    private void setupWindow() {
        setOutsideTouchable(true);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only touches above the panel count as outside; the grid and cancel area keep the
                // popup open.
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

    public SharePopup(Context context, boolean includeEnterprise) {
        // Assigned before init so setupShareList sees the requested value.
        this.includeEnterprise = includeEnterprise;
        init(context);
    }

    private void setupGrid() {
        adapter = new SharePlatformAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes shareList, the same list handed to the adapter, so the
                // clicked cell and the entity match.
                SharePlatformEntity entity = shareList.get(i);
                if (itemClickListener != null) {
                    itemClickListener.itemClick(entity);
                }
            }
        });
    }

    public void setItemClickListener(ShareItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ShareItemClickListener {
        void itemClick(SharePlatformEntity entity);
    }
}
