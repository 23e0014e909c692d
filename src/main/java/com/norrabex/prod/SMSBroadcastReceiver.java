/*
 * Joins the bodies of all message parts in one broadcast, finds the first standalone four-digit
 * number, and passes it to the statically bound listener. Nothing is passed when no listener is
 * bound or no such number appears.
 */
package com.norrabex.prod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the 4-digit OTP out of an incoming SMS and hands its digits to the bound listener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
    /**
     * The \b boundaries stop digits inside longer runs from matching: "OTP 4821." yields 4821,
     * while "123456" yields nothing.
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("\\b\\d{4}\\b");
    private static SmsListener mListener;

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder text = new StringBuilder();
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            text.append(message.getMessageBody());
        }
        Matcher matcher = OTP_PATTERN.matcher(text);
        if (mListener != null && matcher.find()) {
            mListener.messageReceived(matcher.group());
        }
    }
}
