/*
 * Holds a user ID and a code as a pair, passed as the single parameter to the coupon and OTP tasks
 * in CommonFunctions.
 */
package com.norrabex.prod;

public class CoupenDetails {
    

	public CoupenDetails(String user_id, String coupen_code) {
		
		this.user_id = user_id;
		this.coupen_code = coupen_code;
	}
	
	private String user_id;
    private String coupen_code;
    
	String getUser_id() {
		return user_id;
	}
	void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	String getCoupen_code() {
		return coupen_code;
	}
	void setCoupen_code(String coupen_code) {
		this.coupen_code = coupen_code;
	}
	

}
