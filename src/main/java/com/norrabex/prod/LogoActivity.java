/*
 * Splash screen that gates entry to the app. When a network is available, onCreate builds a
 * fused-location client, stores the installed version name in the Global application object and
 * prepares a version-check task. onConnected then starts that task, and its result either shows an
 * update dialog or continues to permissions. Once every permission is granted and GPS is on,
 * location updates start, and after 3 seconds the user goes to NDMain2Activity or LoginActivity
 * depending on the saved user id. The stored user id is reset to "0" whenever the installed
 * version differs from the one saved under LogoutCall.
 */
package com.norrabex.prod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.json.JSONObject;

import com.norrabex.prod.LoginActivity.CustomAlert;

public class LogoActivity extends Activity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Log lines from this class are tagged with MapActivity's simple name, not LogoActivity's.
     */
    private static final String TAG = MapActivity.class.getSimpleName();
    /**
     * Used by the dialogs and by the inner task, where a bare this would not refer to the
     * activity.
     */
    final Context context = this;

    /**
     * processEntry reads and writes this private preferences file.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String UserId = "userId";
    /**
     * Holds the version name for which the stored login was last reset; processEntry compares it
     * with version.
     */
    public static final String LogoutCall = "logoutcall";
    public static final String Name = "nameKey";
    public static final String Phone = "phoneKey";
    public static final String Email = "emailKey";
    public static final String Version = "version";

    /**
     * Empty until onCreate reads versionName; it is sent to the server as the task's only
     * parameter and compared with the LogoutCall preference.
     */
    public String version="";
    /**
     * Assigned only when a network was found in onCreate; processEntry dereferences it.
     */
    SharedPreferences sharedpreferences;

    /* -------------------------------
    * checking app is up to date or not from server end
    * ---------------------------------*/
    private AsyncGetAppVersion asyncGetAppVersion;

    /*---------------------------------
     * for location updates
	 -----------------------------------*/
    private LocationRequest mLocationRequest;
    private LocationListener listener;
    private long UPDATE_INTERVAL = 10000; //10 seconds
    private long FASTEST_INTERVAL = 2000; /* 2 secs */
    /**
     * Null when onCreate found no network, which is why onDestroy checks it before use.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * onActivityResult reacts only to this request code.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * ProcessPermissions.RequestPermissions also requests under this code.
     * onRequestPermissionsResult handles only this code.
     */
    static final int PERMISSIONS_CODE = 200;

    /**
     * All later work hangs off the client connection made here, so with no network the activity
     * just shows its layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);

        //if this variable is true we make exit of the application
        boolean EXIT = getIntent().getBooleanExtra("EXIT", false);
        // An EXIT extra of true closes the activity before any client is built or connected.
        if (EXIT) {
            this.finish();
            return;
        }

        boolean netAvail;//return true if network availble else false
        netAvail=CommonFunctions.chkInternet(LogoActivity.this);

        // Without network, mGoogleApiClient, mLocationRequest, sharedpreferences and
        // asyncGetAppVersion all stay null and onConnected is never called, so none of the later
        // steps start from here.
        if(netAvail) {
            // Building the GoogleApi client
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();

            // High-accuracy request, delivered every 10,000 ms and no faster than every 2,000 ms;
            // CheckLocationServiceAndProcessFurther registers it.
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(UPDATE_INTERVAL)
                    .setFastestInterval(FASTEST_INTERVAL);

            // connect() returns at once; the version check begins only in onConnected once the
            // connection is made.
            mGoogleApiClient.connect();

            try {
                // The cast below requires the application class to be Global; the same version
                // name is kept both in the field and in that shared object.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
                Global globalVariables = (Global) getApplicationContext();
                globalVariables.setAppVersion(version);
            } catch (PackageManager.NameNotFoundException e) {
                // On this path version stays "", and that empty string is what gets sent to the
                // server and compared in processEntry.
                CommonFunctions.chkInternet(context);
                CommonFunctions.SaveExceptionDetails(context, LoginActivity.class.getName(), "onCreate - getPackageManager", e.getMessage(), "App", "INSERT");
            }
            /* --------
            * getting user's saved preferences
            ---------- */

            sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Created now but executed only from onConnected, so the server call waits for the
            // location client.
            asyncGetAppVersion = new AsyncGetAppVersion();
        }
    }


    /**
     * Walks the results in order and stops at the first denied one, showing a single
     * non-cancelable dialog. ALLOW re-requests through ProcessPermissions, whose answer comes back
     * here under PERMISSIONS_CODE; EXIT finishes the activity. ProcessEntryNew runs only when
     * index length-1 is reached, which means every result was granted. For example, [GRANTED,
     * DENIED, GRANTED] shows the dialog at i=1 and breaks. With empty arrays the loop does not run
     * and nothing happens.
     */
    private void PermissionResultCallBack(String[] permissions, int[] grantResults) {

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            // any one permission denied: ask again or exit
            if (result != PackageManager.PERMISSION_GRANTED) {
                CustomAlert.runOnUI(
                        new Runnable(){
                            @Override
                            public void run () {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Alert");
                                builder.setMessage("NorraBex needs to access these permissions to serve you better, kindly allow to continue.")
                                        .setCancelable(false)
                                        .setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                ProcessPermissions.RequestPermissions(context);

                                            }
                                        })
                                        .setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                LogoActivity.this.finish();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                );


                // Without the break, each further denied permission would add another dialog.
                break;
            } else if (result == PackageManager.PERMISSION_GRANTED) {
                if (i == (permissions.length - 1)) {
                    ProcessEntryNew();
                }
            }

        }
    }


    /**
     * Both ProcessPermissions and CheckLocationServiceAndProcessFurther request under
     * PERMISSIONS_CODE, so both sets of results land here; any other code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_CODE: {
                PermissionResultCallBack(permissions, grantResults);

                return;
            }
        }
    }


    /**
     * With fine location granted, it registers for updates, reads the last known location and then
     * calls processEntry whether or not a fix was found. Without that permission it asks for four
     * permissions, and the answer returns through PermissionResultCallBack. The fused-location
     * calls need a connected mGoogleApiClient; inside this class the method is reached only along
     * the chain that onConnected starts.
     */
    private void CheckLocationServiceAndProcessFurther() {

        boolean _permissionGranted = false;

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            _permissionGranted = true;
        }

        if (_permissionGranted) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

            // Can be null when the device has no recent fix.
            Location loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // Both start at 0, so whenever loc is non-null the inner branch always runs: it shows
            // a toast and reads coordinates into these locals.
            double latitude = 0;
            double longitude = 0;

            // A null fix only re-registers for updates; onLocationChanged just logs, so no
            // coordinates are kept.
            if (loc == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

            } else if (loc != null) {
                if (latitude == 0 || longitude == 0) {
                    Toast.makeText(this, "Getting Location...", Toast.LENGTH_SHORT).show();
                    loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                }
            }
            // Reached on both branches, so navigation never waits for a location.
            processEntry();
        } else {
            // This list adds ACCESS_COARSE_LOCATION to the three that ProcessPermissions asks for.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.READ_PHONE_STATE,
                            android.Manifest.permission.CALL_PHONE
                    },
                    PERMISSIONS_CODE);
        }
    }

    /**
     * onPostExecute sets the field to null, so a repeated onConnected builds a fresh task and runs
     * the version check again. The PENDING test keeps a task that is already running or finished
     * from being executed a second time, since an AsyncTask can execute only once.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (asyncGetAppVersion == null)
            asyncGetAppVersion = new AsyncGetAppVersion();
        // A zero-delay post still defers execute to a later message on the current thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (asyncGetAppVersion != null && asyncGetAppVersion.getStatus() == AsyncTask.Status.PENDING)
                    asyncGetAppVersion.execute(new String[]{version});
            }
        }, 0);
    }


    /**
     * Updates are removed and the client disconnected only while it is connected; a client that
     * was never built or never connected is left alone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Only logged, with no reconnect attempt.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    /**
     * Only logged: after a failed connection onConnected never runs, so the version check and
     * navigation never start.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
    }

    /**
     * Locations are not stored; the updates only keep the fused provider active.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged");
    }

    /**
     * doInBackground returns the server's LATEST_VERSION_REQ string, or null when any exception
     * occurs, which is recorded through SaveExceptionDetails. onPostExecute continues to
     * ProcessUserLogin on null, empty or NOT_REQUIRED. REQUIRED shows an update dialog with a NOT
     * NOW way to continue. Any other value shows the same non-cancelable dialog with only UPDATE,
     * so there is no path onward from it.
     */
    private class AsyncGetAppVersion extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String latest_ver_req = null;
            try {
                RestAPI api = new RestAPI();
                JSONObject JsonResult = api.GetAppVersion(params[0]);
                // The response is turned into text, passed through prepareStrForJSON and parsed
                // again before the key is read.
                JsonResult = new JSONObject(CommonFunctions.prepareStrForJSON(JsonResult.toString()));
                // getString throws when the key is missing; the catch then leaves null, which
                // onPostExecute treats like NOT_REQUIRED.
                latest_ver_req = JsonResult.getString("LATEST_VERSION_REQ");

            } catch (Exception ex) {
                CommonFunctions.chkInternet(context);
                CommonFunctions.SaveExceptionDetails(context, LogoActivity.class.getName(), "AsyncGetAppVersion-doInBackground", ex.getMessage(), "App", "INSERT");
            }

            return latest_ver_req;
        }

        @Override
        protected void onPostExecute(String latest_ver_req) {
            super.onPostExecute(latest_ver_req);
            // The task has already finished here; clearing the field is what lets onConnected
            // create a new one later.
            asyncGetAppVersion.cancel(true);
            asyncGetAppVersion = null;

            if (latest_ver_req != null && !latest_ver_req.isEmpty()) {
                // compareTo equal to 0 means an exact, case-sensitive match with the string form
                // of the enum constant.
                if (latest_ver_req.compareTo(Enum.LatestVerReq.NOT_REQUIRED.toString()) == 0) {
                    ProcessUserLogin();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LogoActivity.this);
                    builder.setMessage("Update your App to the latest version for the better user experience.\nPlease Update")
                            .setCancelable(false)
                            .setTitle("UPDATE")
                            .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // UPDATE only hands off to RateUs and does not continue to
                                    // ProcessUserLogin.
                                    CommonFunctions.RateUs(context);
                                }
                            })
                            .setIcon(CommonFunctions.GetIconId(context, "ic_new_update"));

                    // Only REQUIRED gets the NOT NOW button.
                    if (latest_ver_req.compareTo(Enum.LatestVerReq.REQUIRED.toString()) == 0) {
                        // allow to continue using older version
                        builder.setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ProcessUserLogin();

                            }
                        });
                    }

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // A failed or empty reply does not block entry.
                ProcessUserLogin();

            }
        }
    }

    //if GPS is Off then turn ON GPS
    private void turnGpsOn() {
        StartLocationAlert startLocationAlert = new StartLocationAlert(this);
        startLocationAlert.settingsrequest();
    }


    /**
     * Resets the login when the version changes, then routes after 3,000 ms. If the stored
     * LogoutCall differs from version, userId is set to "0" and LogoutCall is set to version.
     * Example: stored "1.2", installed "1.3", so userId becomes "0" and the user goes to
     * LoginActivity. A userId other than "" or "0" goes to NDMain2Activity. Either way this
     * activity finishes.
     */
    private void processEntry() {

        // A missing entry reads as "1", so a first run resets the login unless the version name is
        // exactly "1".
        String logoutCall = sharedpreferences.getString(LogoutCall, "1");

        if (logoutCall.compareTo(version) != 0) {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(UserId, String.valueOf("0"));
            editor.putString(LogoutCall, String.valueOf(version));
            // commit writes synchronously, so the read just below already sees "0".
            editor.commit();
        }

        String login = sharedpreferences.getString(UserId, "");
        // Both "" (never saved) and "0" (reset) mean no logged-in user.
        if ((login.compareTo("") != 0) && (login.compareTo("0") != 0)) {
            //after 3 secs this present activity to home page
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(LogoActivity.this, NDMain2Activity.class);
                    LogoActivity.this.startActivity(mainIntent);
                    LogoActivity.this.finish();
                }
            }, 3000);
        } else {
            // Same 3,000 ms delay as the logged-in branch, so both paths show the logo for the
            // same time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(LogoActivity.this, LoginActivity.class);
                    LogoActivity.this.startActivity(mainIntent);
                    LogoActivity.this.finish();
                }
            }, 3000);
        }
    }


    /**
     * Uses LocationTracker.canGetLocation to choose: when it is false the user is asked to turn
     * GPS on, otherwise the permission check and navigation go ahead.
     */
    private void ProcessEntryNew() {
        boolean gps_enabled = false;

        LocationTracker locTrakcer = new LocationTracker(context);
        gps_enabled = locTrakcer.canGetLocation();

        if(!gps_enabled) {
            turnGpsOn();
        }
        else
            CheckLocationServiceAndProcessFurther();

    }

    /**
     * Requests any missing permissions and continues at once only if ProcessPermissions' static
     * flag is already true; otherwise continuation comes from onRequestPermissionsResult. The flag
     * is static and only ever set to true, so once set it stays true for the life of the process.
     */
    public void ProcessUserLogin() {
        final LogoActivity activity = this;
            CustomAlert.runOnUI(new Runnable() {
                @Override
                public void run() {
                    ProcessPermissions.RequestPermissions(activity);
                    if( ProcessPermissions._allPermissionsGranted )
                        ProcessEntryNew();
                }
            });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only REQUEST_LOCATION is handled. RESULT_OK rechecks permission and proceeds,
     * RESULT_CANCELED ends the app, and any other result code does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_LOCATION:

                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // All required changes were successfully made
                        Toast.makeText(this, "Location enabled.", Toast.LENGTH_LONG).show();
                        CheckLocationServiceAndProcessFurther();
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        // The user was asked to change settings, but chose not to
                        Toast.makeText(this, "RESULT_CANCELED", Toast.LENGTH_SHORT).show();
                        // finishAffinity closes this task's activities and System.exit(0) then
                        // ends the whole process.
                        finishAffinity();
                        System.exit(0);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
        }
    }
}
