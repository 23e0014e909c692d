/*
 * Checks three CommonFunctions helpers and two screens under Robolectric: line handling when a
 * text file is read over HTTP, the online check and its dialog when offline, the icon size in a
 * framed image view, and whether otp_test and customPopup inflate their layouts.
 */
package com.norrabex.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;

public class CommonFunctionsTest extends AppTestBase {

    @Test
    public void readFileFromServerEndsEachLineWithNewline() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer files = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        files.createContext("/notice.txt", exchange -> {
            // The body uses CRLF endings and has no final line break; the expected result has each
            // line rebuilt with a single "\n", the last one included.
            byte[] body = "first line\r\nsecond line".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        files.start();
        try {
            String url = "http://localhost:" + files.getAddress().getPort() + "/notice.txt";
            assertEquals("first line\nsecond line\n", CommonFunctions.ReadFileFromServer(url));
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void connectingToInternetIsTrueOnlineElseOffersLocationSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's default network counts as online. After setOnline(false) the method
        // returns false and shows a dialog about a disabled location service.
        assertTrue(CommonFunctions.isConnectingToInternet(activity));

        setOnline(false);
        assertFalse(CommonFunctions.isConnectingToInternet(activity));
        awaitDialog("Your Location Service found disabled");
    }

    @Test
    public void imageViewBackgroundFramesTheIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView image = new ImageView(activity);

        CommonFunctions.setImageViewBkgrnd(activity, image, 90, R.drawable.ic_info);

        // For a size argument of 90, the icon bitmap is expected to be 50 pixels wide.
        assertEquals(50, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void otpTestAndCustomPopupShowTheirLayouts() {
        otp_test otp = Robolectric.buildActivity(otp_test.class).setup().get();
        assertNotNull(otp.findViewById(R.id.otp_et4));

        // The popup is expected to be a showing dialog whose layout holds buttonOk.
        new customPopup(otp).ShowDynamicCustomDialog(otp);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.buttonOk));
    }
}
