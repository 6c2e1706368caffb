// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves; there is
// no GPS or network location here. While started it reports the coordinate given in the system
// properties stubs.location.lat / stubs.location.lng (default 22.5431, 114.0579, Shenzhen), with
// stubs.location.address / stubs.location.city when the option asks for the address and
// stubs.location.describe if set; once per start, or every scan span (at least 1000 ms) until
// stopped. Fixes reach the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation currentLocation() {
        double latitude = Double.parseDouble(System.getProperty("stubs.location.lat", "22.5431"));
        double longitude = Double.parseDouble(System.getProperty("stubs.location.lng", "114.0579"));
        String address = option.needAddress ? System.getProperty("stubs.location.address", "广东省深圳市福田区福中三路") : null;
        String city = option.needAddress ? System.getProperty("stubs.location.city", "深圳市") : null;
        // Every fix has radius 10 and direction 0 and ignores coorType, where the Baidu SDK gives
        // a measured radius and converts to the asked coordinate system.
        return new BDLocation(latitude, longitude, 10f, 0f, address, city, System.getProperty("stubs.location.describe"));
    }
}
