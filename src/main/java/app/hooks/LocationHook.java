/*
 * Declares hook points for location: one last-known-location read and five ways to register for
 * updates, by a named provider or by a Criteria-chosen best provider, delivered to a PendingIntent
 * or a LocationListener with an optional Looper.
 */
package app.hooks;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

public interface LocationHook {
    /**
     * As in LocationManager's update requests, minTime is in milliseconds and minDistance in
     * meters.
     */
    void requestProviderUpdatesIntent(@NonNull LocationManager lm, String provider, long minTime, float minDistance, PendingIntent intent);
    void requestProviderUpdatesLooper(@NonNull LocationManager lm, String provider, long minTime, float minDistance, LocationListener listener, Looper looper);
    void requestBestProviderUpdatesIntent(@NonNull LocationManager lm, long minTime, float minDistance, Criteria criteria, PendingIntent intent);
    Location getLastKnownLocation(@NonNull LocationManager lm, String provider);
    void requestProviderUpdates(@NonNull LocationManager lm, String provider, long minTime, float minDistance, LocationListener listener);
    void requestBestProviderUpdates(@NonNull LocationManager lm, long minTime, float minDistance, Criteria criteria, LocationListener listener, Looper looper);
}
