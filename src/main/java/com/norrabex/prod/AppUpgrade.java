/*
 * Runs the upgrade screen, where the user either applies a coupon code or pays through in-app
 * billing. The radio group shows or hides the coupon field, and the proceed button picks a path
 * from that field's visibility. The coupon path hands the code to CommonFunctions.processCoupen.
 * The billing path asks the server for a unique id, builds the signing key and the expected
 * developer payload from the reply, sets up an IabHelper and launches the purchase flow. A
 * verified purchase starts a second server call, after which the license preference is written and
 * the app restarts from LogoActivity; onDestroy releases the shared helper and keyboard listener.
 */
package com.norrabex.prod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server replies are handled by anonymous AsyncResponse delegates passed to each background task,
 * not by this class's own processFinish.
 */
public class AppUpgrade extends Activity implements AsyncResponse {
    /**
     * Name of the private preferences file, read here for the user id and written by the purchase
     * callbacks with the license id.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String UserId = "userId";
    public static final String LicenseId = "licenseId";
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    static String TAG = "AppUpgrade";
    /**
     * Product id passed to launchPurchaseFlow; the returned purchase's SKU must equal it before
     * upgradeAfterPayment runs.
     */
    static final String PREMIUM_SKU = "prime_test";
    /**
     * Stays null until a unique-id request succeeds, so the purchase listener returns early and
     * onDestroy skips dispose when no setup has happened.
     */
    IabHelper mHelper;
    ProgressDialog progressDialog = null;
    /**
     * This activity, used as the Context inside callbacks and cast back to Activity to launch the
     * purchase flow.
     */
    Context cntx = null;
    SharedPreferences sharedpreferences  = null;
    String payload = "";
    /**
     * Expected developer payload, built in Get4DigitUniqueId before the purchase flow starts, sent
     * with that flow and later compared by verifyDeveloperPayload.
     */
    String devPayLoad = "";
    /**
     * Ensures the global layout listener is added at most once, and that onDestroy removes it only
     * if it was actually added.
     */
    private boolean keyboardListenersAttached = false;
    View activityRootView = null;
    ScrollView upScrollView  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_upgrade_popup);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        Button btnApply = (Button) findViewById(R.id.proceed_button);
        final AutoCompleteTextView txtCoupen = (AutoCompleteTextView) findViewById(R.id.txtCouponCode);
        final TextView lblOtp = (TextView) findViewById(R.id.lblresend_otp);
        final TextView lblSecurePay = (TextView) findViewById(R.id.lblresend_secureGooglePayment);
        final RadioGroup rdbGroupe = (RadioGroup) findViewById(R.id.radioDownload);

        cntx = this;
        // Find the view
        upScrollView = (ScrollView) findViewById(R.id.upScrollView);

        // The on-site choice shows the coupon field and OTP label and hides the secure-payment
        // label; any other choice does the reverse. INVISIBLE keeps each view's layout space, so
        // the form does not shift.
        rdbGroupe.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.radioOnsite) {
                    // do operations specific to this selection
                    txtCoupen.setVisibility(View.VISIBLE);
                    lblOtp.setVisibility(View.VISIBLE);
                    lblSecurePay.setVisibility(View.INVISIBLE);
                }
                else {
                    txtCoupen.setVisibility(View.INVISIBLE);
                    lblOtp.setVisibility(View.INVISIBLE);
                    lblSecurePay.setVisibility(View.VISIBLE);
                }
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to an empty string when no user id has been stored.
                String user_Id = sharedpreferences.getString(UserId, "");
                String coupen_code = txtCoupen.getText().toString();

                // The route is chosen by the coupon field's visibility, which only the radio
                // listener above changes.
                if (txtCoupen.getVisibility() == View.VISIBLE)
                {
                    if (Validation.hasText(txtCoupen)) {
                        // Only empty text shows the warning; any other text is sent to
                        // processCoupen with the user id.
                        if (txtCoupen.getText().toString().isEmpty()) {
                            CommonFunctions.ShowCustomAlert("Oops", "Pls enter coupen code ", "GOT IT", "", CommonFunctions.GetIconId(cntx, "ic_warning"), true, cntx);
                        } else {
                            CommonFunctions.processCoupen(user_Id, coupen_code, cntx);
                        }
                    }
                }
                else {
                    // Generate an 4 digit unique id
                    Get4DigitUniqueId(user_Id);
                }
            }
        });

        // An Enter key-down moves focus from the coupon field to the proceed button, and returning
        // true consumes the key; every other key returns false and is handled normally.
        txtCoupen.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean bret = false;
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    //disable focus
                    txtCoupen.clearFocus();
                    //set focus to add button
                    btnApply.requestFocus();
                    //consume event
                    bret = true;
                }

                return bret;

            }

        });

        // Posting the scroll defers it until after the current layout pass, so it uses the final
        // sizes: gaining focus scrolls to the bottom to keep the field in view, losing focus
        // scrolls back to the top.
        txtCoupen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus ) {
                    upScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            upScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
                else {
                    upScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            upScrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                }
            }
        });

        // Add the listeners to the root view.
        try {
            // Any exception here is swallowed before the flag is set, so keyboardListenersAttached
            // stays false and onDestroy will not try to remove the listener.
            activityRootView = findViewById(android.R.id.content);
            if (!keyboardListenersAttached) {
                activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
                keyboardListenersAttached = true;
            }
        }
        catch(Exception ex)
        { }

    }

    /**
     * Sends the user id, wrapped in CoupenDetails with an empty second field, to a background task
     * and handles the reply on the UI thread. A null reply or a missing RESULT leaves result empty
     * and shows the failure alert; only an exact "SUCCESS" continues to billing setup.
     */
    public void  Get4DigitUniqueId(String userId) {
        CoupenDetails parameters = new CoupenDetails(userId,"");
        AsyncGet4DigitUniqueId asyncGet4DigitUniqueId = new AsyncGet4DigitUniqueId(new AsyncResponse() {
            @Override
            public void processFinish(JSONObject uniqueIdObj) {

                String result = "";
                try {
                    if (uniqueIdObj != null) {
                        result = uniqueIdObj.getString("RESULT");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result.compareTo("SUCCESS") == 0) {
                    try {
                        String payload = uniqueIdObj.getString("MESSAGE");
                        String devKey = uniqueIdObj.getString("COL1");
                        // The public key and the expected payload are both made by appending
                        // server-supplied values to fixed prefixes. devPayLoad must be set here,
                        // before the purchase flow launches, because the purchase listener
                        // verifies against it.
                        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhuQ+" + devKey;
                        devPayLoad = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ" + payload;

                        // Create the helper, passing it our context and the public key to verify signatures with
                        mHelper = new IabHelper(cntx, base64EncodedPublicKey);

                        // Start setup. This is asynchronous and the specified listener
                        // will be called once setup completes.
                        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                            public void onIabSetupFinished(IabResult result) {

                                // A setup failure is only logged; the user gets no alert and no
                                // purchase flow starts.
                                if (!result.isSuccess()) {
                                    // Oh noes, there was a problem.
                                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                                } else {
                                    // RC_REQUEST tags the purchase activity so its result,
                                    // forwarded in onActivityResult, reaches
                                    // mPurchaseFinishedListener.
                                    mHelper.launchPurchaseFlow((Activity) cntx, PREMIUM_SKU, RC_REQUEST, mPurchaseFinishedListener, devPayLoad);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        // Reached when reading MESSAGE or COL1 fails or the helper throws during
                        // creation or setup; it checks connectivity, records the error and shows
                        // the same failure alert as a non-success reply.
                        CommonFunctions.chkInternet(cntx);
                        CommonFunctions.SaveExceptionDetails(cntx, AppUpgrade.class.getName(), "Get4DigitUniqueId-doInBackground", ex.getMessage(), "App", "INSERT");
                        CommonFunctions.ShowAlert("Failed", "Failed to initiate the payment process, Please try again.", cntx);
                    }
                } else {
                    CommonFunctions.ShowAlert("Failed", "Failed to initiate the payment process, Please try again.", cntx);
                }
            }
        });

        asyncGet4DigitUniqueId.execute(parameters);

    }

    /**
     * On failure, response 7 also stores the license and offers a restart, and every failure, 7
     * included, is then recorded through SaveExceptionDetails before returning. On success the
     * payload check runs first, then the SKU check.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                // response code 7: item already owned
                if (result.mResponse == 7) {
                    try {
                        SharedPreferences sharedpreferences = cntx.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // The license is written before the dialog appears, so it is saved even if
                        // the activity goes away before OKAY is tapped.
                        editor.putString(LicenseId, String.valueOf(3));
                        editor.commit();
                        AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
                        String msg = "You already have the upgraded version. Thank you";
                        builder.setMessage(msg)
                                .setCancelable(true)
                                .setPositiveButton("OKAY",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                final Intent intent = new Intent(cntx, LogoActivity.class);
                                                final ComponentName cn = intent.getComponent();
                                                // Builds an intent that clears the existing task and
                                                // starts LogoActivity as its new root.
                                                final Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);

                                                // restart the app from the logo screen, closing all the Activities
                                                cntx.startActivity(mainIntent);
                                            }
                                        }).setIcon(CommonFunctions.GetIconId(cntx, "ic_ok_click")).setCancelable(false);
                        // The later setCancelable(false) overrides the earlier true, so this
                        // dialog can only be closed with OKAY.
                        final AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                CommonFunctions.SaveExceptionDetails(cntx, LoginActivity.class.getName(), "mPurchaseFinishedListener", result.getMessage(), "App", "INSERT");
                // WARNING do not use toasts here - activity may exit while toast is shown.
                return;
            }
            // Check developer payload
            if (!verifyDeveloperPayload(purchase))
            {
                // A payload mismatch shows this error and skips the upgrade. A matching payload
                // for any SKU other than PREMIUM_SKU does nothing at all.
                CommonFunctions.ShowCustomAlert("Error", "Error purchasing. Authenticity verification failed.", cntx);
            }
            else if (purchase.getSku().equals(PREMIUM_SKU)) {
                // bought the premium upgrade!
                upgradeAfterPayment();
            }

        }
    };

    /**
     * Reports only failed consumes with an alert; a successful consume does nothing.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            if (!result.isSuccess()) {
                CommonFunctions.ShowCustomAlert("Error", "Error 2purchasing: " + result, cntx);
            }
        }
    };

    /**
     * Confirms the payment with the server for the stored user id and applies the same RESULT rule
     * as Get4DigitUniqueId. On "SUCCESS" the server's MESSAGE becomes the dialog text. Because
     * MESSAGE is read before the preference write, a JSONException there skips both the license
     * write and the dialog.
     */
    private void upgradeAfterPayment()
    {

        String user_Id = sharedpreferences.getString(UserId,"");
        CoupenDetails parameters = new CoupenDetails(user_Id,"");
        AsyncGooglePayment asyncGooglePayment = new AsyncGooglePayment(new AsyncResponse() {
            @Override
            public void processFinish(JSONObject uniqueIdObj) {

                String resultMessage = "";
                String result = "";
                try {
                    if (uniqueIdObj != null) {
                        result = uniqueIdObj.getString("RESULT");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(result.compareTo("SUCCESS") == 0) {
                    try {
                        resultMessage = uniqueIdObj.getString("MESSAGE");

                        SharedPreferences sharedpreferences = cntx.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // Stores the same license value as the already-owned path, so both routes
                        // leave the preferences in the same state before the restart.
                        editor.putString(LicenseId, String.valueOf(3));
                        editor.commit();

                        AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
                        String msg = resultMessage;

                        // As in the purchase listener, the final setCancelable(false) wins, so
                        // only OKAY, which restarts from LogoActivity, closes the dialog.
                        builder.setMessage(msg)
                                .setCancelable(true)
                                .setPositiveButton("OKAY",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                final Intent intent = new Intent(cntx, LogoActivity.class);
                                                final ComponentName cn = intent.getComponent();
                                                final Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);

                                                // restart the app from the logo screen, closing all the Activities
                                                cntx.startActivity(mainIntent);
                                            }
                                        }).setIcon(CommonFunctions.GetIconId(cntx, "ic_ok_click")).setCancelable(false);
                        final AlertDialog alert = builder.create();
                        alert.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    CommonFunctions.ShowAlert("Failed","Failed to initiate the payment process, Please try again.",cntx);
                }
            }
        });

        asyncGooglePayment.execute(parameters);

    }

    /**
     * Accepts the purchase only when its developer payload is an exact, case-sensitive match for
     * the devPayLoad built from the server reply.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        if (payload.compareTo(devPayLoad) == 0)
            return true;
        else
            return false;
    }

    @Override
    public void processFinish(JSONObject output) {

    }

    /**
     * Disposing and nulling the helper makes any late purchase callback return at its null check.
     * The layout listener is removed only if the flag shows it was attached.
     */
    public void onDestroy() {
        super.onDestroy();

        // very important:
        Log.d(TAG, "Destroying helper.");
        if(mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }

        if (keyboardListenersAttached) {
            activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
            activityRootView = null;
            keyboardListenersAttached = false;

        }
    }

    /**
     * Results go to the helper first, and only those it reports as not handled reach the
     * superclass. This needs mHelper to be set, which happens only after a successful unique-id
     * request.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Calls RestAPI.GooglePayment off the UI thread and reparses the reply after passing its text
     * through prepareStrForJSON. Any exception is recorded and yields null, which the delegate
     * treats as a failure. onPostExecute hands the result to the delegate on the UI thread.
     */
    protected class AsyncGooglePayment extends AsyncTask<CoupenDetails,Void,JSONObject> {
        public AsyncResponse delegate = null;

        public AsyncGooglePayment(AsyncResponse delegate){
            this.delegate = delegate;
        }

        protected JSONObject doInBackground(CoupenDetails... params) {
            RestAPI api = new RestAPI();
            JSONObject uniqueIdObj = null;
            try {

                JSONObject retResult = api.GooglePayment(params[0].getUser_id());
                uniqueIdObj = new JSONObject(CommonFunctions.prepareStrForJSON(retResult.toString()));

            }
            catch(Exception e)
            {
                CommonFunctions.chkInternet(cntx);
                CommonFunctions.SaveExceptionDetails(cntx,AppUpgrade.class.getName(),"AsyncGooglePayment-doInBackground", e.getMessage(),"App","INSERT");
            }

            return uniqueIdObj;
        }
        protected void onPostExecute(final JSONObject uniqueIdObj) {

            super.onPostExecute(uniqueIdObj);
            delegate.processFinish(uniqueIdObj);
            }
    }

    /**
     * Mirrors AsyncGooglePayment but calls RestAPI.Get4DigitUniqueId; a null result after an
     * exception makes Get4DigitUniqueId show its failure alert.
     */
    protected class AsyncGet4DigitUniqueId extends AsyncTask<CoupenDetails,Void,JSONObject> {
        public AsyncResponse delegate = null;

        public AsyncGet4DigitUniqueId(AsyncResponse delegate){
            this.delegate = delegate;
        }

        protected JSONObject doInBackground(CoupenDetails... params) {
            RestAPI api = new RestAPI();
            JSONObject uniqueIdObj = null;
            try {

                JSONObject retResult = api.Get4DigitUniqueId(params[0].getUser_id());
                uniqueIdObj = new JSONObject(CommonFunctions.prepareStrForJSON(retResult.toString()));

            }
            catch(Exception e)
            {
                CommonFunctions.chkInternet(cntx);
                CommonFunctions.SaveExceptionDetails(cntx,AppUpgrade.class.getName(),"AsyncGet4DigitUniqueId-doInBackground", e.getMessage(),"App","INSERT");
            }

            return uniqueIdObj;
        }
        protected void onPostExecute(final JSONObject uniqueIdObj) {

            super.onPostExecute(uniqueIdObj);
            delegate.processFinish(uniqueIdObj);
        }
    }

    /**
     * Estimates the keyboard's height from how much of the root view falls below the visible
     * window frame on each layout pass, and scrolls to the bottom when that height looks like a
     * keyboard. Exceptions are ignored, so a failed pass just skips the scroll.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            try
            {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                View view = activityRootView.findViewById(android.R.id.content);
                view.getWindowVisibleDisplayFrame(r);

                int heightCompleteView = activityRootView.getRootView().getHeight();
                // For example, a root height of 1920 and r.bottom of 1100 give 820, above the 288
                // threshold (15% of 1920), so the keyboard counts as open. An r.bottom of 1850
                // gives 70, so it counts as closed.
                int keypadHeight = heightCompleteView - r.bottom;

                Log.d(TAG, "keypadHeight = " + keypadHeight);

                if (keypadHeight > heightCompleteView * 0.15)
                { // if more than 15% of the screen, its probably a keyboard...
                    // When keyboard opens
                        Log.d(TAG, "keyboard is opened");

                        // Posted like the focus scrolls, so the scroll runs after the resize
                        // caused by the keyboard has been laid out.
                        upScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                upScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                }
                else
                {
                    // When keyboard closes
                    Log.d(TAG, "keyboard is closed");
            }

            }
            catch(Exception ex){}
        }
    };

}
