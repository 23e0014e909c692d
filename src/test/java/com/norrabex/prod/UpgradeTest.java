/*
 * Tests the AppUpgrade screen, which licenses through a coupon code or an in-app purchase, and the
 * verifyOtp screen for coupons, against the test service. Every refusal must show the service's
 * message or report the failure, and must leave no licence id in the preferences. openUpgrade sets
 * both the stored user and the Global fields before the screen is built.
 */
package com.norrabex.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class UpgradeTest extends AppTestBase {

    private AppUpgrade openUpgrade() {
        // Both the saved preferences and the Global application object get user 1 and version 1.5.
        // The exception report below is expected to carry those values.
        storeLoggedInUser("1", "1.5");
        ((Global) app).setUserId(1);
        ((Global) app).setAppVersion("1.5");
        return Robolectric.buildActivity(AppUpgrade.class).setup().get();
    }

    private String storedLicence() {
        return app.getSharedPreferences(CommonFunctions.MyPREFERENCES, Context.MODE_PRIVATE).getString(CommonFunctions.LicenseId, null);
    }

    @Test
    public void emptyCouponSendsNothing() {
        AppUpgrade upgrade = openUpgrade();

        upgrade.findViewById(R.id.proceed_button).performClick();

        assertNotNull(((EditText) upgrade.findViewById(R.id.txtCouponCode)).getError());
        // No dialog at all, not even a progress dialog, shows that no request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void couponIsRefusedWithServiceMessage() {
        AppUpgrade upgrade = openUpgrade();
        ((EditText) upgrade.findViewById(R.id.txtCouponCode)).setText("SAVE50");

        upgrade.findViewById(R.id.proceed_button).performClick();

        awaitDialog("Invalid coupon code.");
        assertNull(storedLicence());
    }

    @Test
    public void unpaidPurchaseIsReportedWithItsDetails() throws Exception {
        AppUpgrade upgrade = openUpgrade();
        ((RadioButton) upgrade.findViewById(R.id.radioPayment)).setChecked(true);

        // Without IabHelper.paid set, the purchase ends as user-cancelled. The failure is sent to
        // the service's exception log along with the device model and Android release.
        upgrade.findViewById(R.id.proceed_button).performClick();

        // Polls until the first report arrives; the lambda returns null until the list has an
        // entry.
        JSONObject report = await(() -> service.exceptions.isEmpty() ? null : service.exceptions.get(0));
        assertEquals("mPurchaseFinishedListener", report.getString("FUNCTION_NAME"));
        assertEquals(LoginActivity.class.getName(), report.getString("ACTIVITY_NAME"));
        assertEquals("No payment was made. (response: User Canceled)", report.getString("EXCEPTION_DESCRIPTION"));
        assertEquals("1.5", report.getString("APP_VERSION"));
        assertEquals("1", report.getString("USER_ID"));
        assertEquals(Build.MODEL, report.getString("MODEL_NO"));
        assertEquals(Build.VERSION.RELEASE, report.getString("ANDROID_VERSION"));
        assertNull(storedLicence());
    }

    @Test
    public void paidPurchaseIsStillRefusedByTheService() {
        // With IabHelper.paid set, the purchase itself succeeds, but the service still refuses to
        // start the payment. No licence is stored.
        IabHelper.paid = true;
        AppUpgrade upgrade = openUpgrade();
        ((RadioButton) upgrade.findViewById(R.id.radioPayment)).setChecked(true);

        upgrade.findViewById(R.id.proceed_button).performClick();

        awaitDialog("Failed to initiate the payment process, Please try again.");
        assertNull(storedLicence());
    }

    @Test
    public void couponOtpFormStaysAndVerifyGivesTheVerdict() {
        storeLoggedInUser("1", "1.5");
        verifyOtp verify = Robolectric.buildActivity(verifyOtp.class).setup().get();
        // After two seconds of looper time, verifyOtp must still be open and must have started
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(verify.isFinishing());
        assertNull(shadowOf(verify).getNextStartedActivity());

        ((EditText) verify.findViewById(R.id.txtOTP)).setText("1234");
        verify.findViewById(R.id.verify_button).performClick();

        awaitDialog("Invalid OTP for this coupon.");
        assertNull(storedLicence());
    }

    @Test
    public void unreachableServiceClosesTheProgressDialogs() {
        AppUpgrade upgrade = openUpgrade();
        serviceUnreachable();
        ((EditText) upgrade.findViewById(R.id.txtCouponCode)).setText("SAVE50");
        upgrade.findViewById(R.id.proceed_button).performClick();
        // The newest dialog just after the click is the coupon's progress dialog. Once the failure
        // message shows, that progress dialog must be closed.
        ProgressDialog coupon = (ProgressDialog) ShadowDialog.getLatestDialog();
        awaitDialog("FAILED TO PROCESS, PLS TRY AGAIN");
        assertFalse(coupon.isShowing());

        verifyOtp verify = Robolectric.buildActivity(verifyOtp.class).setup().get();
        ((EditText) verify.findViewById(R.id.txtOTP)).setText("1234");
        verify.findViewById(R.id.verify_button).performClick();
        ProgressDialog otp = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> !otp.isShowing());
    }

    @Test
    public void layoutPassesShowNoToasts() {
        AppUpgrade upgrade = openUpgrade();
        // Focus and a fresh layout pass run the screen's view listeners, and none of them may show
        // a toast.
        upgrade.findViewById(R.id.txtCouponCode).requestFocus();
        upgrade.findViewById(android.R.id.content).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ShadowToast.shownToastCount());
    }
}
