/*
 * Shared static helpers for the app's activities: preference key names, swapping fragments in the
 * navigation drawer, downloading text over HTTP, picking a device ID, alert dialogs, and
 * connectivity checks that redirect between noInternet and LogoActivity. It also runs three
 * AsyncTask flows, for coupon processing and two kinds of OTP verification. The static entry
 * points processCoupen, processVerifyOTP_common and processVerifyOTP store the caller's Context in
 * the shared static field context. Each then creates a throwaway CommonFunctions instance to start
 * an inner task, and that task reads the field for its dialogs, preferences and navigation. Server
 * replies go through prepareStrForJSON before parsing, and failures go back to the server through
 * SaveExceptionDetails.
 */
package com.norrabex.prod;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.IntentCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrabex.prod.LoginActivity.CustomAlert;

public class CommonFunctions {
	/**
	 * Name of the private SharedPreferences file. The constants below are keys within it; the OTP
	 * tasks here write UserId, Email, Phone, LogoutCall and LicenseId.
	 */
	public static final String MyPREFERENCES = "MyPrefs" ;
	public static final String Name = "nameKey";
	public static final String Email = "emailKey";
	public static final String Phone = "phoneKey";
	public static final String PhoneTmp = "phoneKeyTmp";
	public static final String EmailTmp = "emailKeyTmp";
	public static final String LicenseId = "licenseId";
	public static final String LicenseIdTmp = "licenseIdTmp";
	public static final String UserId = "userId";
	public static final String UserIdTmp = "userIdTmp";
	public static final String LogoutCall = "logoutcall";
	public static final String DeviceId = "deviceId";

	/**
	 * Receiver that AsyncVerifyOtp_common notifies after a successful verification. It must be set
	 * through bindListener before that task finishes with SUCCESS, because it is called without a
	 * null check.
	 */
	public static SmsListener mListener;

	public static void bindListener(SmsListener listener) {
		mListener = listener;
	}

	/**
	 * Replaces the content of R.id.frame_container with frag, then checks and selects the drawer
	 * row at position, sets the title from navMenuTitles[position] and closes the drawer. The
	 * position must index both the list and the titles array. A null fragment only logs an error.
	 */
	public static void SetFragment(Fragment frag,FragmentManager frgmntManager,ListView mDrawerList, 
			String[] navMenuTitles, DrawerLayout mDrawerLayout,int position){
		if (frag != null) {
			frgmntManager.beginTransaction()
			.replace(R.id.frame_container, frag).commit();
			// Runs the commit at once so frag is attached and getActivity() below returns its
			// activity.
			frgmntManager.executePendingTransactions();
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			frag.getActivity().setTitle(navMenuTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);

		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	/**
	 * Fetches fileServerURL with a GET and returns the body as text, ending every line with a
	 * newline, so a body of "a" becomes "a\n". A protocol or I/O failure is printed and yields an
	 * empty string, the same result as an empty body.
	 */
	public static String ReadFileFromServer(String fileServerURL) {
		HttpGet httppost = new HttpGet(fileServerURL);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String content = "";
		try {
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity ht = response.getEntity();
			// Buffers the whole entity in memory before it is read line by line.
			BufferedHttpEntity buf = new BufferedHttpEntity(ht);
			InputStream is = buf.getContent();
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line + "\n");
			}
			content = total.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return content;

	}

	/**
	 * Picks one device identifier in priority order. The telephony ID wins if it is non-empty and
	 * not all zeros. Otherwise ANDROID_ID is used unless it is empty or equal to the one fixed
	 * value rejected here, and after that the pseudo ID from build fields. The result is an empty
	 * string if every candidate is rejected or any lookup throws.
	 */
	public static String getDeviceIdUnique(Context context) {
		String deviceIdStr = "";
		try{
			// All three candidates are computed before choosing, so an exception from any of them,
			// even one that would not be chosen, empties the whole result.
			final String deviceIdTmEnc, deviceIdAndEnc, deviceIdPseEnc;
			deviceIdTmEnc = getDeviceIdTm(context);
			deviceIdAndEnc = getDeviceIdAndroid(context);
			deviceIdPseEnc = getDeviceIdPseudo(context);
			// Removing the zeros leaves nothing for an ID such as 000000000000000, so that ID is
			// skipped.
			if(deviceIdTmEnc!=null && deviceIdTmEnc.length()>0 && deviceIdTmEnc.replace("0", "").length()>0){
				deviceIdStr = deviceIdTmEnc;
			}
			else{
				if(deviceIdAndEnc!=null && deviceIdAndEnc.length()>0 && !deviceIdAndEnc.equals("9774d56d682e549c")){
					deviceIdStr =  deviceIdAndEnc;
				}
				else{
					if(deviceIdPseEnc!=null && deviceIdPseEnc.length()>0){
						deviceIdStr = deviceIdPseEnc;
					}
				}
			}
		}catch(Exception e){
			deviceIdStr = "";
		}
		return deviceIdStr;
	}

	/**
	 * Returns the telephony device ID only when READ_PHONE_STATE is granted, and otherwise an
	 * empty string, which getDeviceIdUnique treats as unusable.
	 */
	private static String getDeviceIdTm(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		boolean checkPermissionState =  false;
		if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED){

			checkPermissionState =true;
		}
		else{
			checkPermissionState =false;
		}
		return checkPermissionState ? tm.getDeviceId() :"";
	}

