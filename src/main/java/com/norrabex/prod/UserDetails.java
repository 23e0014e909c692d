/*
 * Plain data holder for one user record, set field by field through setters and read back through
 * getters. The sign-up screen fills it, and its background task sends each field to the server as
 * a separate argument.
 */
package com.norrabex.prod;

public class UserDetails {
    /**
     * Sign-up sends 0 here with an INSERT; the real id comes from the server's reply, not from
     * this object.
     */
    private int USER_ID;
    private String USER_NAME;
    /**
     * Sign-up stores the placeholder N/A here.
     */
    private String PASSWORD;
    private String EMAIL_ID;
    private String PHONE_NO;
    private String DEVICE_PHYSICAL_ID;
    private int DEFAULT_VEHICLE;
    private int APP_USE_COUNTER;
    private String ENT_BY;
    private String LAST_UPD_BY;
    /**
     * The sign-up flow sets neither stamp, so both stay null there and are not part of its
     * request.
     */
    private String ENT_STAMP;
    private String LAST_UPD_STAMP;
    /**
     * Boxed, so it is null until set, unlike the int fields, which start at 0.
     */
    private Boolean IS_ACTIVE;
    /**
     * Sign-up sends both as empty strings.
     */
    private String COL1;
    private String COL2;
    /**
     * Command sent as the last request argument; sign-up uses INSERT.
     */
    private String CMD_OPTION;

    public String getPASSWORD() {
        return PASSWORD;
    }

    public void setPASSWORD(String PASSWORD) {
        this.PASSWORD = PASSWORD;
    }

    public String getCMD_OPTION() {
        return CMD_OPTION;
    }

    public void setCMD_OPTION(String CMD_OPTION) {
        this.CMD_OPTION = CMD_OPTION;
    }

    public int getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(int USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getEMAIL_ID() {
        return EMAIL_ID;
    }

    public void setEMAIL_ID(String EMAIL_ID) {
        this.EMAIL_ID = EMAIL_ID;
    }

    public String getPHONE_NO() {
        return PHONE_NO;
    }

    public void setPHONE_NO(String PHONE_NO) {
        this.PHONE_NO = PHONE_NO;
    }

    public String getDEVICE_PHYSICAL_ID() {
        return DEVICE_PHYSICAL_ID;
    }

    public void setDEVICE_PHYSICAL_ID(String DEVICE_PHYSICAL_ID) {
        this.DEVICE_PHYSICAL_ID = DEVICE_PHYSICAL_ID;
    }

    public int getDEFAULT_VEHICLE() {
        return DEFAULT_VEHICLE;
    }

    public void setDEFAULT_VEHICLE(int DEFAULT_VEHICLE) {
        this.DEFAULT_VEHICLE = DEFAULT_VEHICLE;
    }

    public int getAPP_USE_COUNTER() {
        return APP_USE_COUNTER;
    }

    public void setAPP_USE_COUNTER(int APP_USE_COUNTER) {
        this.APP_USE_COUNTER = APP_USE_COUNTER;
    }

    public Boolean getIS_ACTIVE() {
        return IS_ACTIVE;
    }

    public void setIS_ACTIVE(Boolean IS_ACTIVE) {
        this.IS_ACTIVE = IS_ACTIVE;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getCOL1() {
        return COL1;
    }

    public void setCOL1(String COL1) {
        this.COL1 = COL1;
    }

    public String getCOL2() {
        return COL2;
    }

    public void setCOL2(String COL2) {
        this.COL2 = COL2;
    }

    public String getENT_BY() {
        return ENT_BY;
    }

    public void setENT_BY(String ENT_BY) {
        this.ENT_BY = ENT_BY;
    }

    public String getENT_STAMP() {
        return ENT_STAMP;
    }

    public void setENT_STAMP(String ENT_STAMP) {
        this.ENT_STAMP = ENT_STAMP;
    }

    public String getLAST_UPD_BY() {
        return LAST_UPD_BY;
    }

    public void setLAST_UPD_BY(String LAST_UPD_BY) {
        this.LAST_UPD_BY = LAST_UPD_BY;
    }

    public String getLAST_UPD_STAMP() {
        return LAST_UPD_STAMP;
    }

    public void setLAST_UPD_STAMP(String LAST_UPD_STAMP) {
        this.LAST_UPD_STAMP = LAST_UPD_STAMP;
    }
}
