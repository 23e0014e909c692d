package com.norrabex.prod;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Telephony;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.norrabex.service.ServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

/**
 * Runs each test against a fresh web-service stand-in on this machine, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final double USER_LAT = 18.5204, USER_LONG = 73.8567;
    static final String RAVI_PHONE = "9876543210";

    ServiceStandIn service;
    Application app;

    @Before
    public void startService() throws Exception {
        service = new ServiceStandIn(0);
        System.setProperty("restapi.url", service.url());
        app = RuntimeEnvironment.getApplication();
        ProcessPermissions._allPermissionsGranted = false;
        IabHelper.paid = false;
    }

    @After
    public void stopService() {
        service.stop();
    }

    void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
    }

    /**
     * Turns the device's location on and gives it a fix.
     */
    void giveLocation(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    /**
     * Stores a logged-in user as a finished OTP check does.
     */
    void storeLoggedInUser(String userId, String version) {
        app.getSharedPreferences(CommonFunctions.MyPREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(CommonFunctions.UserId, userId).putString(CommonFunctions.LogoutCall, version).commit();
    }

    /**
     * Runs the main looper, moving its clock on, until the probe answers non-null and not false:
     * background calls to the stand-in run on real threads meanwhile.
     */
    static <T> T await(Supplier<T> probe) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = probe.get();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
        return null;
    }

    /**
     * The next screen of the app that the activity starts (other intents, such as a permission
     * request, are passed over).
     */
    static Intent awaitStarted(Context activity) {
        return await(() -> {
            Intent next = shadowOf((android.app.Activity) activity).getNextStartedActivity();
            return next == null || next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName()) ? next : null;
        });
    }

    /**
     * Taps a dialog button and runs what the tap posts.
     */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The location updates the app has asked for and not removed.
     */
    List<LocationRequest> locationRequests() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.GPS_PROVIDER);
    }

    /**
     * Points the app's later calls at a port where no service listens.
     */
    static void serviceUnreachable() {
        System.setProperty("restapi.url", "http://localhost:1/");
    }

    void setOnline(boolean online) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(online);
    }

    /**
     * The latest dialog once it shows the given text in its title or message.
     */
    static AlertDialog awaitDialog(String text) {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing() && dialogText((AlertDialog) d).contains(text))
                return (AlertDialog) d;
            return null;
        });
    }

    static String dialogText(AlertDialog dialog) {
        TextView title = dialog.findViewById(android.R.id.title);
        CharSequence message = shadowOf(dialog).getMessage();
        return (title == null ? shadowOf(dialog).getTitle() : title.getText()) + "|" + message;
    }

    /**
     * Hands a text to the phone as an incoming SMS (a 3GPP SMS-DELIVER PDU).
     */
    void receiveSms(String from, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x00); // 7-bit alphabet
        pdu.write(new byte[]{0x71, 0x30, 0x21, 0x41, 0x51, 0x02, 0x00}, 0, 7);
        byte[] body = GsmAlphabet.stringToGsm7BitPacked(text);
        pdu.write(body, 0, body.length);
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