	private static String getDeviceIdAndroid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
	}

	/**
	 * On SDK levels above 8, builds SERIAL, then "::", then seven digits, each the length of a
	 * build field modulo 10. For example, a PRODUCT name of length 12 contributes the digit 2. On
	 * lower levels it returns an empty string.
	 */
	private static String getDeviceIdPseudo(Context context) {
		String tstr = "";
		if (Build.VERSION.SDK_INT > 8) {
			tstr += Build.SERIAL; 
			tstr += "::" + Build.PRODUCT.length() % 10 + Build.BOARD.length() % 10 +Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10; 
		}
		return tstr;
	}

	/**
	 * Looks up a drawable resource by name in this package. It returns 0 when the name is unknown
	 * or the lookup throws, and ShowCustomAlert treats 0 as no icon.
	 */
	public static int GetIconId(Context context,String icon){
		int iconId=0;
		try{
			iconId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
		}catch(Exception ex){}

		return iconId;
	}
	/**
	 * Builds and shows a dialog on the UI thread through CustomAlert.runOnUI. Passing "" for the
	 * title, message or a button label leaves that part out, and icon 0 leaves out the icon. Both
	 * buttons only cancel the dialog.
	 */
	public static void ShowCustomAlert(final String titile, final String message,final String okBtn,final String nokBtn,final int icon,final boolean cancelable,final Context ctnx) {

		CustomAlert.runOnUI(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctnx);
				if(titile != ""){
					alertDialogBuilder.setTitle(titile); 
				}
				if (message != "") {
					alertDialogBuilder.setMessage(message);
				}
				if (okBtn != "") {
					alertDialogBuilder.setPositiveButton(okBtn,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
				}
				if(nokBtn != ""){

					alertDialogBuilder.setNegativeButton(nokBtn,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
				}
				if(icon!=0){
					alertDialogBuilder.setIcon(icon);
				}
				if(cancelable){
					alertDialogBuilder.setCancelable(cancelable);
				}
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});



	}



	/**
	 * Shows a title-and-message dialog with no buttons, on the calling thread.
	 */
	public static void ShowCustomAlert(String titile, String message,Context ctnx) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctnx);
		alertDialogBuilder.setTitle(titile); 
		alertDialogBuilder.setMessage(message);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * Runs the three-argument ShowCustomAlert through CustomAlert.runOnUI instead of on the
	 * calling thread.
	 */
	public static void ShowAlert(final String title, final String message,final Context ctnx)
	{

		CustomAlert.runOnUI(new Runnable() {
			@Override
			public void run() {
				CommonFunctions.ShowCustomAlert(title,message,ctnx);
			}
		});

	}

	/**
	 * Returns true as soon as any network reports CONNECTED. Otherwise, including when the lookup
	 * throws, it shows the settings dialog from buildAlertMessageNoGps before returning false.
	 */
	public static boolean isConnectingToInternet(Context context) {
		boolean ret = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null)
					for (int i = 0; i < info.length; i++)
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
			}
		} catch (Exception ex) {
		}
		buildAlertMessageNoGps(context);
		return ret;
	}

	/**
	 * Shows a non-cancelable dialog. Its SETTINGS button opens the system location-source settings
	 * and its IGNORE button closes the dialog.
	 */
	public static void buildAlertMessageNoGps(final Context context) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Your Location Service found disabled Application need to access your location.")
		.setCancelable(false)
		.setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		})
		.setNegativeButton("IGNORE", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();             
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Decodes the drawable icon and draws it at (1,1) on a black bitmap two pixels larger in each
	 * dimension, giving a one-pixel black border. It then rotates the result by angle degrees and
	 * sets it on image; for example, a 48x48 icon becomes 50x50 before rotation.
	 */
	public static void setImageViewBkgrnd(Context context, ImageView image,int angle,int icon){
		Bitmap bMap = BitmapFactory.decodeResource(context.getResources(), icon);

		Bitmap res = Bitmap.createBitmap(bMap.getWidth()+2, bMap.getHeight()+2, bMap.getConfig());

		Canvas c = new Canvas(res);

		Paint p = new Paint();
		p.setColor(android.graphics.Color.BLACK);

		c.drawRect(0, 0, res.getWidth(), res.getHeight(), p);
		Paint p1 = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);

		c.drawBitmap(bMap,1,1, p1);
		Matrix mat = new Matrix();
		mat.postRotate(angle);
		Bitmap bMapRotate = Bitmap.createBitmap(res, 0, 0, res.getWidth(), res.getHeight(), mat, true);
		image.setImageBitmap(bMapRotate);

	}

	/**
	 * Reads the app version and user ID from the Global application object, falling back to "" and
	 * "0" if the cast or lookup fails. It sends them with the caller's details to the server on a
	 * background AsyncSaveExceptionDetails task.
	 */
	public static void SaveExceptionDetails(Context context,String activity,String function,String exption,String entBy,String option)	{
		String appVersion = "";
		String userId = "0";
		try{Global globalVar = ((Global)context.getApplicationContext()); 
		appVersion=globalVar.getAppVersion();
		userId = String.valueOf(globalVar.getUserId());
		}catch(Exception ex){}
		ExceptionDetails excepParameters = new ExceptionDetails(activity,function,appVersion,userId,exption,entBy,option);
		// The inner task class is non-static, so it needs an enclosing CommonFunctions instance to
		// be constructed.
		CommonFunctions comFun = new CommonFunctions();
		comFun. new AsyncSaveExceptionDetails().execute(excepParameters);

	}

	/**
	 * Redirects by connectivity. With no connected network it starts noInternet and finishes the
	 * current activity, unless that activity is already noInternet. Once connected, a noInternet
	 * screen starts LogoActivity and finishes itself. Whenever a redirect happens, context must be
	 * an Activity, because it is cast to one to call finish.
	 */
	public static boolean chkInternet(Context context) {
		boolean ret = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null)
					for (int i = 0; i < info.length; i++)
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							ret = true;
						}
			}
		} catch (Exception ex) {
			ret = false;
		}

		if(!ret){
			// Compares the running class's full name with the package name plus noInternet's
			// simple name, so it matches only when noInternet sits directly in the application's
			// package.
			if(context.getClass().getName().compareTo(context.getPackageName() + "."
					+ noInternet.class.getSimpleName())!=0){
				Intent intent = new Intent(context,noInternet.class);
				context.startActivity(intent);
				Activity activity = (Activity) context;
				activity.finish();
			}
		}
		else{
			if(context.getClass().getName().compareTo(context.getPackageName() + "."
					+ noInternet.class.getSimpleName())==0){
				Intent intent = new Intent(context,LogoActivity.class);
				context.startActivity(intent);
				Activity activity = (Activity) context;
				activity.finish();
			}
		}
		return ret;

	} 

	/**
	 * Hides the soft keyboard from the focused view of the Activity ctx. It does nothing when no
	 * view has focus and swallows any exception, for example when ctx is not an Activity.
	 */
	public static void hideKeyboard(Context ctx) {
		try{
			InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
			View v = ((Activity) ctx).getCurrentFocus();
			if (v == null)
				return;
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}catch(Exception ex){}
	}

	/**
	 * Extracts the JSON object text from a reply's string form. It takes the part after the last
	 * "Value", or the whole string if there is none, and returns everything from its first '{'
	 * through its last '}'. For example, 'x Value {"A":1}' yields '{"A":1}'. A part with no braces
	 * makes substring throw, and the calling tasks catch that.
	 */
	public static String prepareStrForJSON(String str) {
		String tmp = "";

		String[] ma = str.split("Value");
		String strM = ma[ma.length - 1];
		int s = strM.indexOf('{');
		int l = strM.lastIndexOf('}');
		tmp = strM.substring(s, l + 1);

		return tmp;
	}
	static PopupWindow popUp;
	/**
	 * Context shared by the static entry points and the inner tasks. Each entry point overwrites
	 * it, so a task uses whichever Context was stored last.
	 */
	static Context context = null;
	/**
	 * Stores ctx for the task's dialogs, then starts AsyncProcessCoupen for this user and coupon
	 * code.
	 */
	public static void processCoupen(String uSERID, String cOUPEN,Context ctx) {
		context = ctx;
		CoupenDetails parameters = new CoupenDetails(uSERID,cOUPEN);
		CommonFunctions f= new CommonFunctions();
		f. new AsyncProcessCoupen().execute(parameters);
	}

	/**
	 * Shows a progress dialog and sends the coupon to RestAPI.ProcessCoupen in the background,
	 * then shows the reply on the UI thread. On SUCCESS, a dialog's OKAY button opens verifyOtp.
	 * Any other RESULT shows its MESSAGE with a cross icon, and a null result shows a generic
	 * failure.
	 */
	protected class AsyncProcessCoupen
	extends
	AsyncTask<CoupenDetails, Void, JSONObject> {
		ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(context, "","Processing your coupen, please wait...", false,
					false);
		}

		@Override
		protected JSONObject doInBackground(CoupenDetails... params) {
			RestAPI api = new RestAPI();
			JSONObject obj = null;
			try {
				JSONObject COUPEN = api.ProcessCoupen(
						params[0].getUser_id(), params[0].getCoupen_code());
				obj = new JSONObject(
						CommonFunctions.prepareStrForJSON(COUPEN
								.toString()));
				progressDialog.dismiss();

			} catch (Exception e) {
				progressDialog.dismiss();
				chkInternet(context);
				CommonFunctions.SaveExceptionDetails(context,
						getClass().getSimpleName(),
						"AsyncGetShopsFromDB-doInBackground", e.getMessage(),"App","INSERT");
				obj = null;
			}
			return obj;
		}

		@Override
		protected void onPostExecute(JSONObject coupenObj) {
			
			super.onPostExecute(coupenObj);
			if(coupenObj!=null){
				String result = "";
				try {
					// If RESULT is missing, result stays empty and the reply takes the non-success
					// branch.
					result = coupenObj.getString("RESULT");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if(result.compareTo("SUCCESS")==0){

					try{
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(coupenObj.getString("MESSAGE"))
						.setCancelable(true)
						.setTitle(result)
						.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								CustomAlert.runOnUI(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(context,verifyOtp.class);
										context.startActivity(intent);
									}
								});
							}
						}).setIcon(GetIconId(context,"ic_ok_click")).setCancelable(false);
						final AlertDialog alert = builder.create();
						alert.show();

					}catch(JSONException e){

						e.printStackTrace();
					}

				}else{
					try {
						ShowCustomAlert(result,coupenObj.getString("MESSAGE"), "OK", "", GetIconId(context,"ic_cross"), true, context);
					} catch (JSONException e) {

						e.printStackTrace();
					}

				}


			}else{
				ShowCustomAlert("FAILED","FAILED TO PROCESS, PLS TRY AGAIN", "OK", "", GetIconId(context,"ic_cross"), true, context);
			}
		}

	}

	/**
	 * Same entry pattern as processCoupen, for the OTP check that also saves the user's login
	 * details.
	 */
	public static void processVerifyOTP_common(String uSERID, String cOUPEN,Context cntx){
		context = cntx;
		CoupenDetails parameters = new CoupenDetails(uSERID,cOUPEN);
		CommonFunctions f= new CommonFunctions();
		f. new AsyncVerifyOtp_common().execute(parameters);
	}

	/**
	 * Verifies the OTP through RestAPI.VerifyOTPcommon. On SUCCESS the background step stores
	 * USER_ID from the reply, plus the email, phone and app version from Global, in the
	 * preferences file. onPostExecute then opens LogoActivity, finishes the current Activity and
	 * notifies mListener with an empty message. Any other RESULT shows the server MESSAGE instead.
	 */
	protected class AsyncVerifyOtp_common
	extends
	AsyncTask<CoupenDetails, Void, JSONObject> {
		ProgressDialog progressDialog = null;
		/**
		 * Initialised when the task is constructed, so the static context must already be set;
		 * processVerifyOTP_common stores it first.
		 */
		SharedPreferences sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(context, "","Verifying your OTP please wait...", false,
					false);
		}

		@Override
		protected JSONObject doInBackground(CoupenDetails... params) {
			RestAPI api = new RestAPI();
			JSONObject retResult = null;
			try {
				JSONObject otpResult = api.VerifyOTPcommon(params[0].getUser_id(), params[0].getCoupen_code());

				final JSONObject otpObj = new JSONObject(
						CommonFunctions.prepareStrForJSON(otpResult.toString()));

				progressDialog.dismiss();
				String result = otpObj.getString("RESULT");
				String message = otpObj.getString("MESSAGE");
				// USER_ID is read before the branch, so a reply without it throws into the catch
				// block even for a non-success result, and the task returns null.
				String userId = otpObj.getString("USER_ID");
				retResult = otpObj;
				if(result.compareTo("SUCCESS")!=0){
					ShowCustomAlert(result,message, "OK", "", GetIconId(context,"ic_cross"), true, context);


				}else{
					Global globalVariables = (Global) context.getApplicationContext(); 
					String email = globalVariables.getUsrEmail();
					String phone = globalVariables.getUsrPhone();
					String version = globalVariables.getAppVersion();
					sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString(UserId,String.valueOf(userId));
					editor.putString(Email, email);
					editor.putString(Phone, phone);
					editor.putString(LogoutCall, version);
					// commit() writes synchronously, so the values are stored before onPostExecute
					// navigates away.
					editor.commit();



				}

			} catch (Exception e) {
				progressDialog.dismiss();
				chkInternet(context);
				CommonFunctions.SaveExceptionDetails(context,
						MapActivity.class.getName(),
						"AsyncGetShopsFromDB-doInBackground", e.getMessage(),"App","INSERT");
			}

			return retResult;
		}
		@Override
		protected void onPostExecute(JSONObject otpObj) {
			super.onPostExecute(otpObj);
			String result ="";
			try {
				if (otpObj != null) {
					result = otpObj.getString("RESULT");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null object or a missing RESULT leaves result empty, so no navigation happens.
			if(result.compareTo("SUCCESS")==0){
				Intent intent = new Intent(context,LogoActivity.class);
				context.startActivity(intent);
				((Activity) context).finish();
				mListener.messageReceived("");
			}

		}
	}

	/**
	 * Same entry pattern, for the OTP check that records a license value.
	 */
	public static void processVerifyOTP(String uSERID, String cOUPEN,Context cntx){
		context = cntx;
		CoupenDetails parameters = new CoupenDetails(uSERID,cOUPEN);
		CommonFunctions f= new CommonFunctions();
		f. new AsyncVerifyOtp().execute(parameters);
	}

	/**
	 * Verifies the OTP through RestAPI.VerifyOTP. On SUCCESS it stores LicenseId as "3", then
	 * shows the server MESSAGE in a dialog whose OKAY button restarts the app's task at
	 * LogoActivity. Any other RESULT shows the MESSAGE with a cross icon.
	 */
	protected class AsyncVerifyOtp
	extends
	AsyncTask<CoupenDetails, Void, JSONObject> {
		ProgressDialog progressDialog = null;
		final SharedPreferences sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(context, "","Verifying your OTP please wait...", false,
					false);
		}

		@Override
		protected JSONObject doInBackground(CoupenDetails... params) {
			RestAPI api = new RestAPI();
			JSONObject retResult = null;
			try {
				JSONObject otpResult = api.VerifyOTP(params[0].getUser_id(), params[0].getCoupen_code());

				final JSONObject otpObj = new JSONObject(
						CommonFunctions.prepareStrForJSON(otpResult.toString()));

				progressDialog.dismiss();
				String result = otpObj.getString("RESULT");
				retResult = otpObj;
				if(result.compareTo("SUCCESS")!=0){
					ShowCustomAlert(result,otpObj.getString("MESSAGE"), "OK", "", GetIconId(context,"ic_cross"), true, context);


				}else{
					SharedPreferences sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString(LicenseId,String.valueOf(3));
					editor.commit();



				}

			} catch (Exception e) {
				progressDialog.dismiss();
				chkInternet(context);
				CommonFunctions.SaveExceptionDetails(context,
						MapActivity.class.getName(),
						"AsyncGetShopsFromDB-doInBackground", e.getMessage(),"App","INSERT");
			}

			return retResult;
		}
		@Override
		protected void onPostExecute(JSONObject otpObj) {
			super.onPostExecute(otpObj);
			String result ="";
			String message = "";
			try {
				if (otpObj != null) {
					result = otpObj.getString("RESULT");
					message = otpObj.getString("MESSAGE");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(result.compareTo("SUCCESS")==0){
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {

						Intent intent = new Intent(context,LogoActivity.class);
						ComponentName cn = intent.getComponent();
						// Builds an intent that clears the existing task and starts LogoActivity
						// as its new root.
						Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
						context.startActivity(mainIntent);
					}
				}).setIcon(CommonFunctions.GetIconId(context,"ic_ok_click")).setCancelable(false);
				final AlertDialog alert = builder.create();
				alert.show();
			}

		}
	}

	/**
	 * Opens this app's store page through the market: scheme, falling back to the web store page
	 * when no activity handles that scheme.
	 */
	public static void RateUs(Context context){
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// Keeps the store screen out of the back history and opens it as its own document task.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			context.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
		}	
	}

	/**
	 * Sends one ExceptionDetails record, the first parameter only, to RestAPI.SaveExceptions in
	 * the background. Any error while sending is ignored.
	 */
	protected	class AsyncSaveExceptionDetails extends
	AsyncTask<ExceptionDetails, Void, Void> {

		@Override
		protected Void doInBackground(ExceptionDetails... params) {
			RestAPI api = new RestAPI();
			try {
				api.SaveExceptions(params[0].getACTIVITY_NAME(), params[0]
						.getFUNCTION_NAME(), params[0].getAPP_VERSION(),
						params[0].getEXCEPTION_DESCRIPTION(), params[0]
								.getENT_BY(), params[0].getCMD_OPTION(), params[0]
										.getUSER_ID(), params[0].getANDROID_VERSION(), params[0]
												.getMODEL_NO());
			}
			catch (Exception e) {

			}
			return null;
		}
	}

}
