/*
 * A fragment that shows a map following the device's position and lets the user submit a shop name
 * and phone number tagged with that position. The map is fetched asynchronously in setUpMap, and
 * its callback stores the GoogleMap and makes the first connect of the location client.
 * onConnected then either starts fused-location updates or asks for location permission. Each fix
 * goes through handleNewLocation, which records the coordinates and moves a single marker and the
 * camera. The submit button wired in SaveShop bundles the form fields, the latest coordinates and
 * the stored user id, and posts them on a background AsyncSaveReadyShops task.
 */
package com.norrabex.prod;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;

import com.norrabex.prod.LoginActivity.CustomAlert;

public class add_shop extends Fragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    MapView mMapView;
    View addShopView;
    Context ctnx;
    ProgressDialog progressDialog;
    /**
     * Latest fix coordinates, written by handleNewLocation. They stay 0.0 until the first fix, and
     * 0.0 is what gets submitted if the user saves before any fix arrives.
     */
    double userLati;
    double userLongi;

    LatLng userLatLng=null;
    /**
     * The one marker for the user's position. handleNewLocation removes it and adds a new one on
     * each fix.
     */
    Marker marker;
    /**
     * locationUpdateCount is incremented once per handled fix. isEnabled is set by the buttons of
     * the location-settings dialog in buildAlertMessageNoGps.
     */
    boolean isEnabled=false; int locationUpdateCount=0;

    final int cameraMovementCountLimit = 5;//initial camera movements
    /**
     * The tag is taken from MapActivity's simple name, so this fragment's log lines appear under
     * that name.
     */
    private static final String TAG = MapActivity.class.getSimpleName();
    private GoogleMap mGoogleMap;
    private GoogleApiClient mGoogleApiClient;

    SharedPreferences sharedpreferences;
    /**
     * The preferences file and key from which SaveShop reads the logged-in user id at submit time.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String UserId = "userId";

    private LocationRequest mLocationRequest;
    private LocationListener listener;

    /**
     * Both intervals are 2000 ms, so fixes are requested about every two seconds and are never
     * delivered faster than that.
     */
    private long UPDATE_INTERVAL = 2000;  /* 2 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // The client is only built here. It connects in onResume once the map is ready, and
        // location work starts from onConnected.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // This one high-accuracy request serves both startLocationUpdates and the fallback in
        // onConnected when no last location is cached.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);

        Log.d(TAG, "onCreate");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // The activity is kept in ctnx for the alerts and exception logging that run later,
            // including those from the background save task.
            ctnx=getActivity();
            View rootView = inflater.inflate(R.layout.add_shop, container, false);
            addShopView = rootView;
            mMapView = (MapView) rootView.findViewById(R.id.map);
            // MapView needs its host's lifecycle calls forwarded. It is created with the saved
            // state and resumed at once so the map renders before the fragment's own onResume.
            mMapView.onCreate(savedInstanceState);
            mMapView.onResume();

        try {
            // An initialisation failure is recorded through SaveExceptionDetails and view creation
            // carries on.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            CommonFunctions.SaveExceptionDetails(ctnx, add_shop.class.getName(),
                    "AddShopMapsInirializer", e.getMessage(), "App", "INSERT");
             }

            // Must run after addShopView is assigned, because SaveShop finds the submit button
            // through it.
            SaveShop();

        if (mListener != null) {
            mListener.onFragmentInteraction("Add Mechanic");
        }

        return rootView;
    }

    /**
     * The host activity, set in onAttach and cleared in onDetach, so it is null outside that
     * window.
     */
    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

    @Override
    public void onConnected(Bundle bundle) {

        // With fine location granted, updates start right away. Otherwise fine and coarse location
        // are requested under code 200; because the request goes through the activity, the result
        // is delivered to the activity, not to this fragment.
        boolean permission = ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (permission) {
            startLocationUpdates();
        }
        else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    200);
        }

        // When permission is held, the cached last location gives an immediate marker. When none
        // is cached, updates are requested so the first fix arrives through onLocationChanged.
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
        {
            Location currentLocation =
                    LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (currentLocation == null) {

                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, add_shop.this);
            }  else {
                handleNewLocation(currentLocation);
            }

            Log.d(TAG, "onConnected");
        }
    }

    private boolean hasPermission(String permission) {
        return ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
    }


    /**
     * Called by the fused provider for each fix, at most every two seconds per mLocationRequest.
     */
    @Override
    public void onLocationChanged(Location location) {
        handleNewLocation(location);
        Log.d(TAG, "onLocationChanged");
    }


    /**
     * Uses mGoogleMap without a null check. This holds because the client is first connected only
     * from onMapReady, and onResume reconnects only once mGoogleMap is set, so every fix arrives
     * after the map exists.
     */
    private void handleNewLocation(Location location) {


        final double currentLatitude = location.getLatitude();
        final double currentLongitude = location.getLongitude();

        final LatLng latLng = new LatLng(currentLatitude, currentLongitude);

        if (latLng != null) {
            // The stored coordinates are what SaveShop submits, so the shop is tagged with the
            // most recent fix at the moment of clicking.
            locationUpdateCount++;
            userLatLng = latLng;
            userLati = latLng.latitude;
            userLongi = latLng.longitude;
            if(marker!=null){
                marker.remove();
            }
                marker = mGoogleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title("YOU'RE HERE")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

                // The camera moves to the fix and then animates to zoom 18 on every fix, so any
                // user panning is reset every couple of seconds.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(18));

        }
    }

    /**
     * Checks the permission again before enabling the my-location layer and registering this
     * fragment as the update listener.
     */
    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mGoogleMap.setMyLocationEnabled(true);

            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient,
                    mLocationRequest,
                    this);
            Log.d("reque", "--->>>>");
        }

   }


    @Override
    public void onResume() {

        super.onResume();
        // Connects on every resume, so onConnected runs again and re-requests updates. The first
        // connect waits for the map, in onMapReady.
        if (mGoogleMap != null)
            mGoogleApiClient.connect();
        // setUpMap only requests the map while mGoogleMap is still null, so later resumes reuse
        // the same map.
        mMapView.onResume();
        setUpMap();

    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // Updates are removed and the client disconnected only when connected. The next onResume
        // reconnects, and onConnected registers for updates again.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentInteractionListener makes attachment fail with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // References to the view, marker, dialog and map view are dropped on detach. The save
        // task's UI callback and onPostExecute check these fields for null because of this.
        mListener = null;
        addShopView = null;
        marker = null;
        userLatLng = null;
        progressDialog = null;
        mMapView = null;

    }

    /**
     * Requests the map from {@link #mMapView} if it has not been obtained yet.
     */
    private void setUpMap() {
        if (mGoogleMap == null) {
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;
                    // The client's first connect. It is deferred to this point so that location
                    // callbacks never run before mGoogleMap is available.
                    mGoogleApiClient.connect();
                }
            });
        }

    }

    public void SaveShop() {
         final Button btn = (Button) addShopView.findViewById(R.id.btnSubmit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AutoCompleteTextView txtShopName = (AutoCompleteTextView) addShopView.findViewById(R.id.txtShopName);
                AutoCompleteTextView txtShopPhoneNO = (AutoCompleteTextView) addShopView.findViewById(R.id.txtMobileNo);

                // A request is sent only when the name has text and the phone field passes
                // Validation.isPhoneNumber. The stored user id must be numeric, because
                // Integer.valueOf on the empty default throws NumberFormatException.
                if (Validation.hasText(txtShopName) && Validation.isPhoneNumber(txtShopPhoneNO, false)) {
                    sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    String user_Id = sharedpreferences.getString(UserId, "");

                    // Coordinates travel as strings, for example 12.9716 becomes "12.9716". Before
                    // any fix they are "0.0".
                    ReadyShopsDetails readyShops = new ReadyShopsDetails(txtShopName.getText().toString(), 
                            txtShopPhoneNO.getText().toString(), String.valueOf(userLati), String.valueOf(userLongi), Integer.valueOf(user_Id));
                    new AsyncSaveReadyShops().execute(readyShops);
                }

            }
        });
    }

   
       /**
        * Shows a modal progress dialog, posts the shop on a background thread, shows the outcome,
        * and dismisses the dialog in onPostExecute.
        */
       protected class AsyncSaveReadyShops extends AsyncTask<ReadyShopsDetails, Void, Void> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Indeterminate false and cancelable false, so the user cannot dismiss the dialog
            // while the save runs.
            progressDialog = ProgressDialog.show(getActivity(), "", "Saving please wait...",
                    false, false);
        }

        @Override
        protected Void doInBackground(ReadyShopsDetails... params) {
            RestAPI api = new RestAPI();
            try {
                JSONObject JsonResult = api.SaveReadyShops(params[0].getSHOP_NAME(), params[0].getCONTACT_NO(),
                        params[0].getLATITUDE(), params[0].getLONGITUDE(), params[0].getREF_CUSTOMER_ID());


                // The result is read from the response text. Take what lies between the first '{'
                // and the last '}', split it on commas, find the first piece containing "Value",
                // and pass the text after its first ':' to Boolean.valueOf. For example,
                // {"Value":true} gives the pieces "Value" and true, so the result is true. A
                // quoted "true" gives false, and so does a missing Value.
                Boolean finalResult=false;
                int startIndex = JsonResult.toString().indexOf('{')+1;
                int LastIndex = JsonResult.toString().lastIndexOf('}');
                String strJsonRes = JsonResult.toString().substring(startIndex, LastIndex);
                String[] arrResult = strJsonRes.split(",");
                for (String item : arrResult) {
                    if (item.contains("Value")) {
                        final String[] arrValue = item.split(":");
                        if (arrValue.length > 1) {
                            finalResult=Boolean.valueOf(arrValue[1]);
                            break;
                        }
                    }
                }
                if(finalResult){
                    CommonFunctions.ShowCustomAlert("Success", "Shop saved successfully. Your added shop will be " +
                            "displayed after getting information that will take 1 to 2 working days.\n Thank you.",
                            "OKAY", "",
                            CommonFunctions.GetIconId(ctnx, "ic_ok_click"), true, ctnx);

                    // doInBackground runs off the UI thread, so the form is cleared through
                    // CustomAlert.runOnUI.
                    CustomAlert.runOnUI(new Runnable() {
                        public void run() {
                            // Skips clearing the form when the fragment was detached during the
                            // save.
                            if (addShopView == null)
                                return;
                            final EditText txtShopName = (EditText) addShopView.findViewById(R.id.txtShopName);
                            final EditText txtShopPhoneNO = (EditText) addShopView.findViewById(R.id.txtMobileNo);
                            txtShopName.setText("");
                            txtShopPhoneNO.setText("");
                            CommonFunctions.hideKeyboard(ctnx);

                        }
                    });
                }
                else {
                    CommonFunctions.ShowCustomAlert("Error", "Failed to save shop...", "OKAY", "",
                            CommonFunctions.GetIconId(ctnx, "cancel"), true, ctnx);
                }

            } catch (Exception ex) {
                // Any network or parsing failure lands here. The failure is shown, and the progress
                // dialog is still dismissed in onPostExecute.
                CommonFunctions.chkInternet(getActivity());
                CommonFunctions.SaveExceptionDetails(ctnx, add_shop.class.getName(),
                        "doInBackground", ex.getMessage(), "App", "INSERT");
                CommonFunctions.ShowCustomAlert("Error", "Failed to save shop...", "OKAY", "",
                        CommonFunctions.GetIconId(ctnx, "cancel"), true, ctnx);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The null check covers onDetach having cleared the dialog before the task finished.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Shows a non-cancelable prompt. SETTINGS opens the system location settings and sets
     * isEnabled to true, while IGNORE closes the prompt and sets it to false.
     */
    private boolean buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Your Location Service found disabled\nApplication need to access your location.\n")
                .setCancelable(false)
                .setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        isEnabled = true;
                    }
                })
                .setNegativeButton("IGNORE", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                        isEnabled = false;
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

        return isEnabled;
    }


}
