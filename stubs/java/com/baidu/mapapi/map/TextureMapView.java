// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves; maps are not
// rendered here. A plain view in a map colour that holds the BaiduMap and passes its touches on.
package com.baidu.mapapi.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TextureMapView extends View {
    private final BaiduMap map = new BaiduMap(this);

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** There are no zoom controls on this plain view. */
    public void showZoomControls(boolean show) {
    }

    /**
     * Lifecycle calls do nothing here, while the Baidu view pauses, resumes and frees its
     * rendering through them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.dispatchTouch(event);
        return true;
    }
}
