package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services, which these machines lack: a marker's look; the plain renderer
 * colours a marker's row by its hue.
 */
public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
