/*
 * Sends each web-service operation as one JSON POST to a single address, with the operation named
 * in a "method" field and its arguments in a "parameters" object. The public methods only choose
 * the operation name and the argument names. callWithUserDetails supplies the fourteen fixed names
 * for the two user-detail operations, call parses the answer into a JSONObject, and load does the
 * HTTP exchange. Each call opens its own connection and blocks its thread until the answer arrives
 * or a timeout fires, so callers run it off Android's main thread.
 */
package com.norrabex.prod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The app's web service: one method per operation, each a blocking HTTP request that returns the
 * answer. The service wraps each result under a "Value" key. Its address is the setting
 * "restapi.url" (a system property), by default this machine.
 */
public class RestAPI {
    /**
     * Read once when the instance is built, so a change to restapi.url affects only RestAPI
     * objects created afterwards. Every operation posts to this whole URL, with no path of its
     * own.
     */
    private final String urlString = System.getProperty("restapi.url", "http://localhost:8090/");

    /**
     * Posts {"method": ..., "parameters": {...}} with the parameters given as name, value pairs
     * and returns the answer's text.
     */
    private String load(String method, Object... nameValues) throws Exception {
        // Arguments alternate name, value: GetAppVersion("1.5") sends
        // {"method":"GetAppVersion","parameters":{"APP_VERSION":"1.5"}}. An odd count throws
        // ArrayIndexOutOfBoundsException at i + 1, a non-String name throws ClassCastException,
        // and with org.json a null value leaves that name out.
        JSONObject parameters = new JSONObject();
        for (int i = 0; i < nameValues.length; i += 2) {
            parameters.put((String) nameValues[i], nameValues[i + 1]);
        }
        JSONObject request = new JSONObject();
        request.put("method", method);
        request.put("parameters", parameters);

        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // Connecting and each read may each wait 15000 ms before a SocketTimeoutException, which
        // propagates to the caller.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = conn.getOutputStream();
        out.write(request.toString().getBytes("UTF-8"));
        out.close();

        // HttpURLConnection.getInputStream throws IOException when the server answers with an
        // error status, so such answers surface as exceptions, not as text.
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        StringBuilder answer = new StringBuilder();
        String line;
        // readLine drops line breaks, so an answer spread over several lines comes back joined
        // into one line.
        while ((line = reader.readLine()) != null) {
            answer.append(line);
        }
        reader.close();
        conn.disconnect();
        return answer.toString();
    }

    /**
     * The answer must be a JSON object, with the result under "Value"; any other text throws
     * JSONException.
     */
    private JSONObject call(String method, Object... nameValues) throws Exception {
        return new JSONObject(load(method, nameValues));
    }

    /**
     * Position i names the i-th value given to callWithUserDetails, so this order must match the
     * parameter order of both ProcessUserDetails methods.
     */
    private static final String[] USER_DETAILS = {"USER_NAME", "EMAIL_ID", "PHONE_NO", "DEVICE_PHYSICAL_ID",
            "PASSWORD", "DEFAULT_VEHICLE", "APP_USE_COUNTER", "STATUS", "USER_ID", "COL1", "COL2", "ENT_BY",
            "LAST_UPD_BY", "CMD_OPTION"};

    private JSONObject callWithUserDetails(String method, Object... values) throws Exception {
        // Interleaves names and values: the first value goes under USER_NAME, the second under
        // EMAIL_ID, and so on. More than fourteen values would run past the end of the name array.
        Object[] nameValues = new Object[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            nameValues[2 * i] = USER_DETAILS[i];
            nameValues[2 * i + 1] = values[i];
        }
        return call(method, nameValues);
    }

    public JSONObject ProcessUserDetailsV15(String USER_NAME, String EMAIL_ID, String PHONE_NO, String DEVICE_PHYSICAL_ID,
                                            String PASSWORD, int DEFAULT_VEHICLE, int APP_USE_COUNTER, boolean STATUS, int USER_ID,
                                            String COL1, String COL2, String ENT_BY, String LAST_UPD_BY, String CMD_OPTION) throws Exception {
        // The ints and the boolean are boxed here, so the request carries JSON numbers and true or
        // false rather than strings.
        return callWithUserDetails("ProcessUserDetailsV15", USER_NAME, EMAIL_ID, PHONE_NO, DEVICE_PHYSICAL_ID, PASSWORD,
                DEFAULT_VEHICLE, APP_USE_COUNTER, STATUS, USER_ID, COL1, COL2, ENT_BY, LAST_UPD_BY, CMD_OPTION);
    }

