/*
 * Callback that receives the text of an SMS message.
 */
package com.fensaria.a360malls.util;

public interface SmsListener {
    public void messageReceived(String message);
}
