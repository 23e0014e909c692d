/*
 * Runs the login screen, where the user enters a phone number or an email address. The sign-in and
 * sign-up handlers are installed only when chkInternet reports a connection; sign-in validates the
 * entry and sends it with the GET command through AsyncSaveUserDetails. A FAILED result opens
 * SignUpActivity with the entered value. A SUCCESS result stores the user id, email and phone in
 * the Global application object, opens the OTP screen, and finishes this activity once the bound
 * SmsListener receives a message. Both tasks share the progressDialog field, showing it before the
 * request and dismissing it afterwards; exceptions are passed to SaveExceptionDetails.
 */
package com.norrabex.prod;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;

public class LoginActivity extends Activity {
	/**
	 * The listeners and tasks below use this as the context for dialogs, intents and
	 * CommonFunctions calls.
	 */
	Context context = this;
	public static final String MyPREFERENCES = "MyPrefs";
	public static final String LicenseId = "licenseId";
	public static final String DeviceId = "deviceId";
	public static final String UserId = "userId";
	/**
	 * Intent extra key under which the entered value is passed to SignUpActivity after a FAILED
	 * lookup.
	 */
	public static final String INTER_BTWN_ACTIVITY = "Phone_key";
	public static final String INTER_BTWN_ACTIVITY_otp = "OTP_key";
	public static final String Name = "nameKey";
	public static final String Email = "emailKey";
	public static final String Phone = "phoneKey";
	SharedPreferences sharedpreferences;
	AsyncSaveUserDetails saveUserTask;
	ProgressDialog progressDialog = null;
	/**
	 * Public static reference to the current login screen, set in onCreate and cleared in
	 * onDestroy.
	 */
	public static Activity logActivity = null;
	AsyncGetForgotPassword forgotPassTask;
	PopupWindow popUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_login_layout);
		sharedpreferences = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		context = this;
		logActivity = this;
		// Without a connection no click or key handlers are installed, so the buttons do nothing
		// until onCreate runs again.
		boolean intAvlbl = CommonFunctions.chkInternet(context);
		if (intAvlbl) {
			CheckUserLogin();
			SetSignUpPage();
			prepareTextBoxEvents();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The SMS listener is started on every resume, not only on create, so it is started again
		// when the user comes back to this screen.
		SmsListenerRegister.startSmsListener(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clear the static reference only if it still points here; a newer LoginActivity may
		// already have replaced it.
		if (logActivity == this)
			logActivity = null;
	}

	private void SetSignUpPage() {

		TextView txtVwSignUp = (TextView) findViewById(R.id.signUpTextView);

		txtVwSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, SignUpActivity.class);
				startActivity(intent);
				// Finishing removes login from the back stack, so pressing back on sign-up does
				// not return here.
				finish();
			}
		});

	}

	private void prepareTextBoxEvents() {

		final AutoCompleteTextView txtMobile = (AutoCompleteTextView) findViewById(R.id.txtMobile);
		final TextView btnSignIn = (TextView) findViewById(R.id.btnSignIn);

		txtMobile.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Only the key-down event of Enter is consumed, and it moves focus to the sign-in
				// button; every other key returns false and is handled normally.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						txtMobile.clearFocus();
						btnSignIn.requestFocus();
						ret = true;
						break;
					}
				}

				return ret;
			}
		});
	}

	public void CheckUserLogin() {

		TextView btn = (TextView) findViewById(R.id.btnSignIn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (checkValidation()) {
					CommonFunctions.chkInternet(context);

					btnLoginClick();
				}

			}
		});

	}

	private boolean checkValidation() {
		boolean ret = true;

		AutoCompleteTextView txtMobile = (AutoCompleteTextView) findViewById(R.id.txtMobile);

		// Each check can only clear ret, so a failure found by hasText stays even when a later
		// check passes.
		if (!Validation.hasText(txtMobile))
			ret = false;

		String pass = txtMobile.getText().toString();

		if (pass.matches("[0-9]+") && pass.length() > 2) {
			if (!Validation.isPhoneNumber(txtMobile, false))
				ret = false;
		} else {
			if (!Validation.isEmailAddress(txtMobile, true))
				ret = false;
		}

		return ret;
	}

	private void btnLoginClick() {
		TextView txtMobileNo = (TextView) findViewById(R.id.txtMobile);

		UserDetails userDetails = new UserDetails();
		userDetails.setPHONE_NO(txtMobileNo.getText().toString());
		// Only the phone number and the command are set here; AsyncSaveUserDetails fills every
		// other request field with fixed values.
		userDetails.setCMD_OPTION("GET");

		saveUserTask = new AsyncSaveUserDetails();
		saveUserTask.execute(userDetails);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	protected class AsyncGetForgotPassword extends
			AsyncTask<UserDetails, Void, Void> {
		@Override
		protected void onPreExecute() {
			// The last argument makes the dialog not cancelable, so it stays up until
			// onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(context, "", "Please wait...",
					false, false);
		}

		@Override
		protected Void doInBackground(UserDetails... params) {
			RestAPI api = new RestAPI();
			try {
				JSONObject JsonResult = api
						.ProcessUserDetails(params[0].getUSER_NAME(), params[0]
								.getEMAIL_ID(), params[0].getPHONE_NO(),
								params[0].getDEVICE_PHYSICAL_ID(),
								params[0].getPASSWORD(), params[0]
										.getDEFAULT_VEHICLE(), params[0]
										.getAPP_USE_COUNTER(), true,
								params[0].getUSER_ID(), params[0].getCOL1(),
								params[0].getCOL2(), params[0].getENT_BY(),
								params[0].getLAST_UPD_BY(), params[0]
										.getCMD_OPTION());

				String finalResult = "";

				// the response is parsed by hand: "Value" entry holds "RESULT?PASSWORD"
				int startIndex = JsonResult.toString().indexOf('{') + 1;
				int LastIndex = JsonResult.toString().lastIndexOf('}');
				String strJsonRes = JsonResult.toString().substring(startIndex,
						LastIndex);
				String password = "";

				// Example: for {"Value":"OKAY?abc"} the outer braces are removed and the text is
				// split on commas. The Value item splits on ':' into "Value" and "OKAY?abc",
				// quotes are stripped, and splitting on '?' gives result OKAY and password abc.
				// Only the first Value item that has a colon is read; a value without '?' leaves
				// finalResult empty.
				String[] arrResult = strJsonRes.split(",");
				for (String item : arrResult) {
					if (item.contains("Value")) {
						String[] arrValue = item.split(":");
						if (arrValue.length > 1) {
							arrValue[1] = arrValue[1].replace("\"", "");
							String[] arrUserValue = arrValue[1].split("\\?");
							if (arrUserValue.length > 1) {
								finalResult = String.valueOf(arrUserValue[0]);
								password = arrUserValue[1];
							}
							break;
						}
					}
				}

				// Any result other than OKAY, including the empty string left when parsing found
				// nothing, shows the Invalid Details alert.
				if (finalResult.compareTo("OKAY") == 0) 
				{
					
					final String passToShow = password;
					// doInBackground runs on a worker thread, so the dialog is built inside a
					// Runnable posted to the main looper.
					CustomAlert.runOnUI(new Runnable() 
					{	        
				         @Override			
				         public void run() 
				         {
				    		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
				    		 builder.setMessage("Your Password is : "+passToShow)
				    		        .setTitle("PASSWORD")
				    		        .setCancelable(false)
				    		        .setPositiveButton("OK",
				    		        		new DialogInterface.OnClickListener() 
						    		        {
				    		               public void onClick(DialogInterface dialog, int id) 
				    		               {
				    		            	   // OK dismisses popUp only if one has been set.
				    		            	   if (popUp != null)
				    		            		   popUp.dismiss();
				 							}
				    		        });
				    		 AlertDialog alert = builder.create();
				    		 alert.show();
					    }
					});
				}
				else
					CommonFunctions.ShowCustomAlert("Oops", "Invalid Details",
							"OK", "", CommonFunctions.GetIconId(context, "ic_warning"),
							true, context);

			} catch (Exception ex) {
				CommonFunctions.chkInternet(context);

				// The task name is recorded with the exception message so the report shows which
				// request failed.
				CommonFunctions.SaveExceptionDetails(context,
						LoginActivity.class.getName(),
						"AsyncGetForgotPassword - doInBackground",
						ex.getMessage(), "App", "INSERT");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			cancel(true);
			progressDialog.dismiss();
		}
	}

	/**
	 * Holds one static Handler bound to the main looper, created once when the class loads;
	 * runOnUI queues the given Runnable on it so code on worker threads can schedule UI work.
	 */
	static class CustomAlert extends Activity {
        @SuppressLint("HandlerLeak") 
        public static Handler UIHandler;

        static { UIHandler = new Handler(Looper.getMainLooper()); }

        public static void runOnUI(Runnable runnable) {                 
            UIHandler.post(runnable);
        }
	}
	
	protected class AsyncSaveUserDetails extends AsyncTask<UserDetails, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context, "", "Please wait...",
					false, false);
		}

		@Override
		protected Void doInBackground(UserDetails... params) {
			RestAPI api = new RestAPI();
			try {
				JSONObject JsonResult = api
						.ProcessUserDetailsV15("", // USER_NAME
								"", // EMAIL_ID
								params[0].getPHONE_NO(), // PHONE_NO
								"", // DEVICE_PHYSICAL_ID
								"", // PASSWORD
								1, // DEFAULT_VEHICLE
								1, // APP_USE_COUNTER
								true, // STATUS
								0, // USER_ID
								"", // COL1
								"", //COL2
								"", // ENT_BY
								"", // LAST_UPD_BY
								params[0].getCMD_OPTION());
				
								// parse result here JSON
								JSONObject otpObj = new JSONObject(CommonFunctions.prepareStrForJSON(JsonResult.toString()));
								// The response is cleaned by prepareStrForJSON and parsed again;
								// getString throws JSONException when RESULT or MESSAGE is
								// missing, and the catch below handles it.
								String finalResult =  otpObj.getString("RESULT");
								String finalResultMsg = otpObj.getString("MESSAGE");
								// FAILED sends the entered value to SignUpActivity and closes
								// login. A result other than FAILED or SUCCESS changes nothing
								// here, and only the progress dialog is dismissed afterwards.
								if (finalResult.compareTo("FAILED") == 0) 
								{
									Intent intent = new Intent(LoginActivity.this, SignUpActivity.class); 
									intent.putExtra(INTER_BTWN_ACTIVITY, params[0].getPHONE_NO());
									startActivity(intent);
									finish(); 
								} 
								else if (finalResult.compareTo("SUCCESS") == 0) 
								{
									// The response's COL1 is stored as the user's email. User id,
									// email and phone go into the application object, which must
									// be a Global, so any component that can reach it can read
									// them.
									int userId = otpObj.getInt("USER_ID");
									String emailId = otpObj.getString("COL1");
								    
									Global globalVariables = (Global) getApplicationContext();
									globalVariables.setUserId(userId);
									globalVariables.setUsrEmail(emailId);
									globalVariables.setUsrPhone(params[0].getPHONE_NO());
									
									Intent intent = new Intent(context, activity_new_otp.class);
									startActivity(intent);										
									
									// Login stays open behind the OTP screen and is finished only
									// when the bound listener reports an incoming message.
									CommonFunctions.bindListener(new SmsListener()
									{
										  @Override
										  public void messageReceived(String messageText) 
										  {
											  LoginActivity.this.finish();
										  }
									});
								}
			} catch (Exception ex) {
				CommonFunctions.chkInternet(context);

				CommonFunctions.SaveExceptionDetails(context,
						LoginActivity.class.getName(),
						"AsyncSaveUserDetails - doInBackground",
						ex.getMessage(), "App", "INSERT");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// saveUserTask is the field that holds this same task instance, set in btnLoginClick.
			saveUserTask.cancel(true);
			progressDialog.dismiss();
		}
	}
}
