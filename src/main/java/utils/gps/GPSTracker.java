/*
 * getLocation(listener) first tries the newest cached fix; only when there is none does it ask one
 * provider for a fresh fix through SingleUpdate. SingleUpdate calls the listener exactly once,
 * with the first fix, or with null on timeout or when the request fails, and then unregisters
 * itself. The caller must already hold the location permission; a SecurityException is caught and
 * logged.
 */
package utils.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import utils.AppException;

/**
 * Reads the device position from LocationManager: the newest last known fix of the GPS and
 * network providers, else one fresh fix (null when none comes within TIMEOUT).
 */
public class GPSTracker {

    /**
     * In milliseconds, so a fresh fix is awaited for at most 20 seconds.
     */
    private static final long TIMEOUT = 20000;
    /**
     * GPS is read first, so on equal fix times it stays chosen.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public interface OnLocationFound {
        void onLocationFound(Location location);
    }

    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        // The service comes from the application context, so a tracker doesn't keep an activity
        // alive.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isLocationEnabled() {
        return isEnabled(LocationManager.GPS_PROVIDER) || isEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean isEnabled(String provider) {
        try {
            // A missing location service counts as disabled, as does any error.
            return locationManager != null && locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            AppException.Print(e);
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public Location getLocation() {
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                if (!isEnabled(provider))
                    continue;
                Location location = locationManager.getLastKnownLocation(provider);
                // Newest wins, not most accurate: a GPS fix at time 1000 and a network fix at 2000
                // give the network one.
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            } catch (Exception e) {
                AppException.Print(e);
            }
        }
        return best;
    }

    public void getLocation(OnLocationFound listener) {
        Location location = getLocation();
        if (location != null) {
            // Called at once, on the caller's thread, in this case.
            listener.onLocationFound(location);
            return;
        }
        // With neither provider on, network is still asked; the timeout then ends the wait with
        // null.
        String provider = isEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        new SingleUpdate(listener).start(provider);
    }

    private class SingleUpdate implements LocationListener, Runnable {
        /**
         * The timeout and the updates both run on the main looper, so finish never runs on two
         * threads at once and done needs no lock.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final OnLocationFound listener;
        private boolean done;

        SingleUpdate(OnLocationFound listener) {
            this.listener = listener;
        }

        @SuppressLint("MissingPermission")
        void start(String provider) {
            try {
                // If registering throws, the catch answers null at once and no timer is left
                // behind.
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                handler.postDelayed(this, TIMEOUT);
            } catch (Exception e) {
                AppException.Print(e);
                finish(null);
            }
        }

        private void finish(Location location) {
            // Whichever of fix or timeout comes second is ignored.
            if (done)
                return;
            done = true;
            handler.removeCallbacks(this);
            try {
                locationManager.removeUpdates(this);
            } catch (Exception e) {
                AppException.Print(e);
            }
            listener.onLocationFound(location);
        }

        @Override
        public void onLocationChanged(Location location) {
            finish(location);
        }

        @Override
        public void run() {
            finish(null);
        }

        /**
         * Provider changes are ignored; if the provider is turned off mid-wait, only the timeout
         * ends it.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
