/*
 * Callback that hands over a message's text; the sign-up and OTP screens bind implementations.
 */
package com.norrabex.prod;

public interface SmsListener {
    public void messageReceived(String messageText);
}
