/*
 * Holds the fields of one exception report as strings plus an integer id, filled through the
 * constructors and the getters and setters. Device model and Android release come from
 * android.os.Build when an instance is created and have getters only, so they always describe the
 * device the object was built on. The no-argument constructor starts the text fields empty and the
 * user id as "0". The exception id keeps the int default of zero until setEXCEPTION_ID is called.
 */
package com.norrabex.prod;

public class ExceptionDetails {
	private String ACTIVITY_NAME;
	private String FUNCTION_NAME;
	private String APP_VERSION;
	private String EXCEPTION_DESCRIPTION;
	private String ANDROID_VERSION;
	private String MODEL_NO;
	private String ENT_BY;
	private String CMD_OPTION;
	private String USER_ID;
	private int EXCEPTION_ID;

	public ExceptionDetails() {
		ACTIVITY_NAME = "";
		FUNCTION_NAME = "";
		APP_VERSION = "";
		EXCEPTION_DESCRIPTION = "";

		ENT_BY = "";
		CMD_OPTION = "";
		USER_ID = "0";

		MODEL_NO = android.os.Build.MODEL;
		ANDROID_VERSION = android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Argument order differs from field order: the user id is the fourth argument and the
	 * exception text the fifth, so positional callers must follow this order; every value is
	 * stored exactly as passed, null included.
	 */
	public ExceptionDetails(String activity, String function, String versoin, String userId,
			String exption, String entBy, String option) {

		ACTIVITY_NAME = activity;
		FUNCTION_NAME = function;
		APP_VERSION = versoin;
		EXCEPTION_DESCRIPTION = exption;

		ENT_BY = entBy;
		CMD_OPTION = option;

		USER_ID = userId;

		MODEL_NO = android.os.Build.MODEL;
		ANDROID_VERSION = android.os.Build.VERSION.RELEASE;

	}

	public String getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
	}

	public String getCMD_OPTION() {
		return CMD_OPTION;
	}

	public void setCMD_OPTION(String cMD_OPTION) {
		CMD_OPTION = cMD_OPTION;
	}

	public int getEXCEPTION_ID() {
		return EXCEPTION_ID;
	}

	public void setEXCEPTION_ID(int eXCEPTION_ID) {
		EXCEPTION_ID = eXCEPTION_ID;
	}

	public String getACTIVITY_NAME() {
		return ACTIVITY_NAME;
	}

	public void setACTIVITY_NAME(String aCTIVITY_NAME) {
		ACTIVITY_NAME = aCTIVITY_NAME;
	}

	public String getENT_BY() {
		return ENT_BY;
	}

	public void setENT_BY(String eNT_BY) {
		ENT_BY = eNT_BY;
	}

	public String getFUNCTION_NAME() {
		return FUNCTION_NAME;
	}

	public void setFUNCTION_NAME(String fUNCTION_NAME) {
		FUNCTION_NAME = fUNCTION_NAME;
	}

	public String getAPP_VERSION() {
		return APP_VERSION;
	}

	public void setAPP_VERSION(String aPP_VERSION) {
		APP_VERSION = aPP_VERSION;
	}

	public String getEXCEPTION_DESCRIPTION() {
		return EXCEPTION_DESCRIPTION;
	}

	public void setEXCEPTION_DESCRIPTION(String eXCEPTION_DESCRIPTION) {
		EXCEPTION_DESCRIPTION = eXCEPTION_DESCRIPTION;
	}

	public String getANDROID_VERSION() {
		return ANDROID_VERSION;
	}

	public String getMODEL_NO() {
		return MODEL_NO;
	}

}
