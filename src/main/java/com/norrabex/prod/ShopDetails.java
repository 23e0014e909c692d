/*
 * Mutable record of twenty shop fields, each with a plain getter and setter and no validation or
 * derived values. There is no explicit constructor, so an instance starts with every object field
 * null and both int fields 0 until a caller fills it. Times, dates, coordinates and distance are
 * all kept as strings and are never parsed here.
 */
package com.norrabex.prod;

public class ShopDetails {
    /**
     * As an int it defaults to 0 until setSHOP_ID is called.
     */
    private int SHOP_ID;
    private String SHOP_NAME;
    private String ADDRESS;
    private String CONTACT_PER;
    private String EMAIL_ID;
    private String PHONE_NO;
    private String TYRE_NAME;
    /**
     * ON_SIGHT, NIGHT and IS_ACTIVE are Boolean objects, so they are null until set, and unboxing
     * an unset one into a boolean throws a NullPointerException.
     */
    private Boolean ON_SIGHT;
    private Boolean NIGHT;
    /**
     * The open and close times are kept as text; any comparison or parsing is left to callers.
     */
    private String SERVICE_TIME_OPEN;
    private String SERVICE_TIME_CLOSE;
    private Boolean IS_ACTIVE;
    /**
     * An int, unlike the Boolean flags, so it reads 0 rather than null when unset.
     */
    private int PHONE_NOT_AVAILABLE;
    /**
     * LocationLT and LocationLN hold the shop's coordinates as strings and can be null when unset.
     */
    private String LocationLT;
    private String LocationLN;
    private String ENT_BY;
    /**
     * ENT_DATE and LAST_UPD_DATE are plain strings, so their format is whatever the caller stores.
     */
    private String ENT_DATE;
    private String LAST_UPD_BY;
    private String LAST_UPD_DATE;
    /**
     * Kept as a string with no unit or format imposed here.
     */
    private String DISTANCE;

    public String getDISTANCE() {
        return DISTANCE;
    }

    public void setDISTANCE(String DISTANCE) {
        this.DISTANCE = DISTANCE;
    }

    public String getTYRE_NAME() {
        return TYRE_NAME;
    }

    public void setTYRE_NAME(String TYRE_NAME) {
        this.TYRE_NAME = TYRE_NAME;
    }

    public int getSHOP_ID() {
        return SHOP_ID;
    }

    public void setSHOP_ID(int SHOP_ID) {
        this.SHOP_ID = SHOP_ID;
    }


    public String getSHOP_NAME() {
        return SHOP_NAME;
    }

    public void setSHOP_NAME(String SHOP_NAME) {
        this.SHOP_NAME = SHOP_NAME;
    }

    public String getADDRESS() {
        return ADDRESS;
    }

    public void setADDRESS(String ADDRESS) {
        this.ADDRESS = ADDRESS;
    }

    public String getCONTACT_PER() {
        return CONTACT_PER;
    }

    public void setCONTACT_PER(String CONTACT_PER) {
        this.CONTACT_PER = CONTACT_PER;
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

    /**
     * Returns the wrapper as is, so it can be null.
     */
    public Boolean getON_SIGHT() {
        return ON_SIGHT;
    }

    public void setON_SIGHT(Boolean ON_SIGHT) {
        this.ON_SIGHT = ON_SIGHT;
    }

    public Boolean getNIGHT() {
        return NIGHT;
    }

    public void setNIGHT(Boolean NIGHT) {
        this.NIGHT = NIGHT;
    }

    public String getSERVICE_TIME_OPEN() {
        return SERVICE_TIME_OPEN;
    }

    public void setSERVICE_TIME_OPEN(String SERVICE_TIME_OPEN) {
        this.SERVICE_TIME_OPEN = SERVICE_TIME_OPEN;
    }

    public String getSERVICE_TIME_CLOSE() {
        return SERVICE_TIME_CLOSE;
    }

    public void setSERVICE_TIME_CLOSE(String SERVICE_TIME_CLOSE) {
        this.SERVICE_TIME_CLOSE = SERVICE_TIME_CLOSE;
    }

    public Boolean getIS_ACTIVE() {
        return IS_ACTIVE;
    }

    public void setIS_ACTIVE(Boolean IS_ACTIVE) {
        this.IS_ACTIVE = IS_ACTIVE;
    }

    /**
     * Returns 0 when the value was never set, not null.
     */
    public int getPHONE_NOT_AVAILABLE() {
        return PHONE_NOT_AVAILABLE;
    }

    public void setPHONE_NOT_AVAILABLE(int PHONE_NOT_AVAILABLE) {
        this.PHONE_NOT_AVAILABLE = PHONE_NOT_AVAILABLE;
    }

    public String getLocationLT() {
        return LocationLT;
    }

    public void setLocationLT(String LocationLT) {
        this.LocationLT = LocationLT;
    }

    public String getLocationLN() {
        return LocationLN;
    }

    public void setLocationLN(String LocationLN) {
        this.LocationLN = LocationLN;
    }

    public String getENT_BY() {
        return ENT_BY;
    }

    public void setENT_BY(String ENT_BY) {
        this.ENT_BY = ENT_BY;
    }

    public String getENT_DATE() {
        return ENT_DATE;
    }

    public void setENT_DATE(String ENT_DATE) {
        this.ENT_DATE = ENT_DATE;
    }

    public String getLAST_UPD_BY() {
        return LAST_UPD_BY;
    }

    public void setLAST_UPD_BY(String LAST_UPD_BY) {
        this.LAST_UPD_BY = LAST_UPD_BY;
    }

    public String getLAST_UPD_DATE() {
        return LAST_UPD_DATE;
    }

    public void setLAST_UPD_DATE(String LAST_UPD_DATE) {
        this.LAST_UPD_DATE = LAST_UPD_DATE;
    }

}
