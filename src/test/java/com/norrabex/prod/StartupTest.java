/*
 * Tests the LogoActivity splash screen, which chooses where the app goes at start. It checks
 * update dialogs built from the service's version settings, the prompts for denied permissions and
 * for location turned off, and the login or home screen chosen from the stored user's version. It
 * also covers the exit flag and the offline screen. Each test sets permissions, location and
 * network before launch, because the splash acts on them while it starts up.
 */
package com.norrabex.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

public class StartupTest extends AppTestBase {

    private LogoActivity launch() {
        return Robolectric.buildActivity(LogoActivity.class).setup().get();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void upToDateVersionGoesOnToLoginAfterThreeSeconds() {
        grantPermissions();
        // A fix on the equator (latitude 0) is a position like any other.
        giveLocation(0, USER_LONG);
        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();

        assertEquals(LoginActivity.class.getName(), screen(awaitStarted(logo.get())));
        // Once the splash has been torn down, the test expects no location request to be left
        // registered.
        logo.pause().stop().destroy();
        assertTrue(locationRequests().isEmpty());
    }

    @Test
    public void exitFlagClosesTheSplashAndStartsNothing() throws Exception {
        grantPermissions();
        giveLocation(USER_LAT, USER_LONG);
        // With the "EXIT" extra set to true, the splash is already finishing by the end of setup.
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, new Intent().putExtra("EXIT", true)).setup().get();
        assertTrue(logo.isFinishing());

        // Advances the looper 1 s, lets 1 s of real time pass for other threads, then advances
        // another 4 s. A delayed start from either source would be caught, and none is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(logo).getNextStartedActivity());
    }

    @Test
    public void requiredUpdateCanBePutOff() throws Exception {
        // The test expects a latest version of 1.6, above the installed 1.5, to ask for an update
        // that the negative button can put off.
        service.settings.put("LATEST_VERSION", "1.6");
        grantPermissions();
        giveLocation(USER_LAT, USER_LONG);
        LogoActivity logo = launch();

        AlertDialog update = awaitDialog("Please Update");
        click(update, DialogInterface.BUTTON_NEGATIVE);

        assertEquals(LoginActivity.class.getName(), screen(awaitStarted(logo)));
    }

    @Test
    public void mandatoryUpdateOffersOnlyTheStorePage() throws Exception {
        // An oldest supported version of 1.6, above 1.5, makes the update mandatory. The negative
        // button is hidden, and the positive button opens the package's store page.
        service.settings.put("LATEST_VERSION", "1.8").put("OLDEST_SUPPORTED_VERSION", "1.6");
        grantPermissions();
        LogoActivity logo = launch();

        AlertDialog update = awaitDialog("Please Update");
        assertFalse(update.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        click(update, DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(logo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.norrabex.prod", store.getDataString());
    }

    /**
     * Launches without the permissions and answers the request with all of them denied.
     */
    private LogoActivity denyPermissions() {
        giveLocation(USER_LAT, USER_LONG);
        LogoActivity logo = launch();
        // Waits until the splash has asked for permissions, then answers every permission it asked
        // for as denied.
        ShadowActivity.PermissionsRequest request = await(() -> shadowOf(logo).getLastRequestedPermission());
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        logo.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        return logo;
    }

    @Test
    public void deniedPermissionsAskAgainAndGoOnOnceGranted() {
        LogoActivity logo = denyPermissions();
        ShadowActivity.PermissionsRequest first = shadowOf(logo).getLastRequestedPermission();

        // Positive on the denial dialog must make a new permission request, a different object
        // from the first one.
        click(awaitDialog("kindly allow to continue"), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest again = shadowOf(logo).getLastRequestedPermission();
        assertNotSame(first, again);
        grantPermissions();
        // new int[n] is all zeros, and PERMISSION_GRANTED is 0, so this array grants every
        // permission.
        logo.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[again.requestedPermissions.length]);

        assertEquals(LoginActivity.class.getName(), screen(awaitStarted(logo)));
    }

    @Test
    public void deniedPermissionsCanExit() {
        LogoActivity logo = denyPermissions();

        click(awaitDialog("kindly allow to continue"), DialogInterface.BUTTON_NEGATIVE);

        assertTrue(logo.isFinishing());
    }

    @Test
    public void locationOffAsksToTurnItOnThenGoesOn() {
        grantPermissions();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network turned off, the splash must open the location settings for a
        // result under REQUEST_LOCATION. It goes on once RESULT_OK comes back with a fix
        // available.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LogoActivity logo = launch();

        ShadowActivity.IntentForResult prompt = await(() -> shadowOf(logo).getNextStartedActivityForResult());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, prompt.intent.getAction());
        assertEquals(LogoActivity.REQUEST_LOCATION, prompt.requestCode);
        giveLocation(USER_LAT, USER_LONG);
        shadowOf(logo).receiveResult(prompt.intent, Activity.RESULT_OK, null);

        assertEquals(LoginActivity.class.getName(), screen(awaitStarted(logo)));
    }

    @Test
    public void storedUserOfThisVersionGoesHome() {
        // A stored user whose saved version is 1.5 goes straight to the home screen.
        storeLoggedInUser("1", "1.5");
        grantPermissions();
        giveLocation(USER_LAT, USER_LONG);

        assertEquals(NDMain2Activity.class.getName(), screen(awaitStarted(launch())));
    }

    @Test
    public void changedVersionLogsTheUserOut() {
        // A saved version of 1.4 no longer matches 1.5. The user is logged out: the stored user id
        // becomes "0", and the login screen opens.
        storeLoggedInUser("1", "1.4");
        grantPermissions();
        giveLocation(USER_LAT, USER_LONG);

        assertEquals(LoginActivity.class.getName(), screen(awaitStarted(launch())));
        assertEquals("0", app.getSharedPreferences(CommonFunctions.MyPREFERENCES, Context.MODE_PRIVATE)
                .getString(CommonFunctions.UserId, ""));
    }

    @Test
    public void offlineShowsNoInternetUntilTryAgainFindsNetwork() {
        setOnline(false);
        LogoActivity logo = launch();
        // The check happens during setup, so noInternet has already been started with no waiting,
        // and the splash is finishing.
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(noInternet.class.getName(), screen(next));
        assertTrue(logo.isFinishing());

        noInternet offline = Robolectric.buildActivity(noInternet.class, next).setup().get();
        // Try Again does nothing while offline, and reopens the splash once the network is back.
        offline.findViewById(R.id.btnTryAgain).performClick();
        assertNull(shadowOf(offline).getNextStartedActivity());
        setOnline(true);
        offline.findViewById(R.id.btnTryAgain).performClick();

        assertEquals(LogoActivity.class.getName(), screen(shadowOf(offline).getNextStartedActivity()));
    }
}
