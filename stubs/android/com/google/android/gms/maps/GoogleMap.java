package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for Google Play services, which these machines lack: the map of a MapView, whose markers
 * it shows as rows of text.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView view;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    /**
     * Ignores the position and adds a text row, where Google Maps places the marker on the map.
     */
    public Marker addMarker(MarkerOptions options) {
        TextView row = new TextView(view.getContext());
        row.setText(options.getSnippet() == null ? options.getTitle() : options.getTitle() + "\n" + options.getSnippet());
        row.setTextColor(Color.HSVToColor(new float[]{options.getIcon().getHue(), 1f, 0.6f}));
        row.setPadding(16, 16, 16, 16);
        final Marker marker = new Marker(row);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null)
                    infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        view.addView(row);
        return marker;
    }

    public void clear() {
        view.removeAllViews();
    }

    /**
     * This method and the next three do nothing here, unlike Google Maps.
     */
    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }
}
