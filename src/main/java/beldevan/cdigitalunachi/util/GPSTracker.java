package beldevan.cdigitalunachi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known location of the GPS provider, or of the network provider when GPS has none.
 * Location permission must be granted before it is built; read the coordinates only when
 * canGetLocation() is true.
 */
public class GPSTracker {

    private Location mLocation = null;

    @SuppressLint("MissingPermission")
    public GPSTracker(Context context) {
        // The location is read once, here. A later fix is not seen, so build a new tracker to
        // refresh it.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        // The network provider is asked only when GPS is off or has no cached fix. With both off,
        // the location stays null.
        if (mLocation == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    public boolean canGetLocation() {
        return mLocation != null;
    }

    public double getLatitude() {
        // Throws NullPointerException when canGetLocation() is false.
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }
}
