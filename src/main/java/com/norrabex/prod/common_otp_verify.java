/*
 * An activity that takes an OTP and sends it, together with the user id kept in the Global
 * application object, to CommonFunctions.processVerifyOTP_common. The verify button acts only when
 * the field has text. Pressing Enter in the field moves focus to the button rather than
 * submitting.
 */
package com.norrabex.prod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

public class common_otp_verify extends Activity {

    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String UserId = "userId";
    public static final String LicenseId = "licenseId";
    public static final String INTER_BTWN_ACTIVITY_otp = "OTP_key";

    /**
     * Initialised to the activity here and assigned again in onCreate. The alerts and OTP
     * processing use it as their context.
     */
    Context cntx = this;
    ProgressDialog progressDialog = null;
    private AutoCompleteTextView txtOTP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_otp_verify);

        cntx = this;

        final Button btnApply = (Button) findViewById(R.id.verify_button);
        txtOTP = (AutoCompleteTextView) findViewById(R.id.txtOTP);

        btnApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Validation.hasText(txtOTP)) {
                    verifyOtpClick(txtOTP);
                }
            }
        });

        // Returning true consumes the Enter key-down, so the field does not handle it itself.
        // Every other key is returned false and passed through.
        txtOTP.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    txtOTP.clearFocus();
                    btnApply.requestFocus();
                    return true;
                }
                return false;
            }
        });
    }

    private void verifyOtpClick(AutoCompleteTextView txtOTP) {


        // Requires the application class to be Global. Otherwise this cast throws
        // ClassCastException.
        Global globalVariables = (Global) getApplicationContext();
        int userId =globalVariables.getUserId();
        // A user id of 0 is treated as no user and shows a failure alert. Any other id is sent as
        // text, for example 42 becomes "42".
        if (userId == 0) {
            CommonFunctions.ShowCustomAlert("Failed", "Failed to provide the OTP, pls. try again.", "OK", "",
                    CommonFunctions.GetIconId(cntx, "ic_cross"), true, cntx);

        }
        else {
            String oTP_code = txtOTP.getText().toString();
            CommonFunctions.processVerifyOTP_common(String.valueOf(userId), oTP_code, cntx);
        }
    }
}
