/*
 * Builds its layout in code: a centred label above a map that fills the rest of the screen, with a
 * marker on the given point and the map zoomed to level 17. The map view is passed the activity's
 * resume, pause and destroy calls, as the map SDK requires.
 */
package com.albetia.youguang.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.youguang.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;

/**
 * A shared location (extras latitude, longitude, userName): the map centred on the place with a marker on it, and who
 * shared it with the coordinate above the map.
 */
public class EaseBaiduMapActivity extends Activity {
    private TextureMapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing coordinates default to 0, so the map then shows the point 0, 0.
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        String name = getIntent().getStringExtra("userName");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView place = new TextView(this);
        place.setGravity(Gravity.CENTER);
        // Without a user name only the coordinate is shown; name A at 30.5, 114.3 reads A, then
        // 30.5, 114.3 on the next line.
        place.setText((name == null ? "" : name + "\n") + latitude + ", " + longitude);
        layout.addView(place);
        mapView = new TextureMapView(this);
        // Height 0 with weight 1 gives the map all the height the label leaves.
        layout.addView(mapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        LatLng point = new LatLng(latitude, longitude);
        BaiduMap map = mapView.getMap();
        map.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon_normal)));
        map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 17));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
