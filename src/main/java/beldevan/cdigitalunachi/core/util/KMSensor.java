/*
 * Reports device capabilities and connection state by querying Android system services on each
 * call, keeping no state between calls. Two methods check which location providers the
 * LocationManager lists. One checks whether the GPS provider is enabled. Two inspect
 * ConnectivityManager network info to decide whether a connection is up.
 */
package beldevan.cdigitalunachi.core.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class KMSensor {

    public static boolean hasGpsModule(Context context) {
        LocationManager mLocationService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getAllProviders also lists disabled providers, so this tests whether the GPS provider
        // exists, not whether it is switched on; isGPSActivated answers that.
        List<String> mProviders = mLocationService.getAllProviders();
        boolean mGpsModule = false;
        for (String provider : mProviders) {
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                mGpsModule = true;
                break;
            }
        }
        return mGpsModule;
    }

    public static boolean hasNetworkModule(Context context) {
        LocationManager mLocationService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Same scan as hasGpsModule, but looking for the network provider; the result is false
        // when the list lacks it.
        List<String> mProviders = mLocationService.getAllProviders();
        boolean mNetworkModule = false;
        for (String provider : mProviders) {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                mNetworkModule = true;
                break;
            }
        }
        return mNetworkModule;
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetInfo = mConnectivityManager.getActiveNetworkInfo();
        // A null active network means there is no default network, so the method falls through to
        // false.
        if (mNetInfo != null) {
            // Only Wi-Fi and mobile connections count, so an active network of any other type,
            // such as Ethernet, yields false even when connected.
            if (mNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if (mNetInfo.isConnected())
                    return true;
            } else if (mNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (mNetInfo.isConnected())
                    return true;
            }
        }
        return false;
    }

    public static boolean isDataMobileConnected(Context context) {
        boolean mDataMobile = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            // Every listed network is checked regardless of type, so a connected Wi-Fi network
            // alone also makes this true; the loop stops at the first CONNECTED entry.
            NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
            if (mNetworkInfo != null) {
                for (int i = 0; i < mNetworkInfo.length; i++) {
                    if (mNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        mDataMobile = true;
                        break;
                    }
                }
            }
        }
        return mDataMobile;
    }

    public static boolean isGPSActivated(Context context) {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Unlike hasGpsModule, this asks whether the GPS provider is currently enabled.
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
