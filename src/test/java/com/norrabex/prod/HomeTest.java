/*
 * Drives the home activity end to end under Robolectric. A stored user, granted permissions and a
 * GPS position are set before the activity is created. Taps on the drawer, the vehicle icons, the
 * map rows and the form fields then go to the real fragments, while shop searches, saves and call
 * records reach the local web service that AppTestBase starts. Most checks poll with await,
 * because the service calls run on background threads.
 */
package com.norrabex.prod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTestBase {

    /**
     * Kept so tests can pause, resume or recreate the activity; openHome sets it.
     */
    private ActivityController<NDMain2Activity> controller;
    private NDMain2Activity home;

    /**
     * The user, permissions and position must be in place before setup() creates and resumes the
     * activity.
     */
    private NDMain2Activity openHome(String userId, double lat, double lng) {
        storeLoggedInUser(userId, "1.5");
        grantPermissions();
        giveLocation(lat, lng);
        controller = Robolectric.buildActivity(NDMain2Activity.class).setup();
        home = controller.get();
        return home;
    }

    private Fragment shown() {
        // Returns whatever fragment frame_container holds right now; this changes after pick and
        // after recreation.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void pick(int drawerItem) {
        // The row click goes through the activity's item listener, which calls displayView.
        shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(drawerItem);
    }

    /**
     * The text rows the map stand-in shows for its markers.
     */
    private List<String> mapRows() {
        List<String> rows = new ArrayList<>();
        // Each child of the map view is read as a TextView. Once a position arrives, the first row
        // is the user's own marker.
        ViewGroup map = shown().getView().findViewById(R.id.map);
        for (int i = 0; i < map.getChildCount(); i++) {
            rows.add(((TextView) map.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private void tap(int id) {
        // Sends only ACTION_DOWN at (0, 0) with no ACTION_UP, so only a touch listener sees it and
        // no click is performed.
        shown().getView().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private void searchFor(int vehicle) {
        tap(vehicle);
        tap(R.id.imgVwSearch);
    }

    private View mapRow(String text) {
        ViewGroup map = shown().getView().findViewById(R.id.map);
        for (int i = 0; i < map.getChildCount(); i++) {
            // Matches by prefix because a shop row adds a distance line after the name. Returning
            // null until the row exists keeps await polling.
            if (((TextView) map.getChildAt(i)).getText().toString().startsWith(text))
                return map.getChildAt(i);
        }
        return null;
    }

    @Test
    public void drawerShowsEachScreenWithItsTitle() {
        // The first creation shows drawer row 0, the map, titled Find Mechanic.
        openHome("1", USER_LAT, USER_LONG);
        assertTrue(shown() instanceof MapActivity);
        assertEquals("Find Mechanic", home.getTitle().toString());

        pick(1);
        assertTrue(shown() instanceof add_shop);
        assertEquals("Add Mechanic", home.getTitle().toString());

        pick(2);
        assertTrue(shown() instanceof HowToUse);
        assertEquals("How To Use", home.getTitle().toString());
    }

    @Test
    public void findMechanicMarksThePosition() {
        // A fix on the equator (latitude 0) is a position like any other.
        openHome("1", 0, USER_LONG);

        // The probe answers null while the map is empty, so await keeps polling until the marker
        // row shows.
        assertEquals("YOU'RE HERE", await(() -> mapRows().isEmpty() ? null : mapRows().get(0)));
    }

    @Test
    public void locationUpdatesStopWhileTheScreenIsPaused() {
        openHome("1", USER_LAT, USER_LONG);
        // Waits for the marker so that location updates are running before the pause.
        await(() -> !mapRows().isEmpty());
        controller.pause();
        // Pausing must drop every GPS request, and resuming must register again.
        assertTrue(locationRequests().isEmpty());
        controller.resume();
        await(() -> !locationRequests().isEmpty());

        pick(1);
        // The add_shop screen also shows map rows, and it too must drop its requests on pause.
        await(() -> !mapRows().isEmpty());
        controller.pause();
        assertTrue(locationRequests().isEmpty());
    }

    @Test
    public void vehicleTypesToggleOneAtATime() {
        openHome("1", USER_LAT, USER_LONG);
        MapActivity map = (MapActivity) shown();

        tap(R.id.imgVwBike);
        assertTrue(map.isBikeChkd);
        // Choosing the truck clears the bike, and tapping the truck again leaves no vehicle
        // chosen.
        tap(R.id.imgVwTruck);
        assertTrue(map.isTruckChkd);
        assertFalse(map.isBikeChkd);
        tap(R.id.imgVwTruck);
        assertFalse(map.isTruckChkd || map.isBikeChkd || map.isAutoChkd || map.isCarChkd);
    }

    @Test
    public void searchWithoutVehicleAsksForOne() {
        openHome("1", USER_LAT, USER_LONG);

        tap(R.id.imgVwSearch);

        awaitDialog("Please select your vehicle first..!!");
    }

    @Test
    public void searchShowsNearbyShopsWithDistances() {
        openHome("1", USER_LAT, USER_LONG);

        searchFor(R.id.imgVwBike);

        // Both rows are shops, nearest first: a distance under a kilometre reads in "mtr." and a
        // larger one in "km".
        await(() -> mapRows().size() == 2);
        assertEquals("Shivaji Puncture Works\n850 mtr. away (Click for More detail)", mapRows().get(0));
        assertEquals("Kalyani Motor Garage\n1.5 km away (Click for More detail)", mapRows().get(1));
    }

    @Test
    public void searchStillWorksAfterLowMemory() {
        openHome("1", USER_LAT, USER_LONG);
        // Sends a low-memory callback before the search; the search must still list both shops.
        home.onLowMemory();

        searchFor(R.id.imgVwBike);

        await(() -> mapRows().size() == 2);
    }

    @Test
    public void searchWithNoShopAroundSaysSo() {
        // At this position a car search is expected to find no shop, and the screen reports a
        // fetch failure.
        openHome("1", 0.5, 0.5);

        searchFor(R.id.imgVwCar);

        awaitDialog("Failed to fetch records...");
    }

    private View openShopPopup(String shop) {
        // Waits for the shop row, clicks it, checks that the popup is showing, and returns its
        // content view.
        View row = await(() -> mapRow(shop));
        row.performClick();
        MapActivity map = (MapActivity) shown();
        assertTrue(map.popUp.isShowing());
        return map.popUp.getContentView();
    }

    @Test
    public void shopPopupShowsDetailsAndCallsAndRecordsTheCall() throws Exception {
        openHome("1", USER_LAT, USER_LONG);
        searchFor(R.id.imgVwBike);

        View popup = openShopPopup("Shivaji Puncture Works");
        ListAdapter details = ((ListView) popup.findViewById(R.id.listview)).getAdapter();
        String[] shown = new String[details.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = (String) details.getItem(i);
        }
        // The popup lists the shop's details in this fixed order, ending with the same distance
        // text as the map row.
        assertArrayEquals(new String[]{"Shivaji Puncture Works", "FC Road, Shivajinagar", "YES", "MRF", "850 mtr. away"}, shown);
        popup.findViewById(R.id.btnCall).performClick();

        // Tapping Call starts an ACTION_CALL intent for the shop's number and, in the background,
        // records one service call.
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9822012345", call.getDataString());
        await(() -> service.serviceCalls.size() == 1);
        assertEquals(101, service.serviceCalls.get(0).getInt("SHOP_ID"));
        // VEHICLE_ID 2 is what a bike search sends, and USER_ID 1 comes from the stored user.
        assertEquals(2, service.serviceCalls.get(0).getInt("VEHICLE_ID"));
        assertEquals(1, service.serviceCalls.get(0).getInt("USER_ID"));
    }

    @Test
    public void shopWithoutPhoneCannotBeCalled() {
        openHome("1", USER_LAT, USER_LONG);
        searchFor(R.id.imgVwCar);

        // Tapping Call on a shop with no phone shows a dialog and records nothing with the
        // service.
        openShopPopup("Night Owl Tyres").findViewById(R.id.btnCall).performClick();

        awaitDialog("Phone no. not available for this shop");
        assertTrue(service.serviceCalls.isEmpty());
    }

    private void submitShop(String name, String phone) {
        ((EditText) shown().getView().findViewById(R.id.txtShopName)).setText(name);
        ((EditText) shown().getView().findViewById(R.id.txtMobileNo)).setText(phone);
        // Submit reads both fields: the name is required, and a phone, if given, must be ten
        // digits.
        shown().getView().findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void addMechanicChecksNameAndPhone() {
        openHome("1", USER_LAT, USER_LONG);
        pick(1);

        submitShop("", "9822000000");
        assertNotNull(((EditText) shown().getView().findViewById(R.id.txtShopName)).getError());
        submitShop("Tyre Doctor", "98220");
        assertNotNull(((EditText) shown().getView().findViewById(R.id.txtMobileNo)).getError());

        // Neither rejected form reaches the service.
        assertTrue(service.pendingShops.isEmpty());
    }

    @Test
    public void addMechanicSavesShopAtPositionAndClearsFields() throws Exception {
        openHome("1", USER_LAT, USER_LONG);
        pick(1);
        // Waiting for the marker ensures the screen has a position, whose coordinates the save
        // then sends.
        assertEquals("YOU'RE HERE", await(() -> mapRows().isEmpty() ? null : mapRows().get(0)));

        submitShop("Tyre Doctor", "9822000000");

        awaitDialog("Shop saved successfully.");
        // A successful save empties the name field.
        assertEquals("", ((EditText) shown().getView().findViewById(R.id.txtShopName)).getText().toString());
        assertEquals("Tyre Doctor", service.pendingShops.get(0).getString("SHOP_NAME"));
        // Coordinates are compared within 1e-9 because they travel as text and are parsed back as
        // doubles.
        assertEquals(USER_LAT, service.pendingShops.get(0).getDouble("LATITUDE"), 1e-9);
        assertEquals(USER_LONG, service.pendingShops.get(0).getDouble("LONGITUDE"), 1e-9);
    }

    @Test
    public void addMechanicSavesWhenTheScreenIsRecreatedMeanwhile() throws Exception {
        openHome("1", USER_LAT, USER_LONG);
        pick(1);

        submitShop("Tyre Doctor", "9822000000");
        // Recreating the activity while the save runs must not lose the success dialog.
        controller.recreate();

        awaitDialog("Shop saved successfully.");
        assertEquals("Tyre Doctor", service.pendingShops.get(0).getString("SHOP_NAME"));
    }

    @Test
    public void addMechanicRefusedSaysSo() {
        // User 99 with an empty phone passes the form checks, so the failure dialog here comes
        // from the service's answer.
        openHome("99", USER_LAT, USER_LONG);
        pick(1);

        submitShop("Tyre Doctor", "");

        awaitDialog("Failed to save shop...");
    }

    @Test
    public void howToUseShowsTheHelpTheBulbNames() {
        openHome("1", USER_LAT, USER_LONG);
        pick(2);
        TextView help = shown().getView().findViewById(R.id.tvHowtouse);

        // The help text is awaited and starts as the find-shop guide; tapping imgBtn2 switches it
        // to the add-shop guide without waiting.
        assertEquals(home.getString(R.string.htu_find_shop), await(() -> help.getText().length() > 0 ? help.getText().toString() : null));
        shown().getView().findViewById(R.id.imgBtn2).performClick();
        assertEquals(home.getString(R.string.htu_add_shop), help.getText().toString());
    }
}
