package com.norrabex.prod;

/**
 * Holds one call to a shop for the async task that records it: who called, which shop, for which
 * vehicle and from where.
 */
public class ServiceDetails {

    public ServiceDetails(int userId, int shopId, int vehicleId, String userLat, String userLong) {
        this.userId = userId;
        this.shopId = shopId;
        this.vehicleId = vehicleId;
        this.userLat = userLat;
        this.userLong = userLong;
    }

    private int userId;
    private int shopId;
    private int vehicleId;
    private String userLat;
    private String userLong;

    int getUserId() {
        return userId;
    }

    int getShopId() {
        return shopId;
    }

    int getVehicleId() {
        return vehicleId;
    }

    String getUserLat() {
        return userLat;
    }

    String getUserLong() {
        return userLong;
    }
}
