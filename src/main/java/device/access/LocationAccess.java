/*
 * Forwards every location request and read to the given LocationManager, choosing the overload
 * that matches each method's parameters. The Intent variants deliver fixes to a PendingIntent, the
 * others to a LocationListener, on the given Looper where one is passed. The BestProvider variants
 * let the Criteria pick the provider instead of naming one.
 */
package device.access;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import app.hooks.LocationHook;

/** Default location handler: each call goes to the matching LocationManager overload. */
public class LocationAccess implements LocationHook {
    @Override
    public void requestProviderUpdatesIntent(LocationManager lm, String provider, long minTime, float minDistance, PendingIntent intent) {
        // minTime is in milliseconds and minDistance in metres, both passed unchanged.
        lm.requestLocationUpdates(provider, minTime, minDistance, intent);
    }

    @Override
    public void requestProviderUpdatesLooper(LocationManager lm, String provider, long minTime, float minDistance, LocationListener listener, Looper looper) {
        lm.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
    }

    @Override
    public void requestBestProviderUpdatesIntent(LocationManager lm, long minTime, float minDistance, Criteria criteria, PendingIntent intent) {
        lm.requestLocationUpdates(minTime, minDistance, criteria, intent);
    }

    @Override
    public Location getLastKnownLocation(LocationManager lm, String provider) {
        // Returns only the provider's cached fix, or null when it has none, and requests no new
        // fix.
        return lm.getLastKnownLocation(provider);
    }

    @Override
    public void requestProviderUpdates(LocationManager lm, String provider, long minTime, float minDistance, LocationListener listener) {
        // With no Looper argument, updates go to the calling thread's Looper, so that thread must
        // have one.
        lm.requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    @Override
    public void requestBestProviderUpdates(LocationManager lm, long minTime, float minDistance, Criteria criteria, LocationListener listener, Looper looper) {
        lm.requestLocationUpdates(minTime, minDistance, criteria, listener, looper);
    }
}
