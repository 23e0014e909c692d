/*
 * An activity that only inflates the activity_otp_test layout.
 */
package com.norrabex.prod;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class otp_test extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_test);
    }
}
