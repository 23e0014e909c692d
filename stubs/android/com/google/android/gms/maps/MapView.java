package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for Google Play services, which these machines lack: a plain renderer that shows each
 * marker of its map as a row of text (title and snippet). Tapping a row taps that marker's info
 * window. getMapAsync hands over the map at once.
 */
public class MapView extends LinearLayout {
    private GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null)
            map = new GoogleMap(this);
        callback.onMapReady(map);
    }
}
