package com.google.android.gms.common;

/**
 * Stand-in for Google Play services, which these machines lack: the reason a connection failed. The
 * stand-in client never fails, so it is never handed out.
 */
public class ConnectionResult {
}
