/*
 * Opens the system dialer for a number, showing a toast when the number is empty or no app handles
 * the intent. It also computes the distance between two coordinates.
 */
package obvara.consumer.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import obvara.consumer.view.Notify;

public class PhoneUtils {

    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Opens the dialer with the number filled in; the user places the call, so no call permission
     * is needed.
     */
    public static void dial(Activity activity, String phone) {
        if (TextUtils.isEmpty(phone)) {
            Notify.show("暂无联系电话");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        try {
            // A device with no dialer app throws here; the catch turns that into a message.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Notify.show("无法拨打电话");
        }
    }

    /**
     * Great-circle (haversine) distance between two points given in degrees, in kilometres.
     */
    public static double calculateDistanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // With the radius 6371, a one-degree change of latitude at equal longitude gives about
        // 111.19 km.
        return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
