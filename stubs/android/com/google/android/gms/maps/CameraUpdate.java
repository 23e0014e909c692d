package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services, which these machines lack: a camera move. The plain renderer
 * shows no camera, so it carries nothing.
 */
public final class CameraUpdate {
    CameraUpdate() {
    }
}
