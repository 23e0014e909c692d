/*
 * Static helper that checks a fixed list of three permissions and asks the activity only for the
 * missing ones, under LogoActivity.PERMISSIONS_CODE. The results are delivered to
 * LogoActivity.onRequestPermissionsResult, not here. All fields are static and so shared by every
 * caller. _allPermissionsGranted is set only to true in this class, so callers read it right after
 * RequestPermissions and it stays true once set.
 */
package com.norrabex.prod;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class ProcessPermissions {

    private static Context _context;
    private static List<String> _permissions;
    /**
     * Holds only the outcome of the most recent check in the loop, not a combined result.
     */
    private static boolean _permissionGranted=false;
    public static boolean _allPermissionsGranted=false;

    /**
     * The list is cleared before it is filled, so repeated calls do not add duplicate entries.
     */
    private static void FillPermissions(){
        if( _permissions == null )
            _permissions = new ArrayList<>();
        _permissions.clear();
        _permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        _permissions.add(android.Manifest.permission.READ_PHONE_STATE);
        _permissions.add(android.Manifest.permission.CALL_PHONE);
    }

    /**
     * Only permissions not yet granted are requested. context must be an Activity whenever
     * something is missing, because of the cast below. The request code is
     * LogoActivity.PERMISSIONS_CODE.
     */
    public static void RequestPermissions(Context context) {

        FillPermissions();

        List<String> permissionsToBeRequest = new ArrayList<>();

        for( String permission : _permissions ) {
            _permissionGranted = ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if(!_permissionGranted){
                permissionsToBeRequest.add(permission);
            }
        }

        // When nothing is missing the flag is set and no request is made; otherwise the flag keeps
        // its earlier value.
        if(permissionsToBeRequest.size() == 0){
            _allPermissionsGranted=true;
        }
        else {
            String[] pArray = new String [permissionsToBeRequest.size()];
            pArray = permissionsToBeRequest.toArray(pArray);

            ActivityCompat.requestPermissions((Activity) context, pArray, LogoActivity.PERMISSIONS_CODE);
        }
    }
}
