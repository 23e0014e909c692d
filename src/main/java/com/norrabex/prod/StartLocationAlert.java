package com.norrabex.prod;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * Asks the user to turn location on. The location settings screen answers the activity's
 * onActivityResult under LogoActivity.REQUEST_LOCATION.
 */
public class StartLocationAlert {
    private final Activity activity;

    public StartLocationAlert(Activity activity) {
        this.activity = activity;
    }

    public void settingsrequest() {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LogoActivity.REQUEST_LOCATION);
    }
}
