package com.norrabex.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app's web service, which is not here: a small HTTP server on this machine that
 * answers the operations RestAPI posts ({"method": ..., "parameters": {...}}) with
 * {"Successful": true, "Value": result}. Its data lives in memory, seeded from service-data.json
 * (settings, users and shops), and each answer is worked out from it. It grants no licence: every
 * coupon, coupon OTP and payment is refused. OTPs go out through the SMS network stand-in.
 */
public class ServiceStandIn {
    private static final int EARTH_RADIUS_METRES = 6371000;

    public final JSONObject settings;
    public final List<JSONObject> users = new ArrayList<>();
    public final List<JSONObject> shops = new ArrayList<>();
    public final List<JSONObject> pendingShops = new ArrayList<>();
    public final List<JSONObject> serviceCalls = new ArrayList<>();
    public final List<JSONObject> exceptions = new ArrayList<>();
    public final SmsNetwork sms = new SmsNetwork();

    private final Map<Integer, String> lastOtp = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer server;

    public ServiceStandIn(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(read(ServiceStandIn.class.getResourceAsStream("/service-data.json")));
        settings = data.getJSONObject("settings");
        addAll(users, data.getJSONArray("users"));
        addAll(shops, data.getJSONArray("shops"));

        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            Object value = answer(request.getString("method"), request.getJSONObject("parameters"));
            answer.put("Successful", value != null);
            answer.put("Value", value == null ? "Unknown operation" : value);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    synchronized Object answer(String method, JSONObject p) throws JSONException {
        switch (method) {
            case "GetAppVersion":
                return new JSONObject().put("LATEST_VERSION_REQ", versionNeed(p.optString("APP_VERSION")))
                        .put("LATEST_VERSION", settings.getString("LATEST_VERSION"));
            case "ProcessUserDetailsV15":
                return processUser(p);
            case "VerifyOTPcommon":
                return verifyOtp(p.optInt("USER_ID"), p.optString("OTP"));
            case "GetFilteredShopsListWithLicense":
                return filteredShops(p);
            case "SaveServiceDetails":
                serviceCalls.add(p);
                return result("SUCCESS", "Your call is recorded.");
            case "SaveReadyShops":
                if (findUser(p.optInt("REF_CUSTOMER_ID")) == null || p.optString("SHOP_NAME").trim().isEmpty())
                    return false;
                pendingShops.add(p);
                return true;
            case "SaveExceptions":
                exceptions.add(p);
                return true;
            case "ProcessCoupen":
                return result("FAILED", "Invalid coupon code.");
            case "VerifyOTP":
                return result("FAILED", "Invalid OTP for this coupon.");
            case "GooglePayment":
                return result("FAILED", "No payment was received.");
            case "Get4DigitUniqueId":
                if (findUser(p.optInt("USER_ID")) == null)
                    return result("FAILED", "Unknown user.");
                return result("SUCCESS", String.format("%04d", random.nextInt(10000)))
                        .put("COL1", settings.getString("BILLING_KEY"));
            default:
                return null;
        }
    }

    /**
     * NOT_REQUIRED from the latest version on, REQUIRED down to the oldest supported one,
     * MANDATORY below it.
     */
    private String versionNeed(String version) throws JSONException {
        if (compareVersions(version, settings.getString("LATEST_VERSION")) >= 0)
            return "NOT_REQUIRED";
        if (compareVersions(version, settings.getString("OLDEST_SUPPORTED_VERSION")) >= 0)
            return "REQUIRED";
        return "MANDATORY";
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = part(x, i) - part(y, i);
            if (diff != 0)
                return diff;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * GET finds a user by the mobile number or email given in PHONE_NO; INSERT registers a new
     * mobile number. Both send a new OTP.
     */
    private JSONObject processUser(JSONObject p) throws JSONException {
        String phone = p.optString("PHONE_NO").trim();
        String option = p.optString("CMD_OPTION");
        JSONObject user = null;
        for (JSONObject u : users) {
            if (phone.equals(u.getString("PHONE_NO")) || phone.equalsIgnoreCase(u.getString("EMAIL_ID")))
                user = u;
        }
        if ("GET".equals(option)) {
            if (user == null)
                return result("FAILED", "You are not registered with us.");
        } else if ("INSERT".equals(option)) {
            if (!phone.matches("\\d{10}"))
                return result("FAILED", "Please give a 10 digit mobile number.");
            if (user != null)
                return result("FAILED", "This mobile number is already registered, please sign in.");
            user = new JSONObject().put("USER_ID", users.size() + 1).put("USER_NAME", p.optString("USER_NAME"))
                    .put("EMAIL_ID", p.optString("EMAIL_ID")).put("PHONE_NO", phone)
                    .put("DEVICE_PHYSICAL_ID", p.optString("DEVICE_PHYSICAL_ID"))
                    .put("LICENSE_ID", settings.getInt("TRIAL_LICENSE_ID"));
            users.add(user);
        } else {
            return result("FAILED", "Unknown option " + option + ".");
        }
        String otp = String.format("%04d", random.nextInt(10000));
        lastOtp.put(user.getInt("USER_ID"), otp);
        sms.send(user.getString("PHONE_NO"), "Your OTP is " + otp + ". Do not share it.");
        return result("SUCCESS", "OTP sent to your mobile.").put("USER_ID", user.getInt("USER_ID"))
                .put("COL1", user.getString("EMAIL_ID"));
    }

    /**
     * Right when it is the last OTP sent to that user; it is then used up.
     */
    private JSONObject verifyOtp(int userId, String otp) throws JSONException {
        boolean right = otp.equals(lastOtp.get(userId));
        if (right)
            lastOtp.remove(userId);
        return result(right ? "SUCCESS" : "FAILED", right ? "OTP verified." : "Wrong OTP, please try again.")
                .put("USER_ID", userId);
    }

    /**
     * The active shops within RADIUS km that are open at CURRENT_TIME and serve VEHICLE_ID,
     * nearest first, with DISTANCE in metres. A user without the full licence gets only the
     * nearest TRIAL_SHOP_LIMIT.
     */
    private JSONArray filteredShops(JSONObject p) throws JSONException {
        double lat = p.optDouble("USER_LAT");
        double lng = p.optDouble("USER_LONG");
        String time = p.optString("CURRENT_TIME");
        int vehicle = p.optInt("VEHICLE_ID");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject shop : shops) {
            long distance = Math.round(distance(lat, lng, shop.getDouble("LocationLT"), shop.getDouble("LocationLN")));
            if (shop.getBoolean("IS_ACTIVE") && distance <= p.optInt("RADIUS") * 1000L
                    && isOpen(shop.getString("SERVICE_TIME_OPEN"), shop.getString("SERVICE_TIME_CLOSE"), time)
                    && serves(shop.getJSONArray("VEHICLES"), vehicle)) {
                JSONObject copy = new JSONObject(shop.toString());
                copy.remove("VEHICLES");
                found.add(copy.put("DISTANCE", String.valueOf(distance)));
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("DISTANCE"), b.optLong("DISTANCE"));
            }
        });
        JSONObject user = findUser(p.optInt("USER_ID"));
        boolean full = user != null && user.getInt("LICENSE_ID") == settings.getInt("FULL_LICENSE_ID");
        int limit = full ? found.size() : Math.min(found.size(), settings.getInt("TRIAL_SHOP_LIMIT"));
        return new JSONArray(found.subList(0, limit));
    }

    private static boolean isOpen(String open, String close, String time) {
        if (open.compareTo(close) <= 0)
            return time.compareTo(open) >= 0 && time.compareTo(close) <= 0;
        return time.compareTo(open) >= 0 || time.compareTo(close) <= 0;
    }

    private static boolean serves(JSONArray vehicles, int vehicle) throws JSONException {
        for (int i = 0; i < vehicles.length(); i++) {
            if (vehicles.getInt(i) == vehicle)
                return true;
        }
        return false;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h));
    }

    private JSONObject findUser(int userId) throws JSONException {
        for (JSONObject u : users) {
            if (u.getInt("USER_ID") == userId)
                return u;
        }
        return null;
    }

    private static JSONObject result(String result, String message) throws JSONException {
        return new JSONObject().put("RESULT", result).put("MESSAGE", message);
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
