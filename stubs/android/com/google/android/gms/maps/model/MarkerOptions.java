package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services, which these machines lack: what a new marker shows.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    /**
     * Red by default here, where Google Maps gives null from getIcon until an icon is set.
     */
    private BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
