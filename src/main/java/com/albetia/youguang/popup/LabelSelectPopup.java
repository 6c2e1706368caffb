/*
 * Drop-down popup that builds a row of equal-width text labels from CommonTextSelectEntity items
 * and reports the chosen entity key as an int. setEntities builds the labels.
 * setLabelSelectListener must come after it, because it attaches the click handler only to labels
 * that exist at that moment. A label click updates the selected state, notifies the listener and
 * dismisses. Every dismissal resets the host Activity window alpha to 1 and forwards to the
 * DismissListener. A touch below the label container also dismisses.
 */
package com.albetia.youguang.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetia.youguang.R;
import com.albetia.youguang.model.CommonTextSelectEntity;
import com.albetia.youguang.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class LabelSelectPopup extends PopupWindow {
    private View rootView;
    private Context context;
    private LinearLayout labelContainer;
    private List<CommonTextSelectEntity> entities;
    private List<TextView> labelViews;
    private DismissListener dismissListener;
    private LabelSelectListener selectListener;

    /**
     * Selection is matched by index, which relies on labelViews and entities having the same order
     * and size, as buildLabels produces them.
     */
    private View.OnClickListener labelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String tag = (String) view.getTag();
            if (entities != null && entities.size() > 0) {
                for (int i = 0; i < entities.size(); i++) {
                    if (TextUtils.equals(tag, entities.get(i).getKey())) {
                        labelViews.get(i).setSelected(true);
                    } else {
                        labelViews.get(i).setSelected(false);
                    }
                }
            }
            if (selectListener != null) {
                // The tag holds the entity key, so each key must be a numeric string or parseInt
                // throws NumberFormatException.
                selectListener.onLabelSelected(Integer.parseInt(tag));
            }
            // Dismissing here also triggers LabelDismissHandler, so the window alpha reset and the
            // dismiss callback follow every selection.
            dismiss();
        }
    };

    public LabelSelectPopup(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.label_pop_layout, null);
        labelContainer = rootView.findViewById(R.id.pop_layout);
        setOnDismissListener(new LabelDismissHandler());
        setupWindow();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        //适配 android 7.0及以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //获取anchor 在屏幕的位置
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            //设置popup window 的高度 这里设为屏幕高度减去anchor所在位置的底部y坐标
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }

    private void buildLabels() {
        // Only the tracked list is cleared here; views already added to labelContainer are not
        // removed.
        if (labelViews != null) {
            labelViews.clear();
        } else {
            labelViews = new ArrayList<TextView>();
        }
        if (entities != null && entities.size() > 0) {
            for (int i = 0; i < entities.size(); i++) {
                TextView itemView = (TextView) LayoutInflater.from(context).inflate(R.layout.label_item_layout, null);
                CommonTextSelectEntity entity = entities.get(i);
                itemView.setText(entity.getValue());
                // Zero width with weight 1 splits the row equally among all labels, each with an
                // 8dp left margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 0), ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                params.setMargins(DensityUtils.dpToPx(context, 8), 0, 0, 0);
                itemView.setLayoutParams(params);
                // The key stored as the tag is what the click handler compares and parses.
                itemView.setTag(entity.getKey());
                labelViews.add(itemView);
                labelContainer.addView(itemView);
            }
            // The first label starts selected whenever entities is non-empty.
            labelViews.get(0).setSelected(true);
        }
    }

    private void setupWindow() {
        setOutsideTouchable(true);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only touches below the label container count as outside, since the popup hangs
                // below its anchor.
                int popLayoutBottom = rootView.findViewById(R.id.pop_layout).getBottom();
                int eventY = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (eventY > popLayoutBottom) {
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
        // A fully transparent background means the popup adds no dim; callers can use
        // setWindowAlpha for that, and dismissal undoes it.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.label_pop_anim);
    }

    public void setEntities(List<CommonTextSelectEntity> entities) {
        this.entities = entities;
        buildLabels();
    }

    /**
     * 设置dismiss监听器
     */
    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void setLabelSelectListener(LabelSelectListener listener) {
        selectListener = listener;
        // If this runs before setEntities, the listener is stored but no label gets a click
        // handler.
        if (labelViews != null && labelViews.size() > 0) {
            for (int i = 0; i < labelViews.size(); i++) {
                labelViews.get(i).setOnClickListener(labelClickListener);
            }
        }
    }

    private class LabelDismissHandler implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException. The value 1f
     * restores full opacity.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams attributes = ((Activity) context).getWindow()
                .getAttributes();
        attributes.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(attributes);
    }

    public interface DismissListener {
        public void onDismiss();
    }

    public interface LabelSelectListener {
        void onLabelSelected(int labelId);
    }

}
