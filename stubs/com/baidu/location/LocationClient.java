// Stand-in for Baidu location SDK com.baidu.location.LocationClient. There is no positioning here:
// the position comes from the system properties baidu.location.lat and baidu.location.lng (taken as
// a network fix, type 161, in the requested coordinate system) and, when the option asks for the
// address, baidu.location.province, baidu.location.city and baidu.location.district (names as the
// SDK gives them, e.g. "江苏省"). Without lat/lng the result is "no fix": type 62, no coordinates.
// As with the SDK, start() takes one fix and requestLocation() asks for another; results reach the
// listeners on the main thread, and a client stopped meanwhile reports nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean pending;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            pending = false;
            if (!started) {
                return;
            }
            BDLocation location = locate();
            // A listener may stop the client or change the listeners.
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (!started) {
            started = true;
            schedule();
        }
    }

    public void stop() {
        started = false;
        pending = false;
        mainHandler.removeCallbacks(deliver);
    }

    /**
     * @return 0 when a fix was asked for, 1 when the client is not started, 6 when a fix is still
     * on its way
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        // The SDK returns 6 when requests come too close together and 2 when no listener is
        // registered; in this stub 6 only means a fix is still queued, and 2 never occurs.
        if (pending) {
            return 6;
        }
        schedule();
        return 0;
    }

    private void schedule() {
        pending = true;
        mainHandler.post(deliver);
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        try {
            double latitude = Double.parseDouble(System.getProperty("baidu.location.lat", "").trim());
            double longitude = Double.parseDouble(System.getProperty("baidu.location.lng", "").trim());
            location.setLocType(BDLocation.TypeNetWorkLocation);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            // Only isNeedAddress is read from the option; unlike the SDK, which positions and
            // converts coordinates by them, the location mode and coorType change nothing here.
            if (option.isNeedAddress) {
                location.setAddress(System.getProperty("baidu.location.province"),
                        System.getProperty("baidu.location.city"),
                        System.getProperty("baidu.location.district"));
            }
        } catch (NumberFormatException e) {
            location.setLocType(BDLocation.TypeCriteriaException);
        }
        return location;
    }
}
