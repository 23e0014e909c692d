package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Play services, which these machines lack: a marker, shown as its row of text.
 */
public final class Marker {
    private final View row;

    public Marker(View row) {
        this.row = row;
    }

    public void remove() {
        ViewGroup parent = (ViewGroup) row.getParent();
        if (parent != null)
            parent.removeView(row);
    }
}
