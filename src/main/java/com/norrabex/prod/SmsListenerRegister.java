/*
 * Registers one SMSBroadcastReceiver per application context, at runtime, for SMS_RECEIVED
 * broadcasts.
 */
package com.norrabex.prod;

import android.content.Context;
import android.content.IntentFilter;
import android.provider.Telephony;

/**
 * Has SMSBroadcastReceiver listen for incoming SMS, once for the application.
 */
public class SmsListenerRegister {
    private static Context registeredWith = null;

    public static void startSmsListener(Context context) {
        Context appContext = context.getApplicationContext();
        // This is an identity check, so repeat calls from any screen of the same app skip
        // registering, and one SMS does not reach the listener twice.
        if (registeredWith != appContext) {
            appContext.registerReceiver(new SMSBroadcastReceiver(), new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
            registeredWith = appContext;
        }
    }
}
