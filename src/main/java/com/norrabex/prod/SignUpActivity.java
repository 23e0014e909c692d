/*
 * Registers a new user from a mobile number and a device account. A button, the Enter key on the
 * number field, or a 10-character number passed in the launching intent opens an account chooser,
 * and the chosen account name comes back through onActivityResult into the static RegisterdEmail.
 * signUpClick then validates the number, fills a UserDetails insert record and hands it to
 * AsyncSaveUserDetailsWithOTP, which posts it through RestAPI while a progress dialog blocks the
 * screen. On a SUCCESS reply the returned user id, phone and email go into the application-wide
 * Global object, which the OTP screen reads, and that screen is started.
 */
package com.norrabex.prod;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;

import org.json.JSONObject;

public class SignUpActivity extends Activity {


    public static final String Manoj = "manojKey";
    public static final String Name = "nameKey";
    public static final String Email = "emailKey";
    public static final String Phone = "phoneKey";

    public static final String PhoneTmp = "phoneKeyTmp";
    public static final String EmailTmp = "emailKeyTmp";
    public static final String LicenseIdTmp = "licenseIdTmp";
    public static final String DeviceId = "deviceId";
    public static final String LicenseId = "licenseId";
    public static final String UserId = "userId";
    public static final String UserIdTmp = "userIdTmp";
    public static final String APP_SETTING = "Settings";
    public static final String INTER_BTWN_ACTIVITY = "Phone_key";
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String TAG = SignUpActivity.class.getSimpleName();

    /**
     * Shown in onPreExecute and dismissed in onPostExecute, so it covers one sign-up request from
     * start to end.
     */
    ProgressDialog progressDialog;
    SharedPreferences sharedpreferences;
    /**
     * Holds the running sign-up task; onPostExecute cancels it through this field after the work
     * has finished.
     */
    AsyncSaveUserDetailsWithOTP saveUserTaskWithOTP;

    /**
     * Static, so the account name stored in onActivityResult is still there when signUpClick reads
     * it; empty until an account is chosen.
     */
    public static String RegisterdEmail = "";

