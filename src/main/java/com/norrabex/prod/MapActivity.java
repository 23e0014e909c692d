/*
 * Shows a Google map of the user's live position and lets them search a remote service for nearby
 * shops that suit one chosen vehicle type. The map is obtained asynchronously; once it is ready
 * the Play Services client connects, and fused location updates keep userLati and userLongi
 * current. Four toggle icons set mutually exclusive vehicle flags. The search icon sends the
 * coordinates, vehicle id, time and user id to AsyncGetShopsFromDB, which parses the JSON reply
 * and plots each shop as a green marker. Tapping a marker's info window looks the shop up in
 * eventMarkerMap and opens a detail popup whose call button dials the shop and records the call
 * through AsyncProcessCallingDetails.
 */
package com.norrabex.prod;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.norrabex.prod.LoginActivity.CustomAlert;

public class MapActivity extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    public static final String TrialPopUpFloag = "TrialPopUpFloag";
    /**
     * Name of the preferences file, followed by the keys read from it; both UserId and LicenseId
     * are read with a default of "0".
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String UserId = "userId";
    public static final String LicenseId = "licenseId";
    String appVersion;
    ProgressDialog progressDialog = null;
    PopupWindow popUp;
    Dialog mOverlayDialog = null;
    List<Marker> lstMarkers = new ArrayList<Marker>();
    /**
     * The user's latest position, written only by handleNewLocation; until the first fix the
     * doubles stay 0.0, so an early search or call sends "0.0" as the coordinates.
     */
    LatLng userLatLng = null;
    double userLati, userLongi;
    /**
     * After each touch at most one flag is true, because selecting one vehicle clears the other
     * three; all four false means no vehicle is chosen.
     */
    boolean isBikeChkd = false, isAutoChkd = false, isCarChkd = false, isTruckChkd = false;
    /**
     * Counts every handled location update; compared against cameraMovementCountLimit to decide
     * whether the camera follows the user.
     */
    int locationUpdateCount = 0;
    private static final View anyViewOnlyNeededForWindowToken = null;
    final int cameraMovementCountLimit = 5;
    /**
     * The single red "YOU'RE HERE" marker, removed and re-added on each location update.
     */
    Marker marker;
    Context ctnx;
    private SharedPreferences sharedpreferences = null;
    private OnFragmentInteractionListener mListener;
    private LocationListener listener;
    private GoogleApiClient mGoogleApiClient;
    private GoogleMap mGoogleMap;
    /**
     * Links each shop marker to its ShopDetails so the info-window click can find the shop; it is
     * filled on the UI thread by AddShopLocationsToMap.
     */
    HashMap<Marker, ShopDetails> eventMarkerMap = new HashMap<Marker, ShopDetails>();

    MapView mMapView;
    /**
     * Both intervals are in milliseconds, as LocationRequest expects.
     */
    private long UPDATE_INTERVAL = 10 * 1000;  /* 10 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */
    private LocationRequest mLocationRequest;
    private static final String TAG = MapActivity.class.getSimpleName();


    public MapActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The client is only built here. It is connected in onResume once the map is ready, and
        // location work starts in onConnected.
        super.onCreate(savedInstanceState);
        // Create an instance of GoogleAPIClient.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // High accuracy with a 10 s target interval; updates may arrive as often as every 2 s when
        // the fused provider has fixes from other clients.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is cached so that callbacks and background tasks can use it as a
        // Context later.
        ctnx = getActivity();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_map, container, false);
        mMapView = (MapView) rootView.findViewById(R.id.map);
        // MapView must receive the fragment's lifecycle calls; onResume is forwarded right away so
        // the map starts rendering as soon as it is inflated.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        try {
            // A failure here is recorded through SaveExceptionDetails and the view is still built;
            // appVersion then stays null.
            MapsInitializer.initialize(getActivity().getApplicationContext());
            Global globalVeriables = (Global) ctnx.getApplicationContext();
            appVersion = globalVeriables.getAppVersion();
        } catch (Exception e) {
            CommonFunctions.SaveExceptionDetails(ctnx, MapActivity.class.getName(), "onCreateView-MapsInitializer", e.getMessage(), "App", "INSERT");
        }

        ImageView VwBike;
        ImageView VwAuto;
        ImageView VwCar;
        ImageView VwTruck;
        ImageView VwSearch;
        VwBike = (ImageView) rootView.findViewById(R.id.imgVwBike);
        VwAuto = (ImageView) rootView.findViewById(R.id.imgVwAuto);
        VwCar = (ImageView) rootView.findViewById(R.id.imgVwCar);
        VwTruck = (ImageView) rootView.findViewById(R.id.imgVwTruck);
        VwSearch = (ImageView) rootView.findViewById(R.id.imgVwSearch);


        // Each vehicle icon reacts only to ACTION_DOWN. Tapping an unselected icon sets its flag,
        // draws it with a gray frame and resets the other three icons and flags; tapping the
        // selected icon clears it. Returning true consumes the whole gesture.
        VwBike.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        VwBike.setImageResource(R.drawable.royalbike);
                        if (isBikeChkd) {
                            isBikeChkd = false;
                            VwBike.setImageResource(R.drawable.royalbike);
                        } else {
                            isBikeChkd = true;
                            // An angle of 360 leaves the icon upright, so the call only adds the
                            // one-pixel gray frame that marks the selection.
                            setImageViewBkgrnd(VwBike, 360, R.drawable.royalbike);
                            isAutoChkd = false;
                            VwAuto.setImageResource(R.drawable.ic_auto);
                            isTruckChkd = false;
                            VwTruck.setImageResource(R.drawable.ic_truck_loary);
                            isCarChkd = false;
                            VwCar.setImageResource(R.drawable.ic_car_new);
                        }
                        break;
                }

                return true;
            }
        });

        VwAuto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        VwAuto.setImageResource(R.drawable.ic_auto);
                        if (isAutoChkd) {
                            isAutoChkd = false;
                            VwAuto.setImageResource(R.drawable.ic_auto);
                        } else {
                            isAutoChkd = true;
                            setImageViewBkgrnd(VwAuto, 360, R.drawable.ic_auto);
                            isBikeChkd = false;
                            VwBike.setImageResource(R.drawable.royalbike);
                            isTruckChkd = false;
                            VwTruck.setImageResource(R.drawable.ic_truck_loary);
                            isCarChkd = false;
                            VwCar.setImageResource(R.drawable.ic_car_new);
                        }
                        break;
                }

                return true;
            }
        });

        VwCar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        VwCar.setImageResource(R.drawable.ic_car_new);
                        if (isCarChkd) {
                            isCarChkd = false;
                            VwCar.setImageResource(R.drawable.ic_car_new);

                        } else {
                            isCarChkd = true;
                            setImageViewBkgrnd(VwCar, 360, R.drawable.ic_car_new);
                            isBikeChkd = false;
                            VwBike.setImageResource(R.drawable.royalbike);
                            isAutoChkd = false;
                            VwAuto.setImageResource(R.drawable.ic_auto);
                            isTruckChkd = false;
                            VwTruck.setImageResource(R.drawable.ic_truck_loary);
                        }
                        break;
                }

                return true;
            }
        });
        VwTruck.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        VwTruck.setImageResource(R.drawable.royalbike);
                        if (isTruckChkd) {
                            isTruckChkd = false;
                            VwTruck.setImageResource(R.drawable.ic_truck_loary);
                        } else {
                            isTruckChkd = true;
                            // The framed truck icon's resource id is resolved by name through
                            // CommonFunctions.GetIconId rather than taken from R.drawable.
                            setImageViewBkgrnd(VwTruck, 360, CommonFunctions.GetIconId(ctnx, "ic_truck_loary"));
                            isBikeChkd = false;
                            VwBike.setImageResource(R.drawable.royalbike);
                            isAutoChkd = false;
                            VwAuto.setImageResource(R.drawable.ic_auto);
                            isCarChkd = false;
                            VwCar.setImageResource(R.drawable.ic_car_new);
                        }
                        break;
                }

                return true;
            }
        });


        // The search icon is framed while pressed and restored on release; the search itself
        // starts on press.
        VwSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setImageViewBkgrnd(VwSearch, 360, R.drawable.ic_search_shop);
                        // With no vehicle chosen an alert is shown and no request is made, since
                        // the server query needs a vehicle id.
                        if (!isBikeChkd && !isCarChkd && !isTruckChkd && !isAutoChkd) {
                            CommonFunctions.ShowCustomAlert("Oops", "Please select your vehicle first..!!", "GOT IT", "", CommonFunctions.GetIconId(ctnx, "ic_info"), true, ctnx);

                        } else {
                            AddShopsToMap();
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        VwSearch.setImageResource(R.drawable.ic_search_shop);
                        break;
                }

                return true;
            }
        });


        // mListener is set in onAttach, which runs before onCreateView, so the host receives the
        // "Find Mechanic" title whenever it implements the interface.
        if (mListener != null) {
            mListener.onFragmentInteraction("Find Mechanic");
        }
        return rootView;
    }


    /**
     * Builds a popup for a tapped shop marker. Nothing is shown when the marker is null or has no
     * entry in eventMarkerMap, as with the user's own marker.
     */
    private void setShopDetailsPopUp(Marker marker) {
        if (marker != null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.selected_shop_popup, null);
            popUp = new PopupWindow(layout);
            // Giving the PopupWindow a background drawable together with setOutsideTouchable lets
            // a touch outside the popup dismiss it.
            popUp.setBackgroundDrawable(new BitmapDrawable());
            popUp.setOutsideTouchable(true);
            ListView listview = (ListView) layout.findViewById(R.id.listview);
            Button btnCall = (Button) layout.findViewById(R.id.btnCall);

            final ShopDetails shop = eventMarkerMap.get(marker);
            if (shop != null) {
                // The two arrays are parallel, so the adapter pairs title[i] with desciption[i];
                // the distance is shown through Conversion, for example "1500" becomes "1.5 km
                // away".
                String[] desciption = new String[]{shop.getSHOP_NAME(), shop.getADDRESS(), shop.getON_SIGHT() ? "YES" : "NO", shop.getTYRE_NAME(), Conversion(shop.getDISTANCE())};
                String[] title = new String[]{"Shop Name", "Address", "On Site", "Deal in Tyre", "Distance"};
                listview.setAdapter(new selected_shop_List_adapter(getActivity(), title, desciption));

                if (btnCall != null) {
                    btnCall.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A number containing eight zeros is treated as a placeholder for a
                            // shop without a phone, so an alert replaces the call.
                            if (shop.getPHONE_NO().contains("00000000")) {
                                CommonFunctions.ShowAlert("Alert", "Phone no. not available for this shop", ctnx);
                            } else {
                                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shop.getPHONE_NO()));
                                // The permission request is asynchronous, so the recheck runs
                                // before the user can answer. When the permission was missing, the
                                // method returns here without dialing or recording, and the user
                                // has to tap again after granting it.
                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
                                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        return;
                                    }
                                    ctnx.startActivity(i);
                                } else {
                                    ctnx.startActivity(i);
                                }


                                // After dialing, the call is recorded in the background with the
                                // user id from preferences, the shop id, the selected vehicle id
                                // and the current coordinates.
                                if (sharedpreferences == null)
                                    sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                                String user_Id = sharedpreferences.getString(UserId, "0");
                                int shopId = shop.getSHOP_ID();
                                int selectedVehicle = getSelectedVehicleId();
                                ServiceDetails parameters = new ServiceDetails(Integer.valueOf(user_Id), shopId, selectedVehicle, String.valueOf(userLati), String.valueOf(userLongi));
                                new AsyncProcessCallingDetails().execute(parameters);
                            }

                        }
                    });
                }

                // The popup is the screen size minus fixed fractions. On a 1080x1920 screen, w =
                // 300.024 and h = 700.032, which truncate to 300 and 700, giving a 780x1220 popup.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int scrnWidth = size.x;
                int scrnHeight = size.y;
                Double w = scrnWidth * 0.2778;

                Double h = scrnHeight * 0.36460000000000004;
                // Focus is set before showing so the popup takes touches and the back key.
                popUp.setFocusable(true);
                // An x and y of -1 leave the position unchanged; only the width and height are
                // applied before the popup is shown centered.
                popUp.update(-1, -1, scrnWidth - w.intValue(), scrnHeight - h.intValue());
                popUp.showAtLocation(this.getView(), Gravity.CENTER, 0, 0);

            }
        }
    }


    /**
     * Decodes the icon, copies it onto a bitmap two pixels larger in each dimension that was
     * filled light gray, and offsets it by one pixel, leaving a one-pixel gray border. The result
     * is then rotated by angle. For example, a 48x48 icon becomes a 50x50 framed image.
     */
    private void setImageViewBkgrnd(ImageView image, int angle, int icon) {

        Bitmap bMap = BitmapFactory.decodeResource(getResources(), icon);
        Bitmap res = Bitmap.createBitmap(bMap.getWidth() + 2, bMap.getHeight() + 2, bMap.getConfig());

        Canvas c = new Canvas(res);
        Paint p = new Paint();
        p.setColor(Color.LTGRAY);
        c.drawRect(0, 0, res.getWidth(), res.getHeight(), p);
        p = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
        c.drawBitmap(bMap, 1, 1, p);
        Matrix mat = new Matrix();
        mat.postRotate(angle);
        Bitmap bMapRotate = Bitmap.createBitmap(res, 0, 0, res.getWidth(), res.getHeight(), mat, true);
        image.setImageBitmap(bMapRotate);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnecting on every resume leads to onConnected, which is where location updates are
        // requested. The first connect waits for the map, in onMapReady.
        if (mGoogleMap != null)
            mGoogleApiClient.connect();
        mMapView.onResume();
        setUpMap();
        // Preferences are fetched here, so the methods that read sharedpreferences depend on
        // onResume having run first. Search and call fetch them again if onLowMemory dropped them.
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        // The map view is destroyed along with the fragment, and the preference and marker-map
        // references are dropped.
        super.onDestroy();
        mMapView.onDestroy();
        sharedpreferences = null;
        eventMarkerMap = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
        sharedpreferences = null;
    }

    /**
     * The async map request is made only while mGoogleMap is null, so later resumes reuse the
     * stored map instead of asking again.
     */
    private void setUpMap() {
        if (mGoogleMap == null) {
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;
                    Toast.makeText(ctnx, "onMapReady called", Toast.LENGTH_SHORT).show();
                    mGoogleApiClient.connect();
                }
            });
        }
    }


    /**
     * Starting the location updates
     */
    protected void startLocationUpdates() {
        // Needs mGoogleMap to be non-null. That holds because the client connects only after
        // onMapReady. The my-location layer and updates start only with fine location permission.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mGoogleMap.setMyLocationEnabled(true);
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
            Log.d("reque", "--->>>>");

        }
    }


    /**
     * Google api callback methods
     */


    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed");
    }

    @Override
    public void onConnected(Bundle arg0) {

        // With permission, updates start along with the map layer. Without it, both location
        // permissions are requested asynchronously and the immediate recheck usually fails. In
        // that case the method returns before reading the last location, and updates begin on a
        // later connect after the grant.
        boolean hasFinePermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (hasFinePermission)
            startLocationUpdates();
        else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 200);

            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                return;
            }
            // This path requests updates directly, without setting the map type or enabling the
            // my-location layer.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }


        // getLastLocation returns null when no fix is cached. The camera is then not moved here,
        // and the first onLocationChanged places the marker and camera instead.
        Location mLastLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);

        if (mLastLocation == null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        } else {
            // Registering current location
            if (mLastLocation != null) {
                double latitude = 0.0;
                double longitude = 0.0;
                if (latitude == 0 || longitude == 0) {
                    Toast.makeText(ctnx, "Getting Location", Toast.LENGTH_SHORT).show();
                    latitude = mLastLocation.getLatitude();
                    longitude = mLastLocation.getLongitude();
                }

            }
            // handleNewLocation sets userLatLng before the camera calls use it, so they never
            // receive a null position on this path.
            handleNewLocation(mLastLocation);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(userLatLng));
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
        }

        Log.d(TAG, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fused update goes through handleNewLocation, which keeps the coordinates used by
        // search and call current.
        handleNewLocation(location);
        Log.d(TAG, "onLocationChanged");
    }


    private void handleNewLocation(Location location) {
        // Creating a LatLng object for the current location
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (latLng != null) {
            // Only the first few updates move the camera
            if (++locationUpdateCount <= cameraMovementCountLimit) {
                // The counter is pre-incremented, so with a limit of 5, updates 1 to 5 recentre
                // the camera at zoom 14 and every later update only moves the marker. The counter
                // is never reset, including across pause and resume.
                userLatLng = latLng;
                userLati = userLatLng.latitude;
                userLongi = userLatLng.longitude;
                if (marker != null) {
                    // The previous marker is removed first, so only one "YOU'RE HERE" marker is on
                    // the map.
                    marker.remove();
                }
                marker = mGoogleMap.addMarker(new MarkerOptions().position(latLng).title("YOU'RE HERE").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(userLatLng));
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
            } else {
                userLatLng = latLng;
                userLati = userLatLng.latitude;
                userLongi = userLatLng.longitude;
                if (marker != null) {
                    marker.remove();
                }
                marker = mGoogleMap.addMarker(new MarkerOptions().position(latLng).title("YOU'RE HERE").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            }
        }

    }

    private boolean hasPermission(String permission) {
        // Returns whether the given permission is currently granted to the host activity.
        if (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void ShowCustomAlert(String titile, String message) {

        // Shows a plain dialog with only a title and message and no buttons.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set title
        alertDialogBuilder.setTitle(titile);

        // set dialog message
        alertDialogBuilder
                .setMessage(message);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();

    }

    /**
     * Maps the flags to the server's vehicle id: car 1, bike 2, auto 2, truck 3, and -1 when none
     * is set. Since at most one flag is true after any touch, the order of checks does not change
     * the result.
     */
    private int getSelectedVehicleId() {
        int selectedVehicle = -1;
        if (isCarChkd) {
            selectedVehicle = 1;
        } else if (isBikeChkd) {
            selectedVehicle = 2;
        } else if (isAutoChkd) {
            selectedVehicle = 2;
        } else if (isTruckChkd) {
            selectedVehicle = 3;
        }
        return selectedVehicle;
    }

    /**
     * Collects the search parameters and hands them to AsyncGetShopsFromDB. The time is the
     * device's local time in 24-hour form, such as "14:05:09", and 500 is passed as the radius.
     * Preferences are fetched again if onLowMemory cleared them.
     */
    private void AddShopsToMap() {
        int selectedVehicle = getSelectedVehicleId();

        Calendar c = Calendar.getInstance();
        String dateNTime = String.valueOf(c.getTime());
        SimpleDateFormat df3 = new SimpleDateFormat("HH:mm:ss");
        String time = df3.format(c.getTime());

        if (sharedpreferences == null)
            sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String user_Id = sharedpreferences.getString(UserId, "0");
        ParametersForFilteredShops parameters = new ParametersForFilteredShops(String.valueOf(userLati), String.valueOf(userLongi), 500, time, selectedVehicle, Integer.valueOf(user_Id));
        new AsyncGetShopsFromDB().execute(parameters);
    }

    /**
     * Called from the background thread, so marker work is posted to the UI thread, where
     * GoogleMap must be used. A coordinate that fails to parse skips only that shop, after an
     * internet check and an exception record.
     */
    private void AddShopLocationsToMap(final GoogleMap map, final ShopDetails shopDetail) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    double latitude = Double.parseDouble(shopDetail.getLocationLT());
                    double longitude = Double.parseDouble(shopDetail.getLocationLN());

                    // For example, a distance of "750" gives the snippet "750 mtr. away (Click for
                    // More detail)".
                    String snippet = Conversion(shopDetail.getDISTANCE()) + " (Click for More detail)";

                    Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(shopDetail.getSHOP_NAME()).
                            snippet(snippet).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                    // The marker is registered before the click listener is set, so a tap on it
                    // can find its shop. Setting the listener again for every shop leaves one
                    // equivalent listener on the map.
                    eventMarkerMap.put(marker, shopDetail);
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            setShopDetailsPopUp(marker);
                        }
                    });
                } catch (Exception e) {
                    CommonFunctions.chkInternet(ctnx);
                    CommonFunctions.SaveExceptionDetails(ctnx, MapActivity.class.getName(), "AddShopLocationsToMap", e.getMessage(), "App", "INSERT");
                }
            }
        });
    }

    /**
     * Distances are in metres. Above 999 they become kilometres with at most one decimal: "1234"
     * gives "1.2 km away", and "2000" gives "2 km away" because "#.#" drops a trailing zero.
     * Smaller values keep the original text, so "850" gives "850 mtr. away". Null or non-numeric
     * input yields an empty string.
     */
    public String Conversion(String Distance) {
        String s = "";
        try {
            double mtr = Double.parseDouble(Distance);
            if (mtr > 999) {
                final double KM = mtr / 1000;
                DecimalFormat decFormat = new DecimalFormat("#.#");
                s = String.valueOf(decFormat.format(KM)) + " " + "km away";
            } else {
                s = Distance + " mtr. away";
            }
        } catch (Exception e) {
        }
        return s;
    }

    private void appUpgradePopup(final Context contx) {
        // Reads sharedpreferences without fetching it first, so it depends on onResume having set
        // it.
        String license_id = sharedpreferences.getString(LicenseId, "0");
        // "0" means no license is stored in preferences, so the id kept in the Global application
        // object is used instead.
        if ("0".equals(license_id)) {
            Global globalVeriables = (Global) contx.getApplicationContext();
            license_id = String.valueOf(globalVeriables.getLicenseId());
        }
        // License id "2" is treated as the trial license and gets the upgrade prompt. The dialog
        // can't be cancelled by back or an outside tap, only through its buttons.
        if (license_id.compareTo("2") == 0) {
            StringBuilder sbServiceMsg = new StringBuilder();
            sbServiceMsg.append("You are using Trial version of this app, to get more puncture shops around you");
            sbServiceMsg.append(" please upgrade the app to full version.");
            AlertDialog.Builder builder2 = new AlertDialog.Builder(contx);
            builder2.setMessage(sbServiceMsg.toString())
                    .setCancelable(false)
                    .setPositiveButton("UPGRADE",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(contx, AppUpgrade.class);
                                    startActivity(intent);
                                }
                            })
                    .setNegativeButton("NOT NOW",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder2.create();
            alert.show();
        }
    }

    /**
     * Fetches filtered shops in the background behind a blocking progress dialog. Markers are
     * added as each record is parsed, and the dialog is closed in onPostExecute.
     */
    protected class AsyncGetShopsFromDB extends AsyncTask<ParametersForFilteredShops, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so the user waits until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading please wait...", false, false);
        }

        @Override
        protected Void doInBackground(ParametersForFilteredShops... params) {
            RestAPI api = new RestAPI();
            String strJsonRes;
            try {
                String response = api.GetFilteredShopsListWithLicense(params[0].getUser_Lat(), params[0].getUser_Long(), params[0].getRadius(), params[0].getCurrent_Time(), params[0].getVehicle_id(), params[0].getUser_id());
                // Keeps only the text from the first '[' to the last ']' inclusive, stripping any
                // wrapper around the array. For example, {"d":[...]} becomes [...].
                int startIndex = response.indexOf('[');
                int LastIndex = response.lastIndexOf(']') + 1;
                strJsonRes = response.substring(startIndex, LastIndex);
                // Anything shorter than 10 characters, such as "[]", is treated as no records. The
                // error alert is shown and the existing markers are left in place.
                if (strJsonRes.length() < 10) {
                    ShowAlert("Error", "Failed to fetch records...");
                } else {
                    JSONArray filShops = new JSONArray(strJsonRes);

                    List<ShopDetails> LSTShopsDetails = new ArrayList<ShopDetails>();
                    ShopDetails shopDetail;
                    // GoogleMap.clear removes every marker, including the user's own, before the
                    // new shops are added. The next location update re-adds the user's marker.
                    CustomAlert.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (mGoogleMap != null)
                                mGoogleMap.clear();
                        }
                    });

                    // getInt, getString and getBoolean throw on a missing or mistyped key. That
                    // ends the loop in the catch below, and shops already queued stay on the map.
                    for (int i = 0; i < filShops.length(); i++) {
                        JSONObject shop = filShops.getJSONObject(i);
                        shopDetail = new ShopDetails();
                        shopDetail.setSHOP_ID(shop.getInt("SHOP_ID"));
                        shopDetail.setPHONE_NOT_AVAILABLE(shop.getInt("PHONE_NOT_AVAILABLE"));
                        shopDetail.setSHOP_NAME(shop.getString("SHOP_NAME"));
                        shopDetail.setADDRESS(shop.getString("ADDRESS"));
                        shopDetail.setCONTACT_PER(shop.getString("CONTACT_PER"));
                        shopDetail.setEMAIL_ID(shop.getString("EMAIL_ID"));
                        shopDetail.setPHONE_NO(shop.getString("PHONE_NO"));
                        shopDetail.setENT_BY(shop.getString("ENT_BY"));
                        shopDetail.setLAST_UPD_BY(shop.getString("LAST_UPD_BY"));
                        shopDetail.setLocationLT(shop.getString("LocationLT"));
                        shopDetail.setLocationLN(shop.getString("LocationLN"));
                        shopDetail.setENT_DATE(shop.getString("ENT_DATE"));
                        shopDetail.setLAST_UPD_DATE(shop.getString("LAST_UPD_DATE"));
                        shopDetail.setSERVICE_TIME_OPEN(shop.getString("SERVICE_TIME_OPEN"));
                        shopDetail.setSERVICE_TIME_CLOSE(shop.getString("SERVICE_TIME_CLOSE"));
                        shopDetail.setON_SIGHT(shop.getBoolean("ON_SIGHT"));
                        shopDetail.setNIGHT(shop.getBoolean("NIGHT"));
                        shopDetail.setIS_ACTIVE(shop.getBoolean("IS_ACTIVE"));
                        shopDetail.setDISTANCE(shop.getString("DISTANCE"));
                        shopDetail.setTYRE_NAME(shop.getString("TYRE_NAME"));
                        LSTShopsDetails.add(shopDetail);
                        // Each shop is posted to the UI thread as soon as it is parsed rather than
                        // after the whole list.
                        AddShopLocationsToMap(mGoogleMap, shopDetail);
                    }
                }
            } catch (Exception e) {
                CommonFunctions.chkInternet(ctnx);
                CommonFunctions.SaveExceptionDetails(ctnx, MapActivity.class.getName(), "AsyncGetShopsFromDB-doInBackground", e.getMessage(), "App", "INSERT");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs after both success and failure, because doInBackground catches every exception,
            // so the dialog is always closed and the toast always shown.
            progressDialog.dismiss();
            Toast.makeText(ctnx.getApplicationContext(), "Shops are received..!!", Toast.LENGTH_LONG).show();
        }
    }

    public void ShowAlert(final String title, final String message) {

        // Posts the alert to the UI thread, so it can be called from doInBackground.
        CustomAlert.runOnUI(new Runnable() {
            @Override
            public void run() {
                CommonFunctions.ShowCustomAlert(title, message, "OK", "", CommonFunctions.GetIconId(ctnx, "ic_cross"), true, ctnx);
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching this
        // fragment throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (MapActivity.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Records a call in the background. The server reply is normalised with prepareStrForJSON and
     * parsed; a failure returns null, and onPostExecute takes no further action.
     */
    protected class AsyncProcessCallingDetails extends AsyncTask<ServiceDetails, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(ServiceDetails... params) {
            RestAPI api = new RestAPI();
            JSONObject retResult, uniqueIdObj = null;
            try {
                retResult = api.SaveServiceDetails(params[0].getUserId(), params[0].getShopId(), params[0].getVehicleId(), params[0].getUserLat(), params[0].getUserLong());
                uniqueIdObj = new JSONObject(CommonFunctions.prepareStrForJSON(retResult.toString()));
            } catch (Exception e) {
                CommonFunctions.chkInternet(ctnx);
                CommonFunctions.SaveExceptionDetails(ctnx, AppUpgrade.class.getName(), "AsyncProcessCallingDetails-doInBackground", e.getMessage(), "App", "INSERT");
            }
            return uniqueIdObj;
        }

        @Override
        protected void onPostExecute(JSONObject uniqueIdObj) {
            super.onPostExecute(uniqueIdObj);
        }

    }

    /**
     * Lets the hosting activity receive the title this fragment reports when its view is created.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
