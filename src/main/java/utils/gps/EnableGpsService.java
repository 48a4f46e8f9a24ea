/*
 * Perform chains asynchronous steps: the permission callback, an optional trip to the location
 * settings screen, a position from GPSTracker, then geocoding on a worker thread whose text is
 * posted back to the main thread for the listener. The listener gets nothing when Perform returns
 * early, when no position is found (a toast is shown instead) or when a step throws.
 */
package utils.gps;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.cv.ProfitmartLms.xActivities.BaseActivity;

import java.util.List;
import java.util.Locale;

import utils.AppException;

/**
 * Gets the user's location as an address: asks the location permission, has location turned on
 * (the system settings, answered in BaseActivity.onActivityResult), reads the position with
 * GPSTracker and turns it into the Geocoder's address lines ("lat, lng" when it gives none).
 */
public class EnableGpsService {

    /**
     * Request code for the settings screen, by which onActivityResult tells its result apart.
     */
    public static final int REQUEST_LOCATION_SETTINGS = 214;
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public interface OnLocationEnable {
        void onlocationEnable();
    }

    public interface OnLocationAddress {
        void onLocationAddress(String location);
    }

    public void Perform(BaseActivity activity, OnLocationAddress listener) {
        try {
            // Null arguments end the call silently.
            if (activity == null || listener == null)
                return;
            activity.checkPermission(PERMISSIONS, tag -> {
                if (new GPSTracker(activity).isLocationEnabled()) {
                    readAddress(activity, listener);
                } else {
                    // The continuation is stored before the settings screen starts, so the
                    // activity can go on with readAddress when the user comes back.
                    activity.setLocationEnableListener(() -> readAddress(activity, listener));
                    activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
                }
            });
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    private void readAddress(BaseActivity activity, OnLocationAddress listener) {
        new GPSTracker(activity).getLocation(location -> {
            if (location == null) {
                activity.showToast("Could not get your location. Please try again.");
                return;
            }
            // The worker thread holds only the application context, not the activity.
            Context context = activity.getApplicationContext();
            // Geocoder lookups can block on the network, so they run off the main thread.
            new Thread(() -> {
                String address = getAddress(context, location);
                new Handler(Looper.getMainLooper()).post(() -> listener.onLocationAddress(address));
            }).start();
        });
    }

    private String getAddress(Context context, Location location) {
        // The fallback text, e.g. latitude 12.5 and longitude 77.25 give "12.5, 77.25".
        String latLng = location.getLatitude() + ", " + location.getLongitude();
        try {
            if (!Geocoder.isPresent())
                return latLng;
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty())
                return latLng;
            Address address = addresses.get(0);
            StringBuilder lines = new StringBuilder();
            // getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped and the
            // fallback is returned; an index of 1 gives two lines joined by a newline.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (lines.length() > 0)
                    lines.append("\n");
                lines.append(address.getAddressLine(i));
            }
            if (lines.length() > 0)
                return lines.toString();
        } catch (Exception e) {
            AppException.Print(e);
        }
        return latLng;
    }
}
