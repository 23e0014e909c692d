package com.norrabex.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SMS network the web service sends its OTPs through: prints each message it
 * sends and keeps it, so that a run can hand it to the phone as an incoming SMS.
 */
public class SmsNetwork {
    private final List<String[]> sent = new ArrayList<>();

    public synchronized void send(String number, String text) {
        System.out.println("SMS to " + number + ": " + text);
        sent.add(new String[]{number, text});
    }

    /**
     * The text of the last message sent to that number, or null.
     */
    public synchronized String lastTextTo(String number) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i)[0].equals(number))
                return sent.get(i)[1];
        }
        return null;
    }
}