    public JSONObject ProcessUserDetails(String USER_NAME, String EMAIL_ID, String PHONE_NO, String DEVICE_PHYSICAL_ID,
                                         String PASSWORD, int DEFAULT_VEHICLE, int APP_USE_COUNTER, boolean STATUS, int USER_ID,
                                         String COL1, String COL2, String ENT_BY, String LAST_UPD_BY, String CMD_OPTION) throws Exception {
        // Takes the same fourteen arguments as ProcessUserDetailsV15; only the operation name sent
        // differs.
        return callWithUserDetails("ProcessUserDetails", USER_NAME, EMAIL_ID, PHONE_NO, DEVICE_PHYSICAL_ID, PASSWORD,
                DEFAULT_VEHICLE, APP_USE_COUNTER, STATUS, USER_ID, COL1, COL2, ENT_BY, LAST_UPD_BY, CMD_OPTION);
    }

    public JSONObject VerifyOTPcommon(String USER_ID, String OTP) throws Exception {
        return call("VerifyOTPcommon", "USER_ID", USER_ID, "OTP", OTP);
    }

    public JSONObject VerifyOTP(String USER_ID, String OTP) throws Exception {
        return call("VerifyOTP", "USER_ID", USER_ID, "OTP", OTP);
    }

    public JSONObject ProcessCoupen(String USER_ID, String COUPEN_CODE) throws Exception {
        return call("ProcessCoupen", "USER_ID", USER_ID, "COUPEN_CODE", COUPEN_CODE);
    }

    public JSONObject GetAppVersion(String APP_VERSION) throws Exception {
        return call("GetAppVersion", "APP_VERSION", APP_VERSION);
    }

    public JSONObject SaveReadyShops(String SHOP_NAME, String CONTACT_NO, String LATITUDE, String LONGITUDE,
                                     int REF_CUSTOMER_ID) throws Exception {
        return call("SaveReadyShops", "SHOP_NAME", SHOP_NAME, "CONTACT_NO", CONTACT_NO, "LATITUDE", LATITUDE,
                "LONGITUDE", LONGITUDE, "REF_CUSTOMER_ID", REF_CUSTOMER_ID);
    }

    public String GetFilteredShopsListWithLicense(String USER_LAT, String USER_LONG, int RADIUS, String CURRENT_TIME,
                                                  int VEHICLE_ID, int USER_ID) throws Exception {
        // Unlike the other operations, this returns the raw answer text unparsed and leaves
        // decoding to the caller.
        return load("GetFilteredShopsListWithLicense", "USER_LAT", USER_LAT, "USER_LONG", USER_LONG, "RADIUS", RADIUS,
                "CURRENT_TIME", CURRENT_TIME, "VEHICLE_ID", VEHICLE_ID, "USER_ID", USER_ID);
    }

    public JSONObject SaveServiceDetails(int USER_ID, int SHOP_ID, int VEHICLE_ID, String USER_LAT, String USER_LONG) throws Exception {
        return call("SaveServiceDetails", "USER_ID", USER_ID, "SHOP_ID", SHOP_ID, "VEHICLE_ID", VEHICLE_ID,
                "USER_LAT", USER_LAT, "USER_LONG", USER_LONG);
    }

    public JSONObject SaveExceptions(String ACTIVITY_NAME, String FUNCTION_NAME, String APP_VERSION,
                                     String EXCEPTION_DESCRIPTION, String ENT_BY, String CMD_OPTION, String USER_ID,
                                     String ANDROID_VERSION, String MODEL_NO) throws Exception {
        return call("SaveExceptions", "ACTIVITY_NAME", ACTIVITY_NAME, "FUNCTION_NAME", FUNCTION_NAME,
                "APP_VERSION", APP_VERSION, "EXCEPTION_DESCRIPTION", EXCEPTION_DESCRIPTION, "ENT_BY", ENT_BY,
                "CMD_OPTION", CMD_OPTION, "USER_ID", USER_ID, "ANDROID_VERSION", ANDROID_VERSION, "MODEL_NO", MODEL_NO);
    }

    public JSONObject Get4DigitUniqueId(String USER_ID) throws Exception {
        return call("Get4DigitUniqueId", "USER_ID", USER_ID);
    }

    public JSONObject GooglePayment(String USER_ID) throws Exception {
        return call("GooglePayment", "USER_ID", USER_ID);
    }
}
