/*
 * Mutable holder for six values: user latitude and longitude as strings, an int radius, a time
 * string, a vehicle id and a user id. Each value has a getter and setter, and the fields are
 * declared among the accessors rather than together.
 */
package com.norrabex.prod;

public class ParametersForFilteredShops {
    private String user_Lat;
    public String getUser_Lat() {
        return user_Lat;
    }
    public void setUser_Lat(String user_Lat) {
        this.user_Lat = user_Lat;
    }

    public String getUser_Long() {
        return user_Long;
    }

    public void setUser_Long(String user_Long) {
        this.user_Long = user_Long;
    }

    private String user_Long;

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getCurrent_Time() {
        return current_Time;
    }

    public void setCurrent_Time(String current_Time) {
        this.current_Time = current_Time;
    }

    public int getVehicle_id() {
        return vehicle_id;
    }

    public void setVehicle_id(int vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    private int radius;
    private String current_Time;
    private int vehicle_id;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    private int user_id;

    /**
     * Stores the arguments as given, with no checks; note that the coordinates are strings while
     * radius and both ids are ints.
     */
    public ParametersForFilteredShops(String user_Lat,String user_Long, int radius, String current_Time, int vehicle_id,  int user_id)
    {
        this.user_Lat = user_Lat;
        this.user_Long = user_Long;
        this.radius = radius;
        this.current_Time = current_Time;
        this.vehicle_id = vehicle_id;
        this.user_id = user_id;
    }
    /**
     * Defaults are latitude and longitude "0.0", radius 0, vehicle_id -1 and user_id 0, while
     * current_Time stays null, so readers of getCurrent_Time must handle null.
     */
    public ParametersForFilteredShops()
    {
        user_Lat = "0.0";
        user_Long="0.0";
        radius = 0;
        current_Time = null;
        vehicle_id = -1;
        user_id = 0;
    }
}
