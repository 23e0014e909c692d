/*
 * An activity on the common_otp_verify layout that sends the typed OTP with the user id stored in
 * MyPrefs to CommonFunctions.processVerifyOTP. The id comes from shared preferences rather than
 * from the Global object. Pressing Enter in the field moves focus to the verify button.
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

/**
 * Uses the common_otp_verify layout to verify a coupon's OTP for the stored user id.
 */
public class verifyOtp extends Activity {

    SharedPreferences sharedpreferences;
    ProgressDialog progressDialog = null;
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * SharedPreferences keys are case-sensitive, so "DevKey" and "UserIdTmp" name different
     * entries from the "devKey" and "userIdTmp" keys that noInternet reads.
     */
    public static final String Manoj = "DevKey";
    public static final String UserIdTmp = "UserIdTmp";
    public static final String UserId = "userId";

    Context context = this;
    Context cntx = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_otp_verify);

        // context and cntx both refer to this activity. cntx is the context handed to OTP
        // processing.
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        cntx = this;

        // These values are read once at creation and default to empty. The click handler reads the
        // user id again, so it sees whatever value is current at click time.
        String m = sharedpreferences.getString(Manoj, "");
        String UId = sharedpreferences.getString(UserIdTmp, "");
        String user_Id = sharedpreferences.getString(UserId, "");

        final Button btnApply = (Button) findViewById(R.id.verify_button);

        final AutoCompleteTextView txtOTP = (AutoCompleteTextView) findViewById(R.id.txtOTP);


        btnApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Validation.hasText(txtOTP)) {

                    // Read at each click. If no id was ever saved, the empty default is passed on.
                    String user_Id = sharedpreferences.getString(UserId, "");
                    String oTP_code = txtOTP.getText().toString();

                  CommonFunctions.processVerifyOTP(user_Id, oTP_code, cntx);
                }
            }
        });

        // Enter is consumed and moves focus to the verify button, and all other keys are passed
        // through.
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


}
