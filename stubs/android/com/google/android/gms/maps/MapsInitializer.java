package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Play services, which these machines lack: the stand-in maps need no setup.
 */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
