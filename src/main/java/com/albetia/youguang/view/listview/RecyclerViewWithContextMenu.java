package com.albetia.youguang.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose context menu tells which row was long-pressed.
 */
public class RecyclerViewWithContextMenu extends RecyclerView {

    private final PositionMenuInfo menuInfo = new PositionMenuInfo();

    public RecyclerViewWithContextMenu(Context context) {
        super(context);
    }

    public RecyclerViewWithContextMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        menuInfo.position = getChildAdapterPosition(originalView);
        return super.showContextMenuForChild(originalView);
    }

    @Override
    public boolean showContextMenuForChild(View originalView, float x, float y) {
        menuInfo.position = getChildAdapterPosition(originalView);
        return super.showContextMenuForChild(originalView, x, y);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return menuInfo;
    }

    public static class PositionMenuInfo implements ContextMenu.ContextMenuInfo {

        private int position = -1;

        public int getPosition() {
            return position;
        }
    }
}
