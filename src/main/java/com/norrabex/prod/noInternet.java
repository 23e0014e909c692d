/*
 * An activity shown for a lost connection, whose Try Again button asks CommonFunctions.chkInternet
 * to check connectivity again for this activity. On creation it also reads three strings from the
 * MyPrefs file, each defaulting to empty.
 */
package com.norrabex.prod;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class noInternet extends Activity {

    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String Manoj = "devKey";
    public static final String UserIdTmp = "userIdTmp";
    public static final String UserId = "userId";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_internet);
        // Mode 0 is Context.MODE_PRIVATE, which is the same file and mode that the other screens
        // use for MyPrefs.
        sharedpreferences = getSharedPreferences(MyPREFERENCES, 0);
        String m = sharedpreferences.getString(Manoj, "");
        String UId = sharedpreferences.getString(UserIdTmp, "");
        String user_Id = sharedpreferences.getString(UserId, "");

        final Button btn = (Button) findViewById(R.id.btnTryAgain);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Each click runs a fresh connectivity check with this activity as the context.
               CommonFunctions.chkInternet(noInternet.this);
            }
        });
    }
}