    final Context context = this;
    /**
     * Request code that ties the account chooser's result back to onActivityResult.
     */
    private final static int REQUEST_CODE_EMAIL = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser or any other request code leaves the screen as it is; only a
        // successful pick stores the account name and goes on to validate and send.
        if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {
            RegisterdEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            signUpClick();
        }
    }

    // Show google account list from the device for selection.
    private void RequestAccountPicker(){
        // If no activity can show the picker, the user is told and sign-up does not start.
        try {
            // Only accounts of this type are listed.
            String[] accountTypes = new String[]{"com.google"};
            // No preselected account or allowed-account filter is given; the chooser's result is
            // delivered to onActivityResult under REQUEST_CODE_EMAIL.
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
            startActivityForResult(intent, REQUEST_CODE_EMAIL);
        } catch (ActivityNotFoundException e) {
            CommonFunctions.ShowCustomAlert("Oops", "No account chooser found on this device, sign-up needs one.", "OK", "", CommonFunctions.GetIconId(context, "ic_warning"), true, context);
        }
    }


    /**
     * Wires the three entry points. Both sign-up paths open the account chooser first, so the
     * phone number is only validated after an account has been picked.
     */
    private void prepareListeners() {

        final TextView tvAlreadySignup = (TextView) findViewById(R.id.alreadySignUp);
        tvAlreadySignup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {

                final Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                // finish removes this screen, so Back from the login screen does not return here.
                finish();

            }
        });


        EditText txtMobileNo = (EditText) findViewById(R.id.txtMobile);
        txtMobileNo.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //If the keyevent is ENTER key and it is being pressed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only the key-down of Enter is consumed; the key-up and every other key
                    // return false and fall through to the default handling.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            RequestAccountPicker();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        TextView btn = (TextView) findViewById(R.id.btnSignUp);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {
                RequestAccountPicker();
            }

        });

    }

    /**
     * Runs after an account is picked. If the number fails Validation.isPhoneNumber, nothing is
     * sent. Otherwise the user name and the email are both the chosen account name, the password
     * is the placeholder N/A, USER_ID is 0 and CMD_OPTION is INSERT, and the record goes to the
     * background task.
     */
    private void signUpClick() {


        EditText txtMobileNo = (EditText) findViewById(R.id.txtMobile);

        if (Validation.isPhoneNumber(txtMobileNo, false)) {
            String deviceId = CommonFunctions.getDeviceIdUnique(context);
            UserDetails userDetails = new UserDetails();
            userDetails.setUSER_NAME(RegisterdEmail);
            userDetails.setEMAIL_ID(RegisterdEmail);
            userDetails.setPHONE_NO(txtMobileNo.getText().toString());
            userDetails.setPASSWORD("N/A");
            userDetails.setAPP_USE_COUNTER(0);
            userDetails.setCOL1("");
            userDetails.setCOL2("");
            userDetails.setDEFAULT_VEHICLE(1);
            userDetails.setUSER_ID(0);
            userDetails.setLAST_UPD_BY("APP");
            userDetails.setENT_BY("APP");
            userDetails.setDEVICE_PHYSICAL_ID(deviceId);
            userDetails.setIS_ACTIVE(true);
            userDetails.setCMD_OPTION("INSERT");
            // A new task is created on every call because an AsyncTask instance can run only once;
            // it replaces the one held in the field.
            saveUserTaskWithOTP = new AsyncSaveUserDetailsWithOTP();
            saveUserTaskWithOTP.execute(userDetails);

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_signup_layout);
        CommonFunctions.chkInternet(context); // check internet availability and alert the user if needed

        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        prepareListeners();

        // Another screen can pass a number under INTER_BTWN_ACTIVITY. Only the length is checked:
        // 9876543210 is filled in and the chooser opens at once, while null or a 12-character
        // value leaves the field empty and waits for the user.
        String message = getIntent().getStringExtra(SignUpActivity.INTER_BTWN_ACTIVITY);
        if(message != null && message.length() == 10) {
            EditText txtMobileNo = (EditText) findViewById(R.id.txtMobile);
            txtMobileNo.setText(message);
            Toast.makeText(this, "You are not registered, signing up with your mobile.", Toast.LENGTH_SHORT).show();
            RequestAccountPicker();

        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sign_up, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // The settings item is consumed with no action; other items go to the default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // startSmsListener is called on every resume, including the first one after onCreate.
        SmsListenerRegister.startSmsListener(context);
    }


    /**
     * Sends one UserDetails insert; only the first element of the varargs is used.
     */
    protected class AsyncSaveUserDetailsWithOTP extends AsyncTask<UserDetails, Void, Void> {

        protected void onPreExecute() {
            // The last argument makes the dialog non-cancelable, so the user cannot dismiss it and
            // only onPostExecute removes it.
            progressDialog = ProgressDialog.show(context, "", "Please wait signing up...", false, false);
        }


        protected Void doInBackground(UserDetails... arg0) {
            RestAPI api = new RestAPI();
            try {
                // The fields are passed in the positional order this call expects; the is-active
                // position gets a literal true.
                JSONObject JsonResult = api.ProcessUserDetailsV15(arg0[0].getUSER_NAME(), arg0[0].getEMAIL_ID(), arg0[0].getPHONE_NO(), arg0[0].getDEVICE_PHYSICAL_ID(), arg0[0].getPASSWORD(), arg0[0].getDEFAULT_VEHICLE(), arg0[0].getAPP_USE_COUNTER(), true, arg0[0].getUSER_ID(), arg0[0].getCOL1(), arg0[0].getCOL2(), arg0[0].getENT_BY(), arg0[0].getLAST_UPD_BY(), arg0[0].getCMD_OPTION());
                // The reply goes through prepareStrForJSON and is parsed again. If RESULT or
                // MESSAGE is missing, getString throws and control lands in the catch below.
                JSONObject otpObj = new JSONObject(CommonFunctions.prepareStrForJSON(JsonResult.toString()));

                String finalResult = otpObj.getString("RESULT");
                String message = otpObj.getString("MESSAGE");

                // Only FAILED and SUCCESS are handled; any other RESULT value does nothing beyond
                // closing the progress dialog.
                if (finalResult.compareTo("FAILED") == 0) {
                    CommonFunctions.ShowCustomAlert(finalResult, message, "OKAY", "", CommonFunctions.GetIconId(context, "cancel"), true, context);
                }

                else if (finalResult.compareTo("SUCCESS") == 0) {
                    // getInt throws if USER_ID is missing or not numeric, and that also ends in
                    // the catch.
                    int userId = otpObj.getInt("USER_ID");
                    String emailId = otpObj.getString("COL1");
                    final Global globalVariables = ((Global) getApplicationContext());
                    globalVariables.setUsrPhone(arg0[0].getPHONE_NO());
                    globalVariables.setUsrEmail(arg0[0].getEMAIL_ID());
                    globalVariables.setUserId(userId);
                    // Overwrites the email set just above, so the OTP screen and later code see
                    // the value the server returns in COL1.
                    globalVariables.setUsrEmail(emailId);
                    Intent intent = new Intent(context, activity_new_otp.class);
                    startActivity(intent);
                    // The bound listener finishes this activity when it is called with a message,
                    // which takes the sign-up screen off the back stack while the OTP screen
                    // stays.
                    CommonFunctions.bindListener(new SmsListener() {
                        @Override
                        public void messageReceived(String messageText) {
                            finish();
                        }
                    });
                }
            } catch (Exception ex) {
                // Any exception, whether from the network or from parsing, is swallowed here: the
                // connectivity check runs again, the details are recorded, and the task returns
                // normally so onPostExecute still runs.
                CommonFunctions.chkInternet(context);
                CommonFunctions.SaveExceptionDetails(context, SignUpActivity.class.getName(), "AsyncSaveUserDetails-doInBackground", ex.getMessage(), "App", "INSERT");
            }
            return null;
        }


        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs after success, failure and caught exceptions alike, so the dialog is dismissed
            // in each of those cases.
            saveUserTaskWithOTP.cancel(true);

            progressDialog.dismiss();

        }
    }
}
