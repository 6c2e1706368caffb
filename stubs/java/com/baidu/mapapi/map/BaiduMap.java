// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves; maps are not
// rendered here. The map's state: its centre and zoom (each change is reported to the
// OnMapStatusChangeListener on the main thread, start, change, finish), the location layer, the
// markers, touch events from the view, and snapshots of the view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private static final int REASON_API_CALL = 3;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MarkerOptions> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMapStatusChangeListener statusListener;
    private OnMapTouchListener touchListener;

    BaiduMap(View view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    /**
     * This applies at once, like setMapStatus, with no animation frames: the listener gets start,
     * a single change and finish together.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    /**
     * Markers and the location layer are only stored, and the view is invalidated. Nothing draws
     * them, so snapshotScope captures just the plain background, unlike the Baidu map, which
     * renders them.
     */
    public void addOverlay(MarkerOptions marker) {
        overlays.add(marker);
        view.invalidate();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /** Hands over the part of the map view inside the rectangle (in screen coordinates). */
    public void snapshotScope(final Rect rect, final SnapshotReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int[] origin = new int[2];
                view.getLocationOnScreen(origin);
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, rect.width()), Math.max(1, rect.height()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.translate(origin[0] - rect.left, origin[1] - rect.top);
                view.draw(canvas);
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    void dispatchTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    private void changeStatus(MapStatusUpdate update) {
        final MapStatus before = status;
        final MapStatus after = update.applyTo(status);
        status = after;
        view.invalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onMapStatusChangeStart(before, REASON_API_CALL);
                    statusListener.onMapStatusChange(after);
                    statusListener.onMapStatusChangeFinish(after);
                }
            }
        });
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
