package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services, which these machines lack: receives the map of a MapView.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
