/*
 * Keeps the signed-in user's details and the running app version on the Application object, the
 * one instance that every screen of the process reaches through its context. The values live only
 * in memory and read as 0 or null until they are set.
 */
package com.norrabex.prod;

import android.app.Application;

/**
 * The application object. Holds the signed-in user and the running app version for the screens.
 */
public class Global extends Application {
    private int userId;
    private String usrEmail;
    private String usrPhone;
    private String appVersion;
    private int licenseId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsrEmail() {
        return usrEmail;
    }

    public void setUsrEmail(String usrEmail) {
        this.usrEmail = usrEmail;
    }

    public String getUsrPhone() {
        return usrPhone;
    }

    public void setUsrPhone(String usrPhone) {
        this.usrPhone = usrPhone;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getLicenseId() {
        return licenseId;
    }
}
