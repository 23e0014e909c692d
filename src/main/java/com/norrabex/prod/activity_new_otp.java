/*
 * Collects a four-character one-time code for the user whose phone and id the sign-up screen
 * stored in the application-wide Global object. The code can be typed into four single-character
 * boxes and sent with the verify button or Enter in the last box. It can also arrive through the
 * listener bound to SMSBroadcastReceiver, which spreads the message text over the boxes, shows a
 * progress indicator and submits after 8 seconds. Every path goes through ValidateAndSendToVerify,
 * which needs all four boxes filled, and then verifyOtpClick, which refuses a user id of 0 and
 * otherwise hands the id and code to CommonFunctions.processVerifyOTP_common.
 */
package com.norrabex.prod;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

public class activity_new_otp extends Activity {

    /**
     * Each box holds one code character; the boxes are read in order 1 to 4 when the code is
     * assembled.
     */
    private EditText otp_et1, otp_et2, otp_et3, otp_et4;
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_test);
        // Kept for the alerts and verification calls, which run from listeners after onCreate
        // returns.
        context = this;
        Global globalVariables = ((Global) getApplicationContext());
        final String phone = globalVariables.getUsrPhone();
        TextView tvPhone = (TextView) findViewById(R.id.tvPhone);
        // The number is shown after a fixed +91 prefix, whatever value Global holds.
        tvPhone.setText("+91 " + phone);


        //initialize edittext
        otp_et1 = (EditText) findViewById(R.id.otp_et1);
        otp_et2 = (EditText) findViewById(R.id.otp_et2);
        otp_et3 = (EditText) findViewById(R.id.otp_et3);
        otp_et4 = (EditText) findViewById(R.id.otp_et4);

        //handle text change
        otp_et1.addTextChangedListener(new GenericTextWatcher(otp_et1, this));
        otp_et2.addTextChangedListener(new GenericTextWatcher(otp_et2, this));
        otp_et3.addTextChangedListener(new GenericTextWatcher(otp_et3, this));
        otp_et4.addTextChangedListener(new GenericTextWatcher(otp_et4, this));

        final Button btnVerify = (Button) findViewById(R.id.verify_button);
        // Enabled at the start; it is disabled only while a code filled in from a message waits
        // for its delayed submit.
        btnVerify.setEnabled(true);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValidateAndSendToVerify();
            }
        });

        //clear the box when DEL is pressed
        otp_et1.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //If the keyevent is DEL key and it is being pressed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Backspace empties the whole box in one press, and the key-down is consumed
                    // so the default deletion does not also run; the other three boxes repeat this
                    // handling.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            otp_et1.setText("");
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        otp_et2.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //If the keyevent is DEL key and it is being pressed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            otp_et2.setText("");
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        otp_et3.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //If the keyevent is DEL key and it is being pressed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            otp_et3.setText("");
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        otp_et4.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //If the keyevent is DEL or ENTER key and it is being pressed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {

                        case KeyEvent.KEYCODE_DEL:
                            otp_et4.setText("");
                            return true;
                        // Enter on the last box moves focus to the verify button and submits, the
                        // same as tapping it; Enter in the other boxes is not handled here.
                        case KeyEvent.KEYCODE_ENTER:
                            btnVerify.requestFocus();
                            ValidateAndSendToVerify();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });


        // Automatic path: the receiver hands over the message text, and this callback fills the
        // boxes, locks the verify button behind a progress indicator and schedules the submit.
        SMSBroadcastReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                otp_et1 = (EditText) findViewById(R.id.otp_et1);
                otp_et2 = (EditText) findViewById(R.id.otp_et2);
                otp_et3 = (EditText) findViewById(R.id.otp_et3);
                otp_et4 = (EditText) findViewById(R.id.otp_et4);

                //Disable buttons and show progress.
                final ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar_cyclic);
                final TextView pbMsg = (TextView) findViewById(R.id.pbProgress);
                pb.setVisibility(View.VISIBLE);
                pbMsg.setVisibility(View.VISIBLE);
                btnVerify.setEnabled(false);

                // Each character goes to the box matching its position, and characters past the
                // fourth fall to the default branch and are ignored. A text of 4821 fills 4, 8, 2
                // and 1, while a two-character text fills only the first two boxes and leaves the
                // other two as they were.
                char[] arrOtpDigits = messageText.toCharArray();
                int otpDigitNo = 0;
                for (int i = 0; i < arrOtpDigits.length; i++) {
                    otpDigitNo = i;
                    switch (otpDigitNo) {
                        case 0:
                            // Each setText has its own try, so a failure on one box does not stop
                            // the remaining boxes from being filled.
                            try
                            {
                                otp_et1.setText(String.valueOf(arrOtpDigits[i]));
                            } catch (Exception ex) {
                            }
                            break;
                        case 1:
                            try
                            {
                                otp_et2.setText(String.valueOf(arrOtpDigits[i]));
                            } catch (Exception ex) {
                            }
                            break;
                        case 2:
                            try
                            {
                                otp_et3.setText(String.valueOf(arrOtpDigits[i]));
                            } catch (Exception ex) {
                            }
                            break;
                        case 3:
                            try
                            {
                                otp_et4.setText(String.valueOf(arrOtpDigits[i]));
                            } catch (Exception ex) {
                            }
                            break;
                        default:
                            break;
                    }
                }

                //Send for processing and enable buttons again using a handler to wait for 8 seconds
                new Handler().postDelayed(new Runnable() {
                    // Runs 8000 ms after the fill: hides the progress views, re-enables the button
                    // and submits. If any box is still empty, nothing is sent and only the screen
                    // is restored.
                    public void run() {
                        pb.setVisibility(View.INVISIBLE);
                        pbMsg.setVisibility(View.INVISIBLE);
                        btnVerify.setEnabled(true);
                        ValidateAndSendToVerify();
                    }
                }, 8000L);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replaces this screen's listener with null when the activity is destroyed, releasing the
        // callback that refers to its views.
        SMSBroadcastReceiver.bindListener(null);
    }

    /**
     * Does nothing when any box fails Validation.hasText; otherwise the four texts are joined in
     * box order, so 4, 8, 2, 1 gives 4821.
     */
    private void ValidateAndSendToVerify() {
        if (Validation.hasText(otp_et1) && Validation.hasText(otp_et2) && Validation.hasText(otp_et3) && Validation.hasText(otp_et4)) {
            String otp = otp_et1.getText().toString() + otp_et2.getText().toString() + otp_et3.getText().toString() + otp_et4.getText().toString();
            verifyOtpClick(otp);
        }
    }

    /**
     * The user id comes from Global, where the sign-up task stores it on a SUCCESS reply. A value
     * of 0 is treated as no registered user and produces an alert instead of a request.
     */
    private void verifyOtpClick(String otp) {
        // Verify OTP
        final Global globalVariables = ((Global) getApplicationContext());
        final int userId = globalVariables.getUserId();
        if (userId == 0) {
            CommonFunctions.ShowCustomAlert("Failed", "Failed to provide the OTP, pls. try again.", "OK", "", CommonFunctions.GetIconId(context, "ic_cross"), true, context);
        } else {
            CommonFunctions.processVerifyOTP_common(String.valueOf(userId), otp, context);
        }
    }
}
