/*
 * Drives the sign-in screens under Robolectric: the login screen takes a mobile number or email, a
 * known user goes to the four-box OTP screen and an unknown one to sign-up. Sign-up picks a Google
 * account and then registers. Each test builds real activities, types into their views and clicks
 * them, and reads the code from the last SMS that the test service sent to the phone. The `login`
 * field is set by signIn. Tests that later check whether login is finishing must call signIn
 * first.
 */
package com.norrabex.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginFlowTest extends AppTestBase {

    /**
     * Holds the LoginActivity built last, by signIn or by the malformed-input loop. It stays null
     * until one of them runs, so login.isFinishing() would throw before that.
     */
    private LoginActivity login;

    /**
     * Signs in with the given text from the login screen and returns the screen it starts.
     */
    private Intent signIn(String mobileOrEmail) {
        // setup() takes the activity through create, start and resume, so its layout exists before
        // findViewById runs.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.txtMobile)).setText(mobileOrEmail);
        login.findViewById(R.id.btnSignIn).performClick();
        return awaitStarted(login);
    }

    private String lastOtp(String phone) {
        // Takes the first run of four digits in the last text sent to that phone; a text holding
        // "482193" gives "4821". If the text has no such run, the assertTrue fails the test.
        Matcher m = Pattern.compile("\\d{4}").matcher(service.sms.lastTextTo(phone));
        assertTrue(m.find());
        return m.group();
    }

    private activity_new_otp otpScreen(Intent intent) {
        return Robolectric.buildActivity(activity_new_otp.class, intent).setup().get();
    }

    @Test
    public void registeredNumberOpensOtpScreen() {
        Intent next = signIn(RAVI_PHONE);

        assertEquals(activity_new_otp.class.getName(), next.getComponent().getClassName());
        // Sign-in is expected to store the matched user's id and email on the Global application
        // object before the OTP screen opens.
        assertEquals(1, ((Global) app).getUserId());
        assertEquals("ravi.kumar@example.com", ((Global) app).getUsrEmail());
        assertNotNull(service.sms.lastTextTo(RAVI_PHONE));
    }

    @Test
    public void registeredEmailAlsoSignsIn() {
        // The email's letter case differs from the stored one and still matches. The code goes by
        // SMS to the account's phone, not to the email.
        Intent next = signIn("Ravi.Kumar@example.com");

        assertEquals(activity_new_otp.class.getName(), next.getComponent().getClassName());
        assertNotNull(service.sms.lastTextTo(RAVI_PHONE));
    }

    @Test
    public void unknownNumberGoesToSignUpWithNumberAndAccountChooser() {
        Intent next = signIn("9000000001");

        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        assertEquals("9000000001", ((EditText) signUp.findViewById(R.id.txtMobile)).getText().toString());
        // Only receiving the number is enough: the test expects the account chooser to be started
        // for a result on setup, with no click.
        ShadowActivity.IntentForResult chooser = shadowOf(signUp).getNextStartedActivityForResult();
        assertNotNull(chooser);
    }

    @Test
    public void malformedInputShowsFieldErrorAndSendsNothing() {
        // Covers an empty field, a five-digit number, an email with no domain, and text with no @.
        // A fresh activity for each input keeps one field error from carrying into the next case.
        for (String input : new String[]{"", "98765", "ravi@", "ravi.kumar"}) {
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            EditText field = login.findViewById(R.id.txtMobile);
            field.setText(input);
            login.findViewById(R.id.btnSignIn).performClick();

            assertNotNull(input, field.getError());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        // Checked once after the loop: none of the inputs led to an OTP text to the registered
        // phone.
        assertNull(service.sms.lastTextTo(RAVI_PHONE));
    }

    /**
     * Clicks sign-up with the number, checks that Android's account chooser was started, and then
     * returns a picked account name as RESULT_OK, as the chooser would.
     */
    private SignUpActivity signUpWithAccount(String phone, String account) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.txtMobile)).setText(phone);
        signUp.findViewById(R.id.btnSignUp).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(signUp).getNextStartedActivityForResult();
        // Only the component is compared, so the chooser's extras, such as the allowed account
        // types, go unchecked here.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null)
                .getComponent(), chooser.intent.getComponent());
        shadowOf(signUp).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        return signUp;
    }

    @Test
    public void signUpWithPickedAccountRegistersAndOpensOtpScreen() {
        SignUpActivity signUp = signUpWithAccount("9000000001", "new.user@example.com");

        Intent next = awaitStarted(signUp);
        assertEquals(activity_new_otp.class.getName(), next.getComponent().getClassName());
        // The new registration is expected to become user id 3, with the picked account as its
        // email.
        assertEquals(3, ((Global) app).getUserId());
        assertEquals("new.user@example.com", ((Global) app).getUsrEmail());
        assertNotNull(service.sms.lastTextTo("9000000001"));
    }

    @Test
    public void signUpOfRegisteredNumberShowsServiceMessage() {
        signUpWithAccount(RAVI_PHONE, "ravi.kumar@example.com");

        awaitDialog("This mobile number is already registered, please sign in.");
    }

    @Test
    public void alreadySignedUpGoesToLogin() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.alreadySignUp).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void typedOtpLogsInAndClosesLogin() {
        activity_new_otp otp = otpScreen(signIn(RAVI_PHONE));
        // The OTP screen shows the number behind a "+91 " prefix.
        assertEquals("+91 " + RAVI_PHONE, ((TextView) otp.findViewById(R.id.tvPhone)).getText().toString());
        String code = lastOtp(RAVI_PHONE);
        EditText[] boxes = {otp.findViewById(R.id.otp_et1), otp.findViewById(R.id.otp_et2),
                otp.findViewById(R.id.otp_et3), otp.findViewById(R.id.otp_et4)};

        // A digit typed into a box moves focus on to the next box. DEL on the first box then
        // empties it, so the box can be typed again.
        boxes[0].setText("9");
        assertTrue(boxes[1].isFocused());
        boxes[0].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", boxes[0].getText().toString());
        // Puts one digit of the code in each box; "4821" fills the boxes with "4", "8", "2" and
        // "1".
        for (int i = 0; i < 4; i++) {
            boxes[i].setText(code.substring(i, i + 1));
        }
        // Enter on the last box submits the code; the verify button is never clicked.
        boxes[3].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        Intent next = awaitStarted(otp);
        assertEquals(LogoActivity.class.getName(), next.getComponent().getClassName());
        // A login that succeeds saves the user's id, email and phone to the shared preferences. It
        // also finishes both the OTP screen and the login screen behind it.
        SharedPreferences prefs = app.getSharedPreferences(CommonFunctions.MyPREFERENCES, Context.MODE_PRIVATE);
        assertEquals("1", prefs.getString(CommonFunctions.UserId, ""));
        assertEquals("ravi.kumar@example.com", prefs.getString(CommonFunctions.Email, ""));
        assertEquals(RAVI_PHONE, prefs.getString(CommonFunctions.Phone, ""));
        assertTrue(otp.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void otpSmsFillsBoxesAndSubmits() throws Exception {
        activity_new_otp otp = otpScreen(signIn(RAVI_PHONE));
        String code = lastOtp(RAVI_PHONE);

        // Delivers the very text that carried the code as an incoming SMS. The screen must pull
        // out the code, fill the boxes and submit by itself.
        receiveSms("5551234", service.sms.lastTextTo(RAVI_PHONE));

        // substring(3) is the code's fourth digit, which should land in the last box.
        assertEquals(code.substring(3), ((EditText) otp.findViewById(R.id.otp_et4)).getText().toString());
        assertEquals(LogoActivity.class.getName(), awaitStarted(otp).getComponent().getClassName());
        assertEquals("1", app.getSharedPreferences(CommonFunctions.MyPREFERENCES, Context.MODE_PRIVATE)
                .getString(CommonFunctions.UserId, ""));
    }

    @Test
    public void wrongOtpShowsServiceMessage() {
        activity_new_otp otp = otpScreen(signIn(RAVI_PHONE));
        // Makes sure the code entered is wrong: "0000" unless the real code is "0000", in which
        // case "1111". Each box gets that code's first character.
        String wrong = lastOtp(RAVI_PHONE).equals("0000") ? "1111" : "0000";
        for (int id : new int[]{R.id.otp_et1, R.id.otp_et2, R.id.otp_et3, R.id.otp_et4}) {
            ((EditText) otp.findViewById(id)).setText(wrong.substring(0, 1));
        }
        otp.findViewById(R.id.verify_button).performClick();

        awaitDialog("Wrong OTP, please try again.");
        // A wrong code leaves the OTP screen open so the user can try again.
        assertFalse(otp.isFinishing());
    }

    @Test
    public void unreachableServiceClosesTheOtpProgressDialog() {
        activity_new_otp otp = otpScreen(signIn(RAVI_PHONE));
        // The service is cut off only after sign-in, so the OTP has already been sent and only the
        // verify call fails.
        serviceUnreachable();
        for (int id : new int[]{R.id.otp_et1, R.id.otp_et2, R.id.otp_et3, R.id.otp_et4}) {
            ((EditText) otp.findViewById(id)).setText("1");
        }
        otp.findViewById(R.id.verify_button).performClick();

        // The newest dialog right after the click is taken to be verification's progress dialog.
        // The test then waits until it is no longer showing.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
    }

    @Test
    public void singleFieldOtpNeedsUserAndVerifies() {
        // Before any sign-in has set a user, this single-field screen refuses a code with the
        // message below.
        ActivityController<common_otp_verify> controller = Robolectric.buildActivity(common_otp_verify.class).setup();
        common_otp_verify verify = controller.get();
        ((EditText) verify.findViewById(R.id.txtOTP)).setText("1234");
        verify.findViewById(R.id.verify_button).performClick();
        awaitDialog("Failed to provide the OTP, pls. try again.");

        // signIn sets a user and sends a code. The same screen, still open, then accepts that
        // code, starts LogoActivity and finishes the login screen built here.
        signIn(RAVI_PHONE);
        ((EditText) verify.findViewById(R.id.txtOTP)).setText(lastOtp(RAVI_PHONE));
        verify.findViewById(R.id.verify_button).performClick();

        assertEquals(LogoActivity.class.getName(), awaitStarted(verify).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
