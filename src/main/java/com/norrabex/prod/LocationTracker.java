package com.norrabex.prod;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells whether the device can give a location: its GPS or network provider is on.
 */
public class LocationTracker {
    private final LocationManager locationManager;

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
