/*
 * Holds one shop's name, contact number, latitude and longitude as strings, plus an int customer
 * reference, with a getter and setter for each.
 */
package com.norrabex.prod;

public class ReadyShopsDetails {
    private String SHOP_NAME;
    private String LATITUDE;
    private String CONTACT_NO;

    private String LONGITUDE;

    public int getREF_CUSTOMER_ID() {
        return REF_CUSTOMER_ID;
    }

    public void setREF_CUSTOMER_ID(int REF_CUSTOMER_ID) {
        this.REF_CUSTOMER_ID = REF_CUSTOMER_ID;
    }

    private int REF_CUSTOMER_ID;

    public String getSHOP_NAME() {
        return SHOP_NAME;
    }

    public void setSHOP_NAME(String SHOP_NAME) {
        this.SHOP_NAME = SHOP_NAME;
    }

    public String getLATITUDE() {
        return LATITUDE;
    }

    public void setLATITUDE(String LATITUDE) {
        this.LATITUDE = LATITUDE;
    }

    public String getLONGITUDE() {
        return LONGITUDE;
    }

    public void setLONGITUDE(String LONGITUDE) {
        this.LONGITUDE = LONGITUDE;
    }

    public String getCONTACT_NO() {
        return CONTACT_NO;
    }

    public void setCONTACT_NO(String CONTACT_NO) {
        this.CONTACT_NO = CONTACT_NO;
    }

    /**
     * The argument order is name, contact, latitude, longitude, id, which differs from the field
     * declaration order, so callers must pass the contact number second and the latitude third.
     */
    public ReadyShopsDetails(String shopName, String contact_no, String shopLati, String shopLongi, int cust_id) {
        this.SHOP_NAME = shopName;
        this.CONTACT_NO = contact_no;
        this.LATITUDE = shopLati;
        this.LONGITUDE = shopLongi;
        this.REF_CUSTOMER_ID = cust_id;

    }

}
